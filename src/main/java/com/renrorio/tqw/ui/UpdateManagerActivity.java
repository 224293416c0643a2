/*
 * Shows the installed market apps that have a newer version on the server and lets the user
 * download them one by one or all at once. onCreate reads the local app records, joins their ids
 * with commas and posts them from a background task; the handler then compares the returned
 * versions with the local ones and fills list, which backs the ListView. Two receivers, registered
 * in onCreate and unregistered in onDestroy, keep list current: download broadcasts update or
 * remove rows, and package removal drops uninstalled apps. Handler messages, receivers and clicks
 * all run on the main thread and share list and adapter.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.UpdateItemAdapter;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.VersionBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateManagerActivity extends StsActivity implements
		View.OnClickListener {
	/**
	 * 需要更新的应用列表
	 */
	private List<ApkBean> list;
	/**
	 * 本地数据库中的应用列表
	 */
	private List<ApkBean> apkList;
	/**
	 * 服务器端返回的应用版本信息
	 */
	private List<VersionBean> versionList;
	/**
	 * 需要更新的应用列表的ListView
	 */
	private ListView lv;
	/**
	 * 适配器
	 */
	private UpdateItemAdapter adapter;
	private LinearLayout back_btn;
	private TextView title;
	/**
	 * 正文布局
	 */
	private RelativeLayout update_manager_content,show_noData;
	private Button update_manager_allupdate;
	/**
	 * 数据库操作类对象
	 */
	private DBOperate dbHelper;

	/**
	 * Created on the main thread, so handleMessage may touch views. The message codes are 100 for
	 * the delayed timeout, 101 for an empty reply, 102 for no network and 1 for data ready; every
	 * code ends by closing the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 处理超时的情况
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				// 处理连接失败的情况
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				// 提示网络未连接
				showToast(getString(R.string.no_network));
				break;
			// Removing the pending 100 message cancels the timeout; without this, a timeout toast
			// would still appear 60 s after a reply that succeeded.
			case 1:
				// 获取到URL返回的应用版本信息，则去除连接超时提示(也就是去除超时控制)
				handler.removeMessages(100);
				// 将本地的信息和服务器端的信息对比，需要升级的应用添加到需要更新的应用
				if (versionList != null && versionList.size() != 0 && apkList.size()!=0) {
					// For each server entry, the inner loop scans the local apps for the same id
					// and stops at the first strictly newer match, so one server entry adds at
					// most one app. Equal versions give 0 and the app stays out of the list.
					for (int i = 0; i < versionList.size(); i++) {
						VersionBean v = versionList.get(i);
						for (int j = 0; j < apkList.size(); j++) {
							// 这两个判定是为了阻止versionCode为null的情况出现。因为一旦出现，在进行compareTo的时候，会出现空指针异常
							if (apkList.get(j).getId().equals(v.getId())&&!TextUtils.isEmpty(v.getVersion())&&!TextUtils.isEmpty(apkList.get(j).getVersion())) {
								// Versions are compared part by part as numbers, so "1.10" is
								// newer than "1.9" and is offered as an update; only a
								// strictly newer server version counts.
								int differ = UpdateUtil.compareVersion(v.getVersion(),
										apkList.get(j).getVersion());
								if (differ > 0) {
									// The local bean is changed in place, so its row shows the
									// server version and its download uses the server path.
									apkList.get(j).setVersion(v.getVersion());
									apkList.get(j).setDownPath(v.getDownPath());
									// 重新将状态设置为-1(待更新)
									apkList.get(j).setState("-1");
									list.add(apkList.get(j));
									break;
								}
							}
						}
					}
					// 这里先判断数据是否为空
					if (list.size() == 0) {
						update_manager_content.setVisibility(View.GONE);
						show_noData.setVisibility(View.VISIBLE);
					} else {
						// 如果不为空，更新UI
						update_manager_content.setVisibility(View.VISIBLE);
						show_noData.setVisibility(View.GONE);
						// The adapter is only created here, so it stays null until updates are
						// found, which is why the receivers check it first.
						adapter = new UpdateItemAdapter(
								UpdateManagerActivity.this, list);
						lv.setAdapter(adapter);
					}
				} else {
					// 如果服务器端没有版本信息，则提示用户没有需要升级的应用
					update_manager_content.setVisibility(View.GONE);
					show_noData.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
			// 结束等待条
			stopProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_manager);
		// init must come before initValue because message 1 writes to the views it finds.
		// initValue creates list before the receivers that read it are registered.
		init();
		initValue();
		CountUtil.count(this, "升级管理", 0, null);
		registerReceiver();
	}

	private void initValue() {
		list = new ArrayList<ApkBean>();
		// 打开数据库
		dbHelper = DBOperate.instance(this);

		// 获取本地数据库中的应用
		apkList = dbHelper.query("1", this);
		// The ids are joined with commas, for example 12 and 30 give "12,30," and the trailing
		// comma is then dropped to give "12,30". With no local apps the string stays empty and is
		// still sent. The version string is only logged.
		StringBuffer ids = new StringBuffer();
		StringBuffer version = new StringBuffer();
		for (ApkBean b : apkList) {
			ids.append(b.getId() + ",");
			version.append(b.getVersion() + ",");
		}
		Log.i("Tag", "version=" + version);
		if (ids.length() > 1) {
			ids.deleteCharAt(ids.length() - 1);
		}
		getVersions(ids.toString());

	}

	private void init() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		update_manager_content = (RelativeLayout) findViewById(R.id.update_manager_content);
		lv = (ListView) findViewById(R.id.update_manager_lv);
		update_manager_allupdate = (Button) findViewById(R.id.update_manager_allupdate);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);
		TextView show_nodata_text= (TextView) findViewById(R.id.show_nodata_text);
		show_nodata_text.setText("没有需要更新的应用！");
		title.setText(getString(R.string.manager_update));
		back_btn.setOnClickListener(this);
		update_manager_allupdate.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row position, used as an index into list to open that app's
				// detail page.
				if (arg2 >= 0) {
					Intent intent = new Intent(UpdateManagerActivity.this,
							ApkInfoActivity.class);
					intent.putExtra("apkId", list.get(arg2).getId());
					startActivity(intent);
				}
			}
		});
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.Action.ACTION_SENDPROGRESS);
		filter.addAction(Constant.Action.ACTION_CANCELDOWNLOAD);
		registerReceiver(downProgressReceiver, filter);

		// 注册与卸载应用相关的广播事件，也就是当卸载应用的时候，会收到广播
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("android.intent.action.PACKAGE_REMOVED");
		// PACKAGE_REMOVED broadcasts carry a package: URI, so a filter without this data scheme
		// would not match them.
		filter1.addDataScheme("package");
		registerReceiver(installAndUninstallReceiver, filter1);
	}

	/**
	 * 处理进度值接收过来的消息
	 */
	BroadcastReceiver downProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.Action.ACTION_SENDPROGRESS)) {
				// 如果是发送广播过来的下载进度
				Bundle bundle = intent.getExtras();
				// 获取到带过来的进度值
				String apkId = bundle.getString("apk_id");
				int pro = bundle.getInt("progress", 0);
				int total = bundle.getInt("total", 0);
				// A download counts as finished only when progress equals a nonzero total. For
				// example, 5 of 5 removes the row, while 0 of 0 or 3 of 5 only redraws the row's
				// progress.
				if (pro == total && pro != 0) {
					// 下载完成，将该应用从需要更新的应用列表中删除
					for (int i = 0; i < list.size(); i++) {
						if (apkId.equals(list.get(i).getId())) {
							list.remove(i);
							break;
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (list.size() == 0) {
						update_manager_content.setVisibility(View.GONE);
						show_noData.setVisibility(View.VISIBLE);
					}
				} else {
					// 将数据显示到UI上
					if (adapter != null) {
						adapter.ChangeProgressShowData(apkId, pro, total);
					}
				}
			} else if (intent.getAction().equals(
					Constant.Action.ACTION_CANCELDOWNLOAD)) {
				// The cancel broadcast carries its id under "apkid"; setting the row to 0 of 0
				// clears its shown progress.
				String id = intent.getStringExtra("apkid");
				// 将数据显示到UI列表上
				if (adapter != null) {
					adapter.ChangeProgressShowData(id, 0, 0);
				}
			}
		}
	};

	/**
	 * 卸载应用时，将其从需要更新的应用列表中删除
	 */
	BroadcastReceiver installAndUninstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				// 去掉"package:"前缀得到包名
				String packageName = intent.getDataString().substring(8);
				ApkBean bean=dbHelper.queryByPackageName(packageName);
				if (bean == null) {
					return; // not an app the market keeps, so not in the list
				}
				// The uninstalled app is matched to rows by the market id stored in the database,
				// not by package name.
				for(int i=0;i<list.size();i++){
					if(bean.getId().equals(list.get(i).getId())){
						list.remove(i);
						adapter.notifyDataSetChanged();
					}
				}
			}

		}
	};

	/**
	 * 获取所有升级的版本信息
	 * 
	 * @param ids 以逗号分隔的应用id
	 */
	private void getVersions(final String ids) {
		// 判断网络连接情况，如果没有网络连接，则显示提示
		if (NetworkUtil.isNetworkConnected(this)) {
			// 显示等待条
			startProgressDialog();
			// 先设置连接60s的超时控制
			handler.sendEmptyMessageDelayed(100, 1 * 60 * 1000);
			// 获取连接地址，然后进行连接获取数据
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					// The worker thread assigns versionList and then sends message 1, so the
					// handler reads the list only after the request has returned.
					Map<String, String> map = new HashMap<String, String>();
					map.put("ids", ids);
					// 传递类型过去
					map.put("apk_type", "1");
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.url_version_info)), map);
					// 获取数据
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "id="+ids+"result:"+result);
						versionList = JSONParser.getVersionInfo(result);
						handler.sendEmptyMessage(1);
					} else {
						// 输出连接失败的提示
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			// 没有网络，输出提示
			handler.sendEmptyMessage(102);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These unregister calls pair with the registrations in onCreate.
		unregisterReceiver(downProgressReceiver);
		unregisterReceiver(installAndUninstallReceiver);
		dbHelper.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_btn:
			finish();
			break;
		case R.id.update_manager_allupdate:
			// 判定是否可以下载，避免重复下载
			for(int i=0;i<list.size();i++){
				if("-1".equals(list.get(i).getState())){
					ApkUtil.down(this, list.get(i));
					list.get(i).setState("4");
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
}
