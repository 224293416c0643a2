/*
 * Lists the latest apps. The list is fetched on a pool thread, and the result is handed to a
 * Handler on the UI thread, which builds the adapter. A delayed message 100 marks a 60-second
 * timeout. Two receivers, registered in onCreate and unregistered in onDestroy, update item states
 * and progress from download and package install/remove broadcasts. onResume reconciles download
 * states with ApkUtil.isDowning.
 */
package com.renrorio.tqw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.LatestApkItemAdapter;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatestApkActivity extends StsActivity {

	private LinearLayout back_btn;
	private TextView title;
	private ListView lv;
	private List<ApkBean> apkList;
	private DBOperate dbHelper;
	private LatestApkItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_latest_apk);
		// Opened here and closed in onDestroy; the install receiver uses it to map package names
		// to stored apk records.
		dbHelper = DBOperate.instance(this);
		initView();
		getApkList();
		CountUtil.count(this, "最新应用", 0, null);
		// Registered after the fetch is queued; the progress receiver ignores broadcasts until the
		// adapter exists.
		registerReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Items in state "4" or "2" that are no longer downloading fall back to "3", and any item
		// still downloading becomes "4". For example, "2" with no download becomes "3", and "3"
		// that is downloading becomes "4". The adapter is not notified here.
		if (null != apkList) {
			for (int i = 0; i < apkList.size(); i++) {
				String state = apkList.get(i).getState();
				if ("4".equals(state) || "2".equals(state)) {
					if (!ApkUtil.isDowning(apkList.get(i).getId())) {
						apkList.get(i).setState("3");
					}
				}
				if (ApkUtil.isDowning(apkList.get(i).getId())) {
					apkList.get(i).setState("4");
				}
			}
		}
	}

	/**
	 * 广播
	 */
	private void registerReceiver() {
		// 注册下载进度广播
		IntentFilter new_filter = new IntentFilter();
		new_filter.addAction(Constant.Action.ACTION_SENDPROGRESS);
		new_filter.addAction(Constant.Action.ACTION_CANCELDOWNLOAD);
		// Both download actions share one receiver, which branches on the action.
		registerReceiver(downProgressReceiver, new_filter);
		// 注册安装卸载的广播
		IntentFilter install_uninstall_filter = new IntentFilter();
		install_uninstall_filter.addAction("android.intent.action.PACKAGE_ADDED");
		install_uninstall_filter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// not match them.
		install_uninstall_filter.addDataScheme("package");
		registerReceiver(installAndUninstallReceiver, install_uninstall_filter);

	}

	// 接收下载进度广播
	BroadcastReceiver downProgressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 列表尚未加载时忽略
			if (adapter == null) {
				return;
			}
			if (intent.getAction().equals(Constant.Action.ACTION_SENDPROGRESS)) {
				Bundle bundle = intent.getExtras();
				String apk_id = bundle.getString("apk_id");
				// A missing progress or total extra defaults to 0.
				int pro = bundle.getInt("progress", 0);
				int total = bundle.getInt("total", 0);
				adapter.ChangeProgressShowData(apk_id, pro, total);
			} else if (intent.getAction().equals(Constant.Action.ACTION_CANCELDOWNLOAD)) {
				String id = intent.getStringExtra("apkid");
				// A cancelled download resets the shown progress to 0 of 0; note this action uses
				// the key "apkid" rather than "apk_id".
				adapter.ChangeProgressShowData(id, 0, 0);
			}

		}
	};

	// 安装与卸载的广播
	BroadcastReceiver installAndUninstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.PACKAGE_ADDED")) {
				String str = intent.getDataString();
				// getDataString gives "package:<name>", and substring(8) drops the 8-character
				// prefix, e.g. "package:com.example.app" becomes "com.example.app".
				String packName = str.substring(8);
				ApkBean bean = dbHelper.queryByPackageName(packName);
				// Only packages recorded in the local database match. Every list item with that id
				// is marked "1" and the list is redrawn.
				if (null != bean && null != apkList) {
					for (int i = 0; i < apkList.size(); i++) {
						if (bean.getId().equals(apkList.get(i).getId())) {
							// 安装成功
							apkList.get(i).setState("1");
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
				String str = intent.getDataString();
				String packName = str.substring(8);
				ApkBean bean = dbHelper.queryByPackageName(packName);
				if (null != bean && null != apkList) {
					for (int i = 0; i < apkList.size(); i++) {
						if (bean.getId().equals(apkList.get(i).getId())) {
							// 卸载成功
							apkList.get(i).setState("-1");
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		lv = (ListView) findViewById(R.id.latest_apk_lv);

		title.setText(getString(R.string.home_latest_hint));

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(LatestApkActivity.this,
						ApkInfoActivity.class);
				// position indexes apkList directly, because that same list was handed to the
				// adapter.
				i.putExtra("apkId", apkList.get(position).getId());
				startActivity(i);
			}

		});

	}

	private void getApkList() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// Message 100 fires after 60 * 1000 = 60000 ms as a timeout notice unless message 1
			// or a 101 failure removes it first.
			handler.sendEmptyMessageDelayed(100, 60 * 1000);
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "2");
					params.put("apk_type", "1");
					String url = getString(R.string.ip).concat(
							getString(R.string.url_apk_list));
					String result = MyHttpUtil.doPost(url, params);
					// A null or empty response sends 101. Otherwise apkList is replaced on this
					// worker thread and 1 is sent, so the Handler reads it afterwards.
					if (!TextUtils.isEmpty(result)) {
						apkList = JSONParser.getApkList(
								LatestApkActivity.this, result);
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

	/**
	 * Created during construction on the main thread, so messages are handled there. Every message
	 * ends with stopProgressDialog, including 102, where no dialog was started.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.removeMessages(100);
				// A null or empty list leaves adapter null, so no rows appear and progress
				// broadcasts keep being ignored.
				if (apkList != null && apkList.size() != 0) {
					adapter = new LatestApkItemAdapter(LatestApkActivity.this,
							apkList);
					lv.setAdapter(adapter);
				}
				break;
			case 100:
				// The timeout only shows a toast; the request keeps running, and a late message 1
				// still fills the list.
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				handler.removeMessages(100);
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			default:
				break;
			}
			stopProgressDialog();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations made in onCreate.
		unregisterReceiver(downProgressReceiver);
		unregisterReceiver(installAndUninstallReceiver);
		dbHelper.close();
	}

}
