/*
 * Lists activities in a pull-to-refresh list, ten per page; pulling from the end loads the next
 * page. ActionApi makes the requests and posts the results to handler. The handler appends them to
 * list and keeps pageIndex in step. Tapping an item opens ActionDetailActivity with that
 * ActionInfo.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.ActionAdapter;
import com.renrorio.tqw.api.ActionApi;
import com.renrorio.tqw.bean.ActionInfo;
import com.renrorio.tqw.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ActionFrag extends StsFragment {

	private PullToRefreshListView action_lv;
	private ActionAdapter adapter;
	private List<ActionInfo> list;
	private int pageIndex = 1;
	private final String pageSize = "10";
	/**
	 * Set when onCreateView makes the first request, so that onResume does not request again.
	 */
	private boolean isRequested = false;
	
	private ActionApi api;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.frag_action, container, false);
		list = new ArrayList<ActionInfo>();
		pageIndex = 1;
		api = new ActionApi(getActivity(), handler);
		setNoNetwork();
		init();
		if(isAdded()) {
			isRequested = true;
			getNetData();
		}
		return parentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!isRequested) {
			getNetData();
		}
	}
	
	private void init() {
		action_lv = (PullToRefreshListView)parentView.findViewById(R.id.action_lv);
		action_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		action_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView> () {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With an empty list, page 1 is requested again; otherwise the next page is, e.g.
				// pageIndex 2 becomes 3.
				pageIndex = list.size() == 0 ? 1 : pageIndex + 1;
				api.getAction(pageIndex + "", pageSize);
			}
		});
		
		action_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(getActivity(), ActionDetailActivity.class);
				Bundle bundle = new Bundle();
				// The list view's positions run one ahead of list, so position 1 opens
				// list.get(0).
				bundle.putSerializable("action_info", list.get(arg2 - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	private void getNetData() {
		if(NetworkUtil.isNetworkConnected(getActivity())) {
			startProgressDialog();
			api.getAction(pageIndex + "", pageSize);
		} else {
			show_nonetwork.setVisibility(View.VISIBLE);
			action_lv.setVisibility(View.GONE);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<ActionInfo> data = (List<ActionInfo>) msg.obj;
				// A non-empty page is appended and the adapter is rebuilt over the whole list. An
				// empty page after earlier data means there are no more pages, and pageIndex steps
				// back. For example, if page 3 comes back empty, pageIndex returns to 2 and the
				// next pull asks for page 3 again.
				if (data != null && data.size() != 0) {
					list.addAll(data);
					adapter = new ActionAdapter(list);
					action_lv.setAdapter(adapter);
				} else if (list.size() != 0) {
				    showToast("没有更多数据了");
					pageIndex--;
				}
				action_lv.onRefreshComplete();
				break;
			case 100:
				showToast("服务器连接异常");
				// On a server error the failed page number is undone, but pageIndex never drops
				// below 1.
				if (pageIndex > 1) pageIndex--;
				action_lv.onRefreshComplete();
				break;
			}
			stopProgressDialog();
		}
	};
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Reload retries the current page only when the network is back; otherwise the tap does
		// nothing.
		case R.id.show_nonetwork_reload:
			if(NetworkUtil.isNetworkConnected(getActivity())) {
				startProgressDialog();
				show_nonetwork.setVisibility(View.GONE);
				action_lv.setVisibility(View.VISIBLE);
				api.getAction(pageIndex + "", pageSize);
			}
			break;
		}
	}
}
