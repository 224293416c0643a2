/*
 * Hosts two ViewPager pages, downloads in progress and finished downloads, with tab headers and a
 * sliding underline. onCreate builds the views, then the fragments and counts, then registers two
 * receivers that stay live until onDestroy unregisters them. Download broadcasts move entries
 * between the fragments: progress updates go to DownloadingFrag, and a completed download is also
 * added to DownloadedFrag. Package install and removal broadcasts are matched back to stored
 * records through DBOperate by package name, and they update or drop the finished entry.
 */
package com.renrorio.tqw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.NavigationAdapter;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.DownTask;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.CountUtil;

import java.util.ArrayList;

public class DownloadManagerActivity extends FragmentActivity {
	private TextView downloading_text;
	private TextView downloading_num;
	private LinearLayout downloading_tab;
	private TextView downloaded_text;
	private TextView downloaded_num;
	private LinearLayout downloaded_tab;
	private ImageView downlaod_select_line;
	private ViewPager download_content;
	private LinearLayout back_btn;
	private TextView title;
	private DBOperate dbHelper;

	/**
	 * Index of the selected page, updated in onPageSelected.
	 */
	private int currentIndex = 0;
	/**
	 * Half the screen width in pixels, used both as the width of the underline and as the distance
	 * it slides between tabs.
	 */
	private int position_one;
	private DownloadingFrag downloadingFrag;
	private DownloadedFrag downloadedFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download_manager);
		// The same helper serves both receivers and is closed in onDestroy.
		dbHelper = DBOperate.instance(this);
		initView();
		setData();
		registerReceiver();
		CountUtil.count(this, "下载管理",0,null);
	}
	
	/**
	 * Both receivers registered here are unregistered in onDestroy.
	 */
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.Action.ACTION_SENDPROGRESS);
		filter.addAction(Constant.Action.ACTION_CANCELDOWNLOAD);
		filter.addAction(Constant.Action.ACTION_DOWNLOAD);
		registerReceiver(downStateReceiver, filter);
		
		IntentFilter filter1 = new IntentFilter();
		// Package broadcasts carry a "package:" URI, so the filter needs the data scheme below or
		// they would not match.
		filter1.addAction("android.intent.action.PACKAGE_ADDED");
		filter1.addAction("android.intent.action.PACKAGE_REMOVED");
		filter1.addDataScheme("package");
		registerReceiver(installAndUninstallReceiver, filter1);
	}
	
	
	private void setData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// A 1080-pixel-wide screen gives 540, so the underline is 540 by 4 pixels and covers
		// exactly one tab.
		position_one = screenW / 2;

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(position_one, 4);
		downlaod_select_line.setLayoutParams(p);

		ArrayList<Fragment> list = new ArrayList<Fragment>();
		downloadingFrag = new DownloadingFrag();
		downloadedFrag = new DownloadedFrag();
		// Keeps the finished count label in step with adds and removals made while the activity is
		// open.
		downloadedFrag.setListener(new DownloadedFrag.NumChangeListener() {
			@Override
			public void changeNum(int num) {
				downloaded_num.setText(num+"");
			}
		});
		list.add(downloadingFrag);
		list.add(downloadedFrag);

		NavigationAdapter adapter = new NavigationAdapter(
				getSupportFragmentManager(), list);
		download_content.setAdapter(adapter);
		download_content.setCurrentItem(0);
		// getSize returns 0 while the fragment's list is still null, before its view has been
		// created.
		downloading_num.setText(downloadingFrag.getSize() + "");
		// The finished count comes from the database, so it is available before DownloadedFrag
		// loads its own list.
		downloaded_num.setText(dbHelper.getNum("1") + "");
	}

	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		downloading_tab = (LinearLayout) findViewById(R.id.downloading_tab);
		downloading_text = (TextView) findViewById(R.id.downloading_text);
		downloading_num = (TextView) findViewById(R.id.downloading_num);
		downloaded_tab = (LinearLayout) findViewById(R.id.downloaded_tab);
		downloaded_text = (TextView) findViewById(R.id.downloaded_text);
		downloaded_num = (TextView) findViewById(R.id.downloaded_num);
		downlaod_select_line = (ImageView) findViewById(R.id.downlaod_select_line);
		download_content = (ViewPager) findViewById(R.id.download_content);

		title.setText(getString(R.string.manager_download));

		downloading_tab.setOnClickListener(new NavigationListener(0));
		downloaded_tab.setOnClickListener(new NavigationListener(1));
		download_content.setOnPageChangeListener(new NavigationChangeListener());

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Each tab holds its page index and moves the pager there on click, which then fires
	 * onPageSelected.
	 */
	public class NavigationListener implements View.OnClickListener {
		private int index = 0;

		public NavigationListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			download_content.setCurrentItem(index);
		}
	}

	public class NavigationChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			// Each tab hides its own count and refreshes the other tab's count from that
			// fragment's list.
			case 0:
				// Moving from x = position_one back to 0 places the underline under the first tab;
				// setFillAfter keeps it there after the 300 ms run.
				animation = new TranslateAnimation(position_one, 0, 0, 0);
				downloading_text.setTextColor(getResources().getColor(
						R.color.blue));
				downloaded_text.setTextColor(getResources().getColor(
						R.color.black));
				downloading_num.setVisibility(View.GONE);
				downloaded_num.setVisibility(View.VISIBLE);
				downloaded_num.setText(downloadedFrag.getSize() + "");
				break;
			case 1:
				animation = new TranslateAnimation(0, position_one, 0, 0);
				downloading_text.setTextColor(getResources().getColor(
						R.color.black));
				downloaded_text.setTextColor(getResources().getColor(
						R.color.blue));
				downloading_num.setVisibility(View.VISIBLE);
				downloaded_num.setVisibility(View.GONE);
				downloading_num.setText(downloadingFrag.getSize() + "");
				break;
			}
			currentIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			downlaod_select_line.startAnimation(animation);
		}
	}
	
	BroadcastReceiver downStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Constant.Action.ACTION_SENDPROGRESS)){
				Bundle bundle = intent.getExtras();
				String apkId = bundle.getString("apk_id");
				int pro = bundle.getInt("progress", 0);
				int total = bundle.getInt("total", 0);
				downloadingFrag.changeProgress(apkId, pro, total);
				// Progress 100 of total 100 counts as done, so the id is added to the finished
				// list; 0 of 0 is not treated as done.
				if(total  == pro && pro != 0){
					downloadedFrag.add(apkId);
				}
			}else if(intent.getAction().equals(Constant.Action.ACTION_DOWNLOAD)){
				Bundle bundle = intent.getExtras();
				DownTask task = (DownTask)bundle.getSerializable("task");
				downloadingFrag.add(task.getId());
			}else if(intent.getAction().equals(Constant.Action.ACTION_CANCELDOWNLOAD)){
				String id = intent.getStringExtra("apkid");
				downloadingFrag.changeProgress(id, 0, 0);
			}

		}
	};
	
	BroadcastReceiver installAndUninstallReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.intent.action.PACKAGE_ADDED")) {
				String packageName = intent.getDataString();
				// strip the "package:" prefix
				packageName = packageName.substring(8);
				// Packages with no stored record are ignored.
				ApkBean bean = dbHelper.queryByPackageName(packageName);
				if(bean != null)
					downloadedFrag.changeState(bean.getId());
			} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
				String packageName = intent.getDataString();
				// "package:" is 8 characters, so "package:com.example.app" becomes
				// "com.example.app", as in the branch above.
				packageName = packageName.substring(8);
				ApkBean bean = dbHelper.queryByPackageName(packageName);
				if(bean != null)
					downloadedFrag.remove(bean.getId());
			}
			
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering matches the registrations made in onCreate; a receiver left registered
		// would keep a reference to the destroyed activity.
		unregisterReceiver(downStateReceiver);
		unregisterReceiver(installAndUninstallReceiver);
		dbHelper.close();
	}
}
