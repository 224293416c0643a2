/*
 * Shows a list of IndustryBean categories in a RecyclerView, fetched through CategoryApi.
 * onCreateView inflates the layout, sets up the list and starts the first request. onResume
 * requests again only if that first request was never started. The API reports back through the
 * shared handler: message 1 installs a new adapter, 100 shows a toast, and every message closes
 * the progress dialog. Without a connection the no-network panel replaces the list until its
 * reload button finds a connection.
 */
package com.renrorio.tqw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.CategoryAdapter;
import com.renrorio.tqw.api.CategoryApi;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.utils.NetworkUtil;

import java.util.List;

public class CategoryFrag extends StsFragment {
	private RecyclerView category_rv;
	private CategoryAdapter adapter;
	private List<IndustryBean> list;
	/**
	 * Set once the request in onCreateView starts and never cleared here, so later resumes do not
	 * fetch again.
	 */
	private boolean isRequested = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.frag_category, container, false);
		setNoNetwork();
		init();
		if (isAdded()) {
			isRequested = true;
			getNetData();
		}
		return parentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!isRequested){
			getNetData();
		}
	}

	/**
	 * Runs on the looper of the thread that builds the fragment; msg.obj for what 1 is cast
	 * unchecked to the category list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				showToast("服务器连接异常");
				break;
			case 1:
				list = (List<IndustryBean>) msg.obj;
				adapter = new CategoryAdapter(getActivity(), list);
				category_rv.setAdapter(adapter);
				break;
			default:
				break;
			}
			// Placed after the switch so the dialog closes for any message, including unknown
			// codes.
			stopProgressDialog();
		};
	};

	private void init() {
		category_rv = (RecyclerView) parentView.findViewById(R.id.category_rv);
		
		category_rv.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		category_rv.setLayoutManager(layoutManager);
	}

	private void getNetData() {
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			startProgressDialog();
			CategoryApi api = new CategoryApi(getActivity(),
					handler);
			api.getCategory();
		} else {
			show_nonetwork.setVisibility(View.VISIBLE);
			category_rv.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.show_nonetwork_reload:
			// If the device is still offline, the click does nothing and the no-network panel
			// stays.
			if(NetworkUtil.isNetworkConnected(getActivity())){
				startProgressDialog();
				show_nonetwork.setVisibility(View.GONE);
				category_rv.setVisibility(View.VISIBLE);
				CategoryApi api = new CategoryApi(getActivity(), handler);
				api.getCategory();
			}
			break;

		default:
			break;
		}
	}
}
