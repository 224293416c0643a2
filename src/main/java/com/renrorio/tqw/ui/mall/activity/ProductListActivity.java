/*
 * Shows the products of one category, whose id and title arrive as intent extras, in a
 * pull-to-refresh grid that is filled one page at a time. Every request goes through MallApi, and
 * its reply comes back to MyHandler, which merges it into the shared product and select lists read
 * by the adapter and the price dialog. Page is the shared cursor. Pull-down and a new price search
 * reset it to 1 so the reply replaces the lists, and pull-up raises it so the reply is appended.
 * The handler lowers it again when a later page brings nothing. The type field decides whether
 * later pulls repeat the plain category query or add the chosen select_id.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.mall.adapter.ProductItemAdapter;
import com.renrorio.tqw.ui.mall.bean.ProductLevel2;
import com.renrorio.tqw.ui.mall.bean.SelectAndProduct;
import com.renrorio.tqw.ui.mall.bean.SelectPrice;
import com.renrorio.tqw.ui.mall.view.SelectPriceDialog;
import com.renrorio.tqw.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 商品列表
 * 
 */
public class ProductListActivity extends StsActivity implements View.OnClickListener {
	/**
	 * Sent as page_size in every request, while Page is the 1-based now_page cursor.
	 */
	private final int PageNum = 8;
	private int Page = 1;

	private TextView tv_back;
	private TextView tv_title;
	private ImageView iv_qrcode;
	private SelectPriceDialog dialog;

	private String name;
	private String id;
	private String selectId;
	/**
	 * With load the plain category list is fetched, and with search select_id is added. Once a
	 * price choice is submitted, type stays search for all later pulls on this screen.
	 */
	private enum TYPE {load,search};
	private TYPE type = TYPE.load;

	private PullToRefreshGridView pull_gridview;
	private SelectAndProduct data;
	/**
	 * product backs the grid adapter and select backs the price dialog. MyHandler fills both and
	 * clears them when a page-1 reply arrives.
	 */
	private List<ProductLevel2> product;
	private List<SelectPrice> select;

	private ProductItemAdapter adapter;

	private RelativeLayout topbar;

	private MallApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);

		// before must run first so name and id are set, and initView must run before initData,
		// which writes into the views it finds.
		before();
		initView();
		initData();
		
		// The first page is requested only when a network is present; otherwise the grid stays
		// empty until a pull-down.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast("网络错误，请检查您的网络");
		} else {
			startProgressDialog();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("cid", id);
			map.put("now_page", Page + "");
			map.put("page_size", PageNum + "");
			api.requestProductList(map);
		}

	}

	private void before() {
		api = new MallApi(this, new MyHandler(this));

		Intent in = getIntent();
		name = in.getStringExtra("name");
		id = in.getStringExtra("id");
	}

	private void initData() {
		tv_title.setText(name);
		iv_qrcode.setImageResource(R.drawable.mall_select);
		// The filter icon starts hidden, and its click opens the price dialog only after a reply
		// has built one.
		iv_qrcode.setVisibility(View.GONE);
		iv_qrcode.setOnClickListener(this);

		product = new ArrayList<ProductLevel2>();
		select = new ArrayList<SelectPrice>();

		// The adapter holds the same list object that MyHandler fills, so notifyDataSetChanged is
		// enough to redraw it. Assigning a new list to product would leave the adapter showing the
		// old one.
		adapter = new ProductItemAdapter(product, this, true);
		pull_gridview.setAdapter(adapter);
	}

	private void initView() {
		pull_gridview = (PullToRefreshGridView) findViewById(R.id.pull_gridview);
		pull_gridview.setOnRefreshListener(new OnScrollPullListener());
		// BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page;
		// both go to OnScrollPullListener.
		pull_gridview.setMode(PullToRefreshBase.Mode.BOTH);

		tv_back = (TextView) findViewById(R.id.tv_back);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back.setOnClickListener(this);

		topbar = (RelativeLayout) findViewById(R.id.lay_titlebar);
		topbar.setBackgroundColor(Color.rgb(0, 148, 238));

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.iv_qrcode:
			// dialog stays null until a reply with price options arrives, so a click before that
			// does nothing.
			if (dialog != null) {
				dialog.OnSubmitListener(new SelectPriceDialog.OnSubmitListener() {
					@Override
					public void onsubmit() {
						type = TYPE.search;
						// The dialog's chosen index maps straight into select because listToArray
						// kept the list order. For example, picking the third entry sends the id
						// of select.get(2).
						selectId = select.get(dialog.getSelectItem()).getId();
						startProgressDialog();
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("cid", ProductListActivity.this.id);
						// A new search starts from page 1, so its reply replaces the list.
						Page = 1;
						map.put("now_page", Page + "");
						map.put("page_size", PageNum + "");
						map.put("select_id", selectId);
						api.requestProductList(map);
					}
				});
				dialog.show();
			}	
			break;
		default:
			break;
		}
	}

	
	/**
	 * Turns the price options into their display values in the same order, so an index chosen in
	 * the dialog also indexes select.
	 */
	private String[] listToArray(List<SelectPrice> list){
		String[] str = new String[list.size()];
		for (int i = 0; i < str.length; i++) {
			str[i] = list.get(i).getValue();
		}
		return str;
	}

	private class MyHandler extends Handler {

		/**
		 * Held weakly so a reply that arrives after the screen is gone does not keep the activity
		 * alive.
		 */
		private final WeakReference<Activity> mActivity;

		public MyHandler(ProductListActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ProductListActivity ac = (ProductListActivity) mActivity
					.get();
			super.handleMessage(msg);
			if (mActivity == null) {

			} else {
				Log.i("info", "==msg.what======" + msg.what);
				switch (msg.what) {
				case 1:
					ac.data = (SelectAndProduct) msg.obj;
					// A page-1 reply (first load, pull-down or new search) replaces both lists,
					// and any later page is appended. Price options from later pages are appended
					// as well, and the dialog is rebuilt from the whole list.
					if (ac.Page == 1) {
						ac.product.clear();
						ac.select.clear();
					}

					ac.product.addAll(ac.data.getProduct());
					ac.select.addAll(ac.data.getSelect());

					ac.adapter.notifyDataSetChanged();
					// Each reply that carries options replaces the dialog, so an earlier selection
					// is dropped. onClick attaches the submit listener each time it shows the
					// dialog.
					if (ac.select != null && ac.select.size() > 0) {
						ac.dialog = new SelectPriceDialog(
								ac,
								ac.listToArray(ac.select));
						WindowManager m = ac.getWindowManager();
						Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
						android.view.WindowManager.LayoutParams p = ac.dialog
								.getWindow().getAttributes(); // 获取对话框当前的参数值
						// 这里可以设置dialog的高和宽
						p.width = d.getWidth(); // 宽度设置为屏幕宽度
						ac.dialog.getWindow().setAttributes(p); // 设置生效
					}
					break;
				case 3:
					 // On a later page, code 3 is read as the end of the list. On page 1 the
					 // message carried in msg.obj is shown instead.
					 if (ProductListActivity.this.Page != 1) {
							ac.showToast("没有更多了");
						}else{
							ac.showToast(msg.obj.toString());
						}
					break;
				case 100:
					ac.showToast("网络错误，请重试");
					break;
				}
				// A later page that failed or was empty is asked for again by the next pull-up.
				if (msg.what != 1 && ac.Page > 1) {
					ac.Page--;
				}
				// Both calls run for every handled code, so the spinner and the pull indicator end
				// after any reply.
				ac.stopProgressDialog();
				ac.pull_gridview.onRefreshComplete();
			}

		}
	}

	final class OnScrollPullListener implements
			PullToRefreshBase.OnRefreshListener2<GridView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			if (NetworkUtil.isNetworkConnected(ProductListActivity.this)) {
				// Reset before the request so the page-1 reply clears the lists instead of
				// appending to them.
				Page = 1;
				if(type == TYPE.load){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", id);
					map.put("now_page", Page + "");
					map.put("page_size", PageNum + "");
					api.requestProductList(map);
				}
				if(type == TYPE.search){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", id);
					map.put("now_page", Page + "");
					map.put("page_size", PageNum + "");
					map.put("select_id", selectId);
					api.requestProductList(map);
				}
				
			} else {
				showToast("网络错误，请检查你的网络");
				// No request is sent, so no reply will reach MyHandler, and the pull indicator is
				// ended here instead.
				pull_gridview.onRefreshComplete();

			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			if (NetworkUtil.isNetworkConnected(ProductListActivity.this)) {
				// Page is incremented before the request; the handler rolls it back on failure or
				// on an empty page.
				Page++;
				// For example, on page 2 a pull-up asks for page 3. If the reply is code 3, the
				// handler shows 没有更多了 and lowers Page back to 2, so the next pull-up asks for page
				// 3 again.
				if(type == TYPE.load){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", id);
					map.put("now_page", Page + "");
					map.put("page_size", PageNum + "");
					api.requestProductList(map);
				}
				if(type == TYPE.search){
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", id);
					map.put("now_page", Page + "");
					map.put("page_size", PageNum + "");
					map.put("select_id", selectId);
					api.requestProductList(map);
				}
			} else {
				showToast("网络错误，请检查你的网络");
				pull_gridview.onRefreshComplete();

			}
		}

	}

}
