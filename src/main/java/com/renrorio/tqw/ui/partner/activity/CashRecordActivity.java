/*
 * Shows the user's withdrawal records in a pull-to-refresh list, loading them once when the screen
 * is created. applyCashRecord reports back to MyHandler, which either appends the returned Cash
 * items to the list behind the adapter and refreshes it, or shows the failure text as a toast.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.adapter.CashRecordAdapter;
import com.renrorio.tqw.ui.partner.bean.Cash;
import com.renrorio.tqw.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易记录
 */
public class CashRecordActivity extends StsActivity implements
		OnClickListener {
	
	private PartnerApi api;
	private TextView tv_back, tv_title;
	private PullToRefreshListView pull_listview;
	private List<Cash> list;
	private CashRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashrecord);
		initView();
		// initData must run first because the request below needs the api and the adapter that it
		// creates.
		initData();
		// Without a connection only a toast is shown and the list stays empty.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast("网络错误，请检查您的网络");
		} else {
			startProgressDialog();
			//交易记录
			api.applyCashRecord();
		}
	}

	private void initData() {
		tv_title.setText("交易记录");
		api = new PartnerApi(this, new MyHandler(this));
		list = new ArrayList<Cash>();
		adapter = new CashRecordAdapter(this, list);
		pull_listview.setAdapter(adapter);
	}

	private void initView() {
		pull_listview = (PullToRefreshListView) this
				.findViewById(R.id.pull_listview);
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the activity weakly, so a reply that arrives after the screen closes is dropped
	 * instead of keeping the activity alive.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(CashRecordActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final CashRecordActivity ac = (CashRecordActivity) mActivity.get();
			super.handleMessage(msg);
			if (ac != null) {
				switch (msg.what) {
				case 2:
					// Records are appended to the same list the adapter wraps, so calling
					// notifyDataSetChanged is enough to show them.
					ac.list.addAll((List<Cash>) msg.obj);
					ac.adapter.notifyDataSetChanged();
					break;
				case 3:
					ac.showToast(msg.obj.toString());
					break;
				case 100:
					ac.showToast("网络错误，请重试");
					break;
				default:
					break;
				}
				// Called for every message, so the progress dialog started in onCreate always
				// ends.
				ac.stopProgressDialog();
			}
		}
	}
}
