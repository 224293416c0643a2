/*
 * Lists the apps from DBOperate whose state is "1". An empty result shows a no-data panel instead,
 * and a tap on a row opens ApkInfoActivity with that app's id. While the activity lives, a
 * receiver for package added and removed broadcasts keeps the list in sync. An install rebuilds
 * the list from the database. A real uninstall deletes the database row and drops the entry from
 * the list. The receiver is registered in onCreate and unregistered in onDestroy, where the
 * database helper is also closed.
 */
package com.renrorio.tqw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.UninstallItemAdapter;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.CountUtil;

import java.util.ArrayList;
import java.util.List;

public class UninstallManagerActivity extends StsActivity {

	private LinearLayout back_btn;
	private TextView title;
	private ListView lv;
	private RelativeLayout show_noData;
	private UninstallItemAdapter adapter;

	private List<ApkBean> list;
	private List<ApkBean> apkList;
	private DBOperate dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uninstall_manager);
		// init must come first because initValue writes to the ListView and the no-data view that
		// init looks up.
		init();
		initValue();
		CountUtil.count(this, "卸载管理", 0, null);
		
		registerReceiver();
	}

	private void initValue() {
		list = new ArrayList<ApkBean>();
		dbHelper = DBOperate.instance(this);
		// The query result is filtered again by getState, so only entries whose state is exactly
		// "1" reach the list.
		apkList = dbHelper.query("1", this);
		for (int i = 0; i < apkList.size(); i++) {
			if ("1".equals(apkList.get(i).getState())) {
				list.add(apkList.get(i));
			}
		}
		Log.i("Tag", "uninstall=" + list.size());
		// The adapter is built only when the list is non-empty. A removal can only call
		// notifyDataSetChanged after matching an element, so the adapter exists at that point.
		if (list.size()==0) {
			lv.setVisibility(View.GONE);
			show_noData.setVisibility(View.VISIBLE);
		} else {
			lv.setVisibility(View.VISIBLE);
			show_noData.setVisibility(View.GONE);
			adapter = new UninstallItemAdapter(this, list);
			lv.setAdapter(adapter);
		}
	}

	private void init() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		lv = (ListView) findViewById(R.id.uninstall_manager_lv);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);

		title.setText(getString(R.string.manager_uninstall));

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes list directly, because the adapter was built from that same
				// list.
				if (arg2>=0) {
					Intent intent = new Intent(UninstallManagerActivity.this, ApkInfoActivity.class);
					intent.putExtra("apkId", list.get(arg2).getId());
					startActivity(intent);						
				}
			}
		});

	}

	private void registerReceiver() {
		// 注册增加、删除apk的广播
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a "package:" data URI, so without this scheme the filter would
		// match none of them.
		filter1.addDataScheme("package");
		registerReceiver(installAndUninstallReceiver, filter1);
	}

	BroadcastReceiver installAndUninstallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String packageName;
			ApkBean bean;
			/**
			 * 安装apk
			 */
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				// Removes the 8-character "package:" prefix, for example "package:com.example.app"
				// becomes "com.example.app".
				packageName = intent.getDataString().substring(8);
				bean = dbHelper.queryByPackageName(packageName);
				// 1.数据库中存在这个应用，就加入列表
				if (bean != null) {
					// The list and its adapter are made again from the database, with the added
					// app; an upgrade in place (replacing) stays listed once.
					initValue();
				}

			}
			/**
			 * 卸载apk
			 */
			else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				packageName = intent.getDataString().substring(8);
				bean = dbHelper.queryByPackageName(packageName);
				// 1.数据库中存在这个应用，就删除这个应用 (an upgrade in place, replacing, keeps it)
				if (bean != null && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					for (int i = 0; i < list.size(); i++) {
						if (bean.getId().equals(list.get(i).getId())) {
							// The database row is deleted before the entry is removed from the
							// list, so the app stays gone after the list is rebuilt.
							dbHelper.delete(bean.getId());
							list.remove(i);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before the database is closed, so no broadcast can reach a
		// closed helper.
		unregisterReceiver(installAndUninstallReceiver);
		dbHelper.close();
	}
}
