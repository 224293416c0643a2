/*
 * Shows the product named by the "id" intent extra and starts the order flow from it. onCreate
 * wires the views, shows a progress dialog and asks MallApi for the detail. MyHandler gets the
 * reply, and on what 1 show() fills the views and keeps the ProductDetail in detail. The exchange
 * button stays inert until detail is set. After that it needs a logged-in user id and opens
 * ProductPropertyDialog, whose submit callback starts FillinOederActivity with the product id, the
 * chosen properties, the count and the unit price.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.mall.bean.ProductDetail;
import com.renrorio.tqw.ui.mall.bean.SimpleProperty;
import com.renrorio.tqw.ui.mall.view.AutoViewPagerPointRelative;
import com.renrorio.tqw.ui.mall.view.ProductPropertyDialog;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情：图片、价格、库存、详情；选择属性和数量后去填写订单
 */
public class ProductDetailActivity extends StsActivity implements View.OnClickListener {

	private AutoViewPagerPointRelative auto;
	private TextView tv_name, tv_price, tv_price_old, tv_surplus, tv_address, tv_detail;
	private WebView webview;
	private String id;
	/**
	 * Null until the first what 1 reply; onClick treats it as the sign that the product has
	 * loaded.
	 */
	private ProductDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
		id = getIntent().getStringExtra("id");
		((TextView) findViewById(R.id.tv_title)).setText("商品详情");
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_exchange).setOnClickListener(this);
		auto = (AutoViewPagerPointRelative) findViewById(R.id.auto);
		tv_name = (TextView) findViewById(R.id.tv_product_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price_old = (TextView) findViewById(R.id.tv_price_old);
		// The old price, pricey, is drawn struck through beside the current price, pricex.
		tv_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_surplus = (TextView) findViewById(R.id.tv_surplus);
		tv_address = (TextView) findViewById(R.id.tv_get_address);
		tv_detail = (TextView) findViewById(R.id.tv_describe);
		webview = (WebView) findViewById(R.id.webview);
		// MyHandler closes this dialog after any message, whatever its what.
		startProgressDialog();
		new MallApi(this, new MyHandler(this)).requestProductDetail(id);
	}

	private void show(ProductDetail d) {
		detail = d;
		// The album pictures come from d.getList(), a list of Advertisement entries.
		auto.setImgList(d.getList(), true, "#FFFFFF", "#0094EE", false);
		tv_name.setText(d.getName());
		tv_price.setText("¥" + d.getPricex());
		tv_price_old.setText("¥" + d.getPricey());
		tv_surplus.setText("库存：" + d.getCount());
		// 可上门自取的商品显示自取地点和时间
		if (!TextUtils.isEmpty(d.getTake_address())) {
			// When take_address is empty, tv_address keeps the visibility set in the layout;
			// show() only ever makes it visible.
			tv_address.setText("自取地点：" + d.getTake_address() + "  " + d.getTake_time());
			tv_address.setVisibility(View.VISIBLE);
		}
		tv_detail.setText(d.getDetail());
		// teletext is an HTML string; with a null base URL, the WebView uses about:blank as the
		// page's base.
		webview.loadDataWithBaseURL(null, d.getTeletext(), "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_exchange:
			// Taps are ignored until the detail has loaded, since the dialog needs its property
			// list, price and stock.
			if (detail == null) {
				break;
			}
			// The user counts as logged in only if the stored user info has a non-empty id.
			if (TextUtils.isEmpty(SharedPerferenceUtil.getUserInfo(this).getId())) {
				showToast("您还未登录，请先登录");
				break;
			}
			ProductPropertyDialog dialog = new ProductPropertyDialog(this, detail.getPropertyList(), detail.getPricex(), detail.getCount());
			dialog.setOnSubmitListener(new ProductPropertyDialog.OnSubmitListener() {
				@Override
				public void onSubmot(List<SimpleProperty> mList, int count, int amount) {
					Intent intent = new Intent(ProductDetailActivity.this, FillinOederActivity.class);
					intent.putExtra("product_id", id);
					// The list is copied into an ArrayList because List is not Serializable; with
					// SimpleProperty Serializable, the whole list can go into the extra.
					intent.putExtra("property", new ArrayList<SimpleProperty>(mList));
					intent.putExtra("count", count);
					intent.putExtra("danjia", detail.getPricex());
					startActivity(intent);
				}
			});
			dialog.show();
			break;
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(ProductDetailActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ProductDetailActivity ac = (ProductDetailActivity) mActivity.get();
			if (ac == null) {
				return;
			}
			// Only what 1, 5 and 100 are handled; any other code just closes the dialog below.
			switch (msg.what) {
			case 1:
				// For what 1, msg.obj must be a ProductDetail or the cast throws.
				ac.show((ProductDetail) msg.obj);
				break;
			case 5:
				ac.showToast(msg.obj.toString());
				break;
			case 100:
				ac.showToast("网络错误，请重试");
				break;
			}
			ac.stopProgressDialog();
		}
	}
}
