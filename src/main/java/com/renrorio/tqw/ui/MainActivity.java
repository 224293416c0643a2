/*
 * Hosts five tab fragments in one container, switched by a radio group, and starts on index 2, the
 * home fragment. onCreate starts the BlueWare agent, gives the handler to UserApi, builds the
 * tabs, requests version info and the unread-message state, and registers a receiver for download
 * progress. The handler turns message 1 into a version check and a possible update dialog, and
 * message 2 into the unread marker, its stored flag and a MyFrag refresh. Confirming the update
 * dialog starts the download and swaps in a listener that can cancel it, while the receiver moves
 * the progress bar. Back must be pressed twice within two seconds to leave.
 */
package com.renrorio.tqw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.blueware.agent.android.BlueWare;
import com.renrorio.tqw.R;
import com.renrorio.tqw.api.UserApi;
import com.renrorio.tqw.bean.VersionBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.renrorio.tqw.utils.UpdateUtil;
import com.renrorio.tqw.view.UpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup main_tabs;
	private ImageView main_hasmsg;
	private List<RadioButton> tabs;
	/**
	 * The index order matches tabs and the idx values in onCheckedChanged: 0 action, 1 category, 2
	 * home, 3 my, 4 more.
	 */
	private List<Fragment> fragments;
	/**
	 * Starts at 2 because init adds only the home fragment at first; each other fragment is added
	 * when first selected.
	 */
	private int currentTab = 2;
	/**
	 * Kept in its own field so activity results and the unread flag can be routed to the My tab.
	 */
	private MyFrag myFrag;
	private RadioButton ra;
	private UserApi api;
	private VersionBean versionBean;
	private UpdateDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		BlueWare.withApplicationToken(
				"YOUR_BLUEWARE_APP_TOKEN").start(getApplication());
		api = new UserApi(this, handler);
		init();
		// getVersion answers through handler message 1, which reads versionBean.
		getVersion();
		api.hasMsg();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.Action.ACTION_UPDATE_PROGRESS);
		// The receiver is unregistered in onDestroy.
		registerReceiver(myReceiver, filter);
	}

	/** 初始化布局 */
	private void init() {
		main_tabs = (RadioGroup) findViewById(R.id.main_tabs);
		main_hasmsg = (ImageView) findViewById(R.id.main_hasmsg);
		myFrag = new MyFrag();
		fragments = new ArrayList<Fragment>();
		fragments.add(new ActionFrag());
		fragments.add(new CategoryFrag());
		fragments.add(new HomeFrag());
		fragments.add(myFrag);
		fragments.add(new MoreFrag());

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// Only the home fragment is added up front, matching currentTab = 2.
		ft.add(R.id.main_content, fragments.get(2));
		ft.commit();
		main_tabs.setOnCheckedChangeListener(this);
		tabs = new ArrayList<RadioButton>();
		tabs.add((RadioButton) findViewById(R.id.main_tab_action));
		tabs.add((RadioButton) findViewById(R.id.main_tab_class));
		tabs.add((RadioButton) findViewById(R.id.main_tab_home));
		tabs.add((RadioButton) findViewById(R.id.main_tab_my));
		tabs.add((RadioButton) findViewById(R.id.main_tab_more));
	}

	/** 切换界面 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id not listed falls back to the home tab.
		int idx = 2;
		switch (checkedId) {
		case R.id.main_tab_action:
			idx = 0;
			break;
		case R.id.main_tab_class:
			idx = 1;
			break;
		case R.id.main_tab_home:
			idx = 2;
			break;
		case R.id.main_tab_my:
			idx = 3;
			break;
		case R.id.main_tab_more:
			idx = 4;
			break;
		}
		Fragment fragment = fragments.get(idx);
		// The transaction is built before currentTab changes, so its animation reflects the
		// direction of the move.
		FragmentTransaction ft = obtainFragmentTransaction(idx);
		// The old tab's onPause and an already added target's onResume are called directly; a
		// target not yet added is added by this transaction.
		fragments.get(currentTab).onPause();
		if (fragment.isAdded()) {
			fragment.onResume();
		} else {
			ft.add(R.id.main_content, fragment);
		}
		// showTab commits its own transactions and updates currentTab before this transaction,
		// which holds any add, is committed.
		showTab(idx);
		ft.commit();
	}

	/**
	 * 切换tab
	 * */
	private void showTab(int idx) {
		// Each fragment gets a separate transaction that shows the selected index and hides the
		// others. Every one uses the same direction animation, because currentTab still holds the
		// old value.
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = obtainFragmentTransaction(idx);
			Log.i("Tag", "show");
			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentTab = idx; // 更新目标tab为当前tab
	}

	private FragmentTransaction obtainFragmentTransaction(int index) {
		// A move to a higher index slides left, and a move to a lower or equal one slides right:
		// home (2) to more (4) uses slide_left, and 2 to 0 uses slide_right.
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// 设置切换动画
		if (index > currentTab) {
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		} else {
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
		}
		return ft;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); // hands MyFrag the results of its own requests
		// Any RESULT_OK refreshes the unread state; other results reach MyFrag only for request
		// code 101.
		if (resultCode == RESULT_OK) {
			api.hasMsg();
			if (myFrag.isAdded()) // the My tab loads the profile itself when first shown
				myFrag.getUserInfo();
		} else if (requestCode == 101) {
			myFrag.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 获取版本信息 */
	private void getVersion() {
		ThreadPoolManager manager = ThreadPoolManager.getInstance();
		if (NetworkUtil.isNetworkConnected(this)) {
			manager.addTask(new Runnable() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// apk_type "1" is sent with each version request; no network or an empty reply
					// leaves versionBean unchanged and sends no message.
					params.put("apk_type", "1");
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.url_update)), params);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "version:" + result);
						versionBean = JSONParser.getTQWVersion(result);
						handler.sendEmptyMessage(1);
					}
				}
			});
		}
	}

	/** 更新apk */
	private void updateVersion() {
		if (NetworkUtil.isNetworkConnected(this)) {
			String curVersion = ApkUtil.getClientVersion(this);
			if (versionBean != null
					&& !TextUtils.isEmpty(versionBean.getVersion())) {
				// compareVersion must return a negative value, and the last prompt must be at
				// least 86400000 ms old: a prompt 23 hours ago shows nothing, one 25 hours ago
				// shows the dialog.
				if (UpdateUtil.compareVersion(curVersion, versionBean.getVersion()) < 0) {
					long lastTime = SharedPerferenceUtil
							.getVersionTime(MainActivity.this);
					long curTime = System.currentTimeMillis();
					// 距上次提示至少一天
					if (curTime - lastTime >= 86400000L) {
						showDialog();
					}
				}
			}
		}
	}

	public void showDialog() {
		// The downloader is created up front so the listener used after confirming can cancel the
		// same download.
		final UpdateUtil updateUtil = new UpdateUtil(MainActivity.this,
				versionBean.getDownPath(), versionBean.getSize());
		dialog = new UpdateDialog(MainActivity.this, versionBean);
		final UpdateDialog.CustomClickListener afterChange = new UpdateDialog.CustomClickListener() {

			@Override
			public void cancel() {
				// 取消下载 终止下载线程
				updateUtil.cancleDown();
				dialog.dismiss();
			}

			@Override
			public void confirm() {
				dialog.dismiss();

			}
		};
		dialog.setClickListener(new UpdateDialog.CustomClickListener() {

			@Override
			public void cancel() {
				// Declining records now as the last prompt time, which suppresses the dialog for
				// the next 24 hours.
				SharedPerferenceUtil.setVersionTime(MainActivity.this,
						System.currentTimeMillis());
				SharedPerferenceUtil.saveUpdateState(MainActivity.this, false);
				dialog.dismiss();
			}

			@Override
			public void confirm() {
				updateUtil.downApk();
				SharedPerferenceUtil.saveUpdateState(MainActivity.this, true);
				// 记录为两天前，下次启动仍会提示
				SharedPerferenceUtil.setVersionTime(MainActivity.this,
						System.currentTimeMillis() - 172800000L);
				// After confirming, the dialog switches to its download state and afterChange
				// replaces this listener, so cancel then stops the download.
				dialog.changeValue();
				dialog.setClickListener(afterChange);
			}
		});
		// The dialog is not shown once the activity is finishing.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent by getVersion after versionBean has been filled.
			case 1:
				updateVersion();
				break;
			case 2:
				// Message 2 carries a Boolean in obj that shows or hides the unread marker; it is
				// saved to preferences before MyFrag refreshes from it.
				boolean flag = (Boolean) msg.obj;
				if (flag) {
					main_hasmsg.setVisibility(View.VISIBLE);
				} else {
					main_hasmsg.setVisibility(View.GONE);
				}
				SharedPerferenceUtil.setHasmsg(MainActivity.this, flag);
				myFrag.setHasmsg();
				break;
			}
		};
	};
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras give progress and total. Nothing happens until showDialog has created a
			// dialog, and the dialog closes when progress equals a non-zero total, e.g. 500 of
			// 500.
			Bundle bundle = intent.getExtras();
			int curProgress = bundle.getInt("progress");
			int max = bundle.getInt("total");
			if (dialog != null) {
				dialog.setCurProgress(curProgress, max);
				if (curProgress == max && max != 0) {
					dialog.dismiss();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	private final long waitTime = 2000;
	private long touchTime = 0;

	/**
	 * 判断两次点击之间间隔是否大于2000毫秒
	 */
	private void exitApp() {
		// The first press, or any press at least 2000 ms after the last recorded one, only shows a
		// toast and records its time. A second press within 2000 ms, e.g. at 1500 ms, finishes the
		// activity and ends the process with System.exit(0).
		long currentTime = System.currentTimeMillis();
		if ((currentTime - touchTime) >= waitTime) {
			Toast.makeText(MainActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
			touchTime = currentTime;
		} else {
			MainActivity.this.finish();
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it never closes the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
