/*
 * Lists businesses from the public pool in a pull-to-refresh grid, lets the user tick several of
 * them and submits the picked ids to be added as protected businesses. Page and type are shared
 * state: initData, the search button and both pull gestures set them before calling
 * requestPublicBusiness. MyHandler reads them when the reply arrives, to decide whether to replace
 * or append the list and which toast to show when nothing comes back. Picks collect in addList
 * through the adapter callback, and addToProtect joins their ids.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.adapter.PublicBusinessAdapter;
import com.renrorio.tqw.ui.partner.adapter.PublicBusinessAdapter.OnSelectItemListener;
import com.renrorio.tqw.ui.partner.bean.PublicBusiness;
import com.renrorio.tqw.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddProtectComActivity extends StsActivity implements
		OnClickListener {

	private PartnerApi api;
	private TextView tv_back, tv_title, tv_search, tv_noprotect;
	private EditText et_name, et_phone;
	private PullToRefreshGridView pull_gridview;

	private List<PublicBusiness> list, addList;
	private List<String> ids;
	private PublicBusinessAdapter adapter;
	private final int PAGE_NUM = 8;
	/**
	 * A 1-based page of the current query. Search and pull-down reset it to 1, pull-up raises it,
	 * and MyHandler clears the list only when it is 1.
	 */
	private int Page = 1;
	private String name, tel;
	private TextView tv_addto_protect;

	/**
	 * Records whether the list is the unfiltered pool (Load) or a name/phone filter (Search).
	 * Paging uses it to repeat the same kind of query, and MyHandler uses it to pick the matching
	 * toast.
	 */
	private Type type = Type.Load;

	private static enum Type {
		Search, Load
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addprotect_com);
		api = new PartnerApi(this, new MyHandler(this));
		initView();
		initData();
	}

	private void initData() {
		tv_title.setText("添加保护企业");
		ids = new ArrayList<String>();
		addList = new ArrayList<PublicBusiness>();
		list = new ArrayList<PublicBusiness>();
		adapter = new PublicBusinessAdapter(this, list);
		// Each tap toggles the business at that position: the first tap adds it to addList, and a
		// tap on one already contained removes it.
		adapter.OnSelectItemListener(new OnSelectItemListener() {

			@Override
			public void onSelectitem(int position) {
				if (!addList.contains(list.get(position))) {
					addList.add(list.get(position));
				} else {
					addList.remove(list.get(position));
				}
			}
		});
		pull_gridview.setAdapter(adapter);
		// The first page is requested unfiltered, with an empty name and phone. Without a
		// connection only a toast is shown and the grid stays empty.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast("网络错误，请检查你的网络");
		} else {
			startProgressDialog();
			api.requestPublicBusiness(PAGE_NUM, Page, "", "");
		}
	}

	private void initView() {
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		et_name = (EditText) this.findViewById(R.id.et_name);
		et_phone = (EditText) this.findViewById(R.id.et_phone);
		tv_search = (TextView) this.findViewById(R.id.tv_search);
		tv_noprotect = (TextView) this.findViewById(R.id.tv_noprotect);
		pull_gridview = (PullToRefreshGridView) this
				.findViewById(R.id.pull_gridview);
		pull_gridview.setMode(Mode.BOTH);
		pull_gridview.setOnRefreshListener(new OnScrollPullListener());
		tv_addto_protect = (TextView) this.findViewById(R.id.tv_addto_protect);
		tv_addto_protect.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_addto_protect:
			addToProtect();
			break;
		case R.id.tv_search:
			searchBusiness();
			break;
		default:
			break;
		}
	}

	private void searchBusiness() {
		// A new search always starts from page 1, so MyHandler replaces the old results instead of
		// appending to them.
		Page = 1;
		name = et_name.getText().toString().trim();
		tel = et_phone.getText().toString().trim();
		// With both fields blank the search falls back to the unfiltered list and sets type back
		// to Load, so later paging also stays unfiltered.
		if (TextUtils.isEmpty(name) && TextUtils.isEmpty(tel)) {
			api.requestPublicBusiness(PAGE_NUM, Page, "", "");
			type = Type.Load;
		} else {
			if (!NetworkUtil.isNetworkConnected(this)) {
				showToast("网络错误，请检查你的网络");
			} else {
				startProgressDialog();
				type = Type.Search;
				api.requestPublicBusiness(PAGE_NUM, Page, name, tel);
			}
		}
	}

	/**
	 * 加入到保护公司
	 */
	private void addToProtect() {
		if (addList.size() != 0) {
			// Ids are joined with commas and the trailing comma is then deleted; for example,
			// picks with ids 12 and 34 give "12,34". The size check above ensures there is a comma
			// to delete.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < addList.size(); i++) {
				sb.append(addList.get(i).getId());
				sb.append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			Log.i("MSG", "StringBuffer= " + sb.toString());
			if (NetworkUtil.isNetworkConnected(this)) {
				startProgressDialog();
				api.addBusinessToPtotect(1, sb.toString(), "", "", "", "", "",
						"", "", "", "");
			}
		} else {
			showToast("没有选中的企业");
		}
	}

	/**
	 * Keeps only a WeakReference to the activity, so a late network reply does not hold a closed
	 * screen alive; if the activity has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(AddProtectComActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final AddProtectComActivity ac = (AddProtectComActivity) mActivity
					.get();
			super.handleMessage(msg);
			if (ac != null) {
				switch (msg.what) {
				case 2:
					// Page 1 replaces the list and later pages append to it. The grid is hidden
					// and the empty view shown when the list ends up with nothing.
					if (ac.Page == 1) {
						ac.list.clear();
					}
					ac.list.addAll((List<PublicBusiness>) msg.obj);
					if (ac.list.size() > 0) {
						ac.pull_gridview.setVisibility(View.VISIBLE);
						ac.tv_noprotect.setVisibility(View.GONE);
					} else {
						ac.pull_gridview.setVisibility(View.GONE);
						ac.tv_noprotect.setVisibility(View.VISIBLE);
					}
					ac.adapter.notifyDataSetChanged();
					break;
				case 3:
					// For the unfiltered list, a failure on page 1 shows the text carried in
					// msg.obj, and on later pages it is reported as no more items. Any failure of
					// a filtered search shows the no-match toast.
					if (ac.type == Type.Load) {
						if (ac.Page == 1) {
							ac.showToast(msg.obj.toString());
						} else {
							ac.showToast("没有更多了");
						}
					}
					if (ac.type == Type.Search) {
						ac.showToast("公共库中暂无相关企业");
					}
					break;
				// 加入保护公司成功
				case 5:
					ac.showToast(msg.obj.toString());
					// Result code 100 tells the calling screen the add went through before this
					// one closes.
					ac.setResult(100);
					ac.finish();
					break;
				case 100:
					ac.showToast("网络错误，请重试");
					break;
				default:
					break;
				}
				// Runs after every message while the activity is alive, so the progress dialog and
				// the pull indicator end whatever the outcome.
				ac.stopProgressDialog();
				ac.pull_gridview.onRefreshComplete();
			}
		}
	}

	final class OnScrollPullListener implements
			OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Pull-down restarts at page 1 and reruns the query kind held in type, using the
			// stored name and tel for a search.
			if (NetworkUtil.isNetworkConnected(AddProtectComActivity.this)) {
				Page = 1;
				if (type == Type.Load) {
					api.requestPublicBusiness(PAGE_NUM, Page, "", "");
				}
				if (type == Type.Search) {
					api.requestPublicBusiness(PAGE_NUM, Page, name, tel);
				}
			} else {
				showToast("网络错误，请检查你的网络");
				// No request is sent here, so no handler message will arrive to end the pull; it
				// has to be completed directly.
				pull_gridview.onRefreshComplete();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			if (NetworkUtil.isNetworkConnected(AddProtectComActivity.this)) {
				// Pull-up asks for the next page; MyHandler appends it because Page is no longer
				// 1.
				Page++;
				if (type == Type.Load) {
					api.requestPublicBusiness(PAGE_NUM, Page, "", "");
				}
				if (type == Type.Search) {
					api.requestPublicBusiness(PAGE_NUM, Page, name, tel);
				}
			} else {
				showToast("网络错误，请检查你的网络");
				pull_gridview.onRefreshComplete();
			}
		}
	}
}
