/*
 * Shows the user's collected apps in a list, reloading them from the server every time the page
 * resumes. getCollects posts the stored user id through manager, stores the parsed ApkBean list in
 * apkList and sends message 1; the handler then fills the ListView with a new MyCollectAdapter or
 * shows the no-data view. Errors arrive as messages 100 (60-second timeout), 101 (empty reply) and
 * 102 (no network), and every message closes the progress dialog. Tapping a row opens
 * ApkInfoActivity with that app's id.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.MyCollectAdapter;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectActivity extends StsActivity {
	private LinearLayout back_btn;
	private TextView title;
	private ListView lv;
	/**
	 * Written by the request Runnable, read by the handler and the item-click listener; holds what
	 * the last successful load returned.
	 */
	private List<ApkBean> apkList;
	private MyCollectAdapter adapter;
	private RelativeLayout show_noData;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			case 1:
				handler.removeMessages(100);
				// A null list and an empty list both hide the ListView and show the no-data view.
				if (apkList != null && apkList.size() != 0) {
					lv.setVisibility(View.VISIBLE);
					show_noData.setVisibility(View.GONE);
					// A new adapter is built on each load because getCollects replaces apkList
					// rather than changing it.
					adapter = new MyCollectAdapter(MyCollectActivity.this,
							apkList);
					lv.setAdapter(adapter);
				} else {
					lv.setVisibility(View.GONE);
					show_noData.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Runs after every case, so the dialog opened by getCollects also closes on timeout,
			// failure or no-network messages.
			stopProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		lv = (ListView) findViewById(R.id.my_collect_lv);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);

		title.setText(getString(R.string.center_collect));
		CountUtil.count(MyCollectActivity.this, "我的收藏", 0, null);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position and indexes apkList, the same list the adapter
				// was given.
				if (arg2 >= 0) {
					Intent intent = new Intent(MyCollectActivity.this,
							ApkInfoActivity.class);
					intent.putExtra("apkId", apkList.get(arg2).getId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list each time the page comes back to
		// the foreground.
		getCollects();
	}

	/**
	 * 获得收藏列表
	 */
	private void getCollects() {
		if (NetworkUtil.isNetworkConnected(MyCollectActivity.this)) {
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60 * 1000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					String userId = SharedPerferenceUtil.getUserInfo(
							MyCollectActivity.this).getId();
					params.put("uid", userId);// 用户id
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_my_collect)), params);// 请求
					if (!TextUtils.isEmpty(result)) {
						// apkList is assigned before message 1 is sent, so the handler reads the
						// new list.
						apkList = JSONParser.getApkList(MyCollectActivity.this,
								result);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(101);
					}

				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}
}
