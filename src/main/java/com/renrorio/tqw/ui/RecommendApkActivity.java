/*
 * Shows a list of recommended apps under a header of rotating ad banners, and keeps each row's
 * download or install state current. onCreate starts two background POST requests whose workers
 * store the parsed lists in fields and then signal one Handler, which builds the ad pager, its
 * dots and the list adapter on the main thread. While the screen is resumed a scheduler advances
 * the banner every four seconds through the same Handler. Two broadcast receivers, registered in
 * onCreate and released in onDestroy, push download progress and package install or removal into
 * the list adapter.
 */
package com.renrorio.tqw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.ApkItemAdapter;
import com.renrorio.tqw.adpter.MypageAdapter;
import com.renrorio.tqw.bean.AdBean;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.view.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RecommendApkActivity extends StsActivity {
	private LinearLayout back_btn;
	private TextView title;
	private LayoutInflater mInflater;
	private ListView lv;
	/** 广告加载次数 */
	private int count = 0;
	private List<AdBean> adsList;
	private List<ApkBean> apkList;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/** 广告页面 */
	private MyViewPager ads;
	/**
	 * One dot per ad, built by setPoint; stays null until ads arrive.
	 */
	private ImageView[] pointViews;
	private ViewGroup points;
	private View header;
	/** 广告列表 */
	private List<View> viewList;
	/**
	 * Index of the banner page shown, shared by the page-change listener and ScrollTask, both
	 * running on the main thread.
	 */
	private int currentItem;
	private ScheduledExecutorService scheduledExecutorService;
	private ApkItemAdapter adapter;
	/** 数据库操作 */
	private DBOperate dbHelper;
	private FrameLayout recommend_apk_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_recommend_apk);
		dbHelper = DBOperate.instance(this);
		this.initView();
		// 获取广告列表
		this.getAds();
		// 获取推荐应用列表
		this.getApkList();
		// 用来统计推荐应用使用情况
		CountUtil.count(RecommendApkActivity.this, "推荐应用", 0, null);
		this.registerReceiver();
	}

	/**
	 * 注册监听服务
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.Action.ACTION_SENDPROGRESS);
		filter.addAction(Constant.Action.ACTION_CANCELDOWNLOAD);
		registerReceiver(downProgressReceiver, filter);

		// 监听应用的安装和卸载
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("android.intent.action.PACKAGE_ADDED");
		filter1.addAction("android.intent.action.PACKAGE_REMOVED");
		filter1.addDataScheme("package");
		registerReceiver(installAndUninstallReceiver, filter1);
	}

	private void initView() {
		if (mInflater == null)
			mInflater = (LayoutInflater) RecommendApkActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		// 定义listview头
		header = mInflater.inflate(R.layout.recommend_apk_header, null);
		// 广告
		recommend_apk_layout = (FrameLayout) header.findViewById(R.id.recommend_apk_layout);
		ads = (MyViewPager) header.findViewById(R.id.recommend_apk_ads);
		points = (ViewGroup) header.findViewById(R.id.recommend_apk_points);

		lv = (ListView) findViewById(R.id.recomend_apk_lv);
		// 添加listview头
		lv.addHeaderView(header);
		title.setText(this.getString(R.string.home_recommend_hint));

		imageLoader = ImageLoader.getInstance();
		// The loading_ad image stands in while a banner loads, when its path is empty and when
		// loading fails; loaded images are kept in memory.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading().showStubImage(R.drawable.loading_ad)
				.showImageForEmptyUri(R.drawable.loading_ad).showImageOnFail(R.drawable.loading_ad)
				.cacheInMemory(true).build();
		this.back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RecommendApkActivity.this.finish();
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is the header view, so list rows start at 1: a tap on position 3
				// opens apkList.get(2).
				if (arg2 >= 1) {
					Intent intent = new Intent(RecommendApkActivity.this, ApkInfoActivity.class);
					intent.putExtra("apkId", apkList.get(arg2 - 1).getId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 获取广告列表
	 */
	private void getAds() {
		if (NetworkUtil.isNetworkConnected(RecommendApkActivity.this)) {
			this.startProgressDialog();
			// Posts code 100 after 60 seconds as a timeout toast; handling code 1 or 2 removes
			// every pending 100.
			handler.sendEmptyMessageDelayed(100, 1000 * 60);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "2");
					params.put("OS", "1");
					// Runs on the manager's worker thread; the response is parsed there and only a
					// code is sent, so the handler reads adsList after it has been assigned.
					String result = MyHttpUtil.doPost(RecommendApkActivity.this.getString(R.string.ip).concat(
							RecommendApkActivity.this.getString(R.string.url_ads)), params);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "ads:" + result);
						adsList = JSONParser.getAds(result);
						handler.sendEmptyMessage(1);
					} else {
						// A null or empty response body is reported as code 101.
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * Same request pattern as getAds, against the app-list URL; the parsed list goes to apkList
	 * and is signalled with code 2.
	 */
	private void getApkList() {
		if (NetworkUtil.isNetworkConnected(RecommendApkActivity.this)) {
			this.startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 1000 * 60);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// 推荐应用 type = 4, apk_type = 1
					params.put("type", "4");
					params.put("apk_type", "1");
					String result = MyHttpUtil.doPost(RecommendApkActivity.this.getString(R.string.ip).concat(
							RecommendApkActivity.this.getString(R.string.url_apk_list)), params);
					if (!TextUtils.isEmpty(result)) {
						apkList = JSONParser.getApkList(RecommendApkActivity.this, result);
						handler.sendEmptyMessage(2);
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
	 * Runs on the main thread; codes are 1 ads ready, 2 app list ready, 10 banner tick, 100
	 * timeout, 101 empty reply, 102 no network. stopProgressDialog runs after every code,
	 * including each banner tick.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				count++;
				handler.removeMessages(100);
				if (adsList != null && adsList.size() > 0) {
					header.setVisibility(View.VISIBLE);
					initViewPager();
					setPoint();
					// With a single ad the lone dot tells nothing, so the dot row is hidden.
					if (adsList.size() == 1) {
						points.setVisibility(View.GONE);
					}
				} else {
					// No ads hides only the banner frame; the header view itself stays in the
					// list.
					recommend_apk_layout.setVisibility(View.GONE);
				}
				break;
			case 2:
				handler.removeMessages(100);
				if (apkList != null && apkList.size() != 0) {
					adapter = new ApkItemAdapter(RecommendApkActivity.this, apkList);
					lv.setAdapter(adapter);
				} else {
					// A null or empty list shows no rows.
					lv.setAdapter(null);
				}
				break;
			case 10:
				// Sent by ScrollTask, which the scheduler posts to the UI thread at each tick.
				ads.setCurrentItem(currentItem);
				break;
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			}
			stopProgressDialog();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A new executor is made on each resume because onPause shuts the previous one down, and a
		// shut-down executor takes no more tasks.
		this.showPictByTurns();
		// Reconciles row states with the downloads actually running: a row marked "2" or "4" whose
		// id is no longer downloading becomes "3", and any row whose id is downloading becomes
		// "4", whatever its state was.
		if (apkList != null) {
			for (int i = 0; i < apkList.size(); i++) {
				String state = apkList.get(i).getState();
				/** 状态为4或2但已不在下载的，改为3 */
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

	private void initViewPager() {
		viewList = new ArrayList<View>();
		for (int i = 0; i < adsList.size(); i++) {
			// One full-size, center-cropped ImageView per ad, in list order, so page i matches
			// adsList.get(i) and pointViews[i].
			ImageView view = new ImageView(this);
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(layout);
			final AdBean bean = adsList.get(i);
			// 广告点击跳转
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CountUtil
							.count(RecommendApkActivity.this, "推荐应用", 3, bean.getId());
					Intent intent = new Intent();
					// Type 1 opens the ad's link in ShowWebActivity and type 2 opens the linked
					// app's detail page; any other type records the click but starts nothing.
					switch (bean.getType()) {
					case 1:
						intent.setClass(RecommendApkActivity.this, ShowWebActivity.class);
						intent.putExtra("url", bean.getLinkPath());
						RecommendApkActivity.this.startActivity(intent);
						break;
					case 2:
						intent.setClass(RecommendApkActivity.this, ApkInfoActivity.class);
						intent.putExtra("apkId", bean.getApkId());
						RecommendApkActivity.this.startActivity(intent);
						break;
					}
				}

			});
			// 加载广告图片
			if (!TextUtils.isEmpty(bean.getPath())) {
				imageLoader.displayImage(bean.getPath(), view, options);
			}
			viewList.add(view);
		}
		MypageAdapter adapter = new MypageAdapter(viewList);
		ads.setAdapter(adapter);
		ads.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Every pass sets the selected dot to dot and the others to dot1, so only the
				// selected one ends highlighted.
				for (int i = 0; i < pointViews.length; i++) {
					pointViews[arg0].setImageResource(R.drawable.dot);
					if (arg0 != i) {
						pointViews[i].setImageResource(R.drawable.dot1);
					}
				}
				// Storing the page makes ScrollTask's next step follow on from a page the user
				// swiped to.
				currentItem = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	private void setPoint() {
		// 如果有广告，就添加指示点
		pointViews = new ImageView[adsList.size()];
		for (int i = 0; i < adsList.size(); i++) {
			ImageView point = new ImageView(this);
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			point.setLayoutParams(layout);
			point.setPadding(0, 0, 8, 0);
			pointViews[i] = point;
			if (i == 0) {
				pointViews[i].setImageResource(R.drawable.dot);
			} else {
				pointViews[i].setImageResource(R.drawable.dot1);
			}
			points.addView(pointViews[i]);
		}
	}

	/**
	 * Highlights the dot for currentItem, then advances currentItem and asks the handler, with
	 * code 10, to show that page. It wraps at the end: with three ads, currentItem 2 fails 2 > 2
	 * and resets to 0.
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			// No dots until the ads have arrived, and none when there are no ads.
			if (pointViews == null) {
				return;
			}
			synchronized (ads) {
				for (int i = 0; i < pointViews.length; i++) {
					pointViews[currentItem].setImageResource(R.drawable.dot);
					if (currentItem != i) {
						pointViews[i].setImageResource(R.drawable.dot1);
					}
				}
				if (pointViews.length - 1 > currentItem) {
					currentItem++;
				} else {
					currentItem = 0;
				}
				handler.sendEmptyMessage(10);
			}
		}
	}

	public void showPictByTurns() {
		// 执行定时循环，开始显示图片，每隔4秒切换一张
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first tick fires 1 second after start, then every 4 seconds.
		// Each tick runs ScrollTask on the UI thread, which owns the dots and currentItem.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			public void run() {
				handler.post(new ScrollTask());
			}
		}, 1, 4, TimeUnit.SECONDS);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the rotation while the screen is hidden; onResume starts a new one.
		scheduledExecutorService.shutdown();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver was registered once in onCreate, so each is unregistered once here, before
		// the database the package receiver queries is closed.
		unregisterReceiver(downProgressReceiver);
		unregisterReceiver(installAndUninstallReceiver);
		dbHelper.close();
	}

	BroadcastReceiver downProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// No rows to update until the list is shown.
			if (adapter == null) {
				return;
			}
			// Progress broadcasts carry apk_id, progress and total, with missing numbers read as
			// 0; a cancel carries the id under apkid and resets that row to 0 of 0.
			if (intent.getAction().equals(Constant.Action.ACTION_SENDPROGRESS)) {
				Bundle bundle = intent.getExtras();
				String apkId = bundle.getString("apk_id");
				int pro = bundle.getInt("progress", 0);
				int total = bundle.getInt("total", 0);
				adapter.ChangeProgressShowData(apkId, pro, total);
			} else if (intent.getAction().equals(Constant.Action.ACTION_CANCELDOWNLOAD)) {
				String id = intent.getStringExtra("apkid");
				adapter.ChangeProgressShowData(id, 0, 0);
			}
		}
	};

	BroadcastReceiver installAndUninstallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// No rows to update until the list is shown.
			if (adapter == null) {
				return;
			}
			String action = intent.getAction();
			if (action.equals("android.intent.action.PACKAGE_ADDED")) {
				// The data string has the form package:<name>; dropping its first 8 characters
				// leaves the package name.
				String packageName = intent.getDataString().substring(8);
				// The local database maps the package name back to an app id; packages it does not
				// know are ignored.
				ApkBean bean = dbHelper.queryByPackageName(packageName);
				if (bean != null) {
					// Every row with that id is marked "1" and the list redrawn; the removal
					// branch below marks matching rows "-1" and also skips a record with an empty
					// id.
					for (int i = 0; i < apkList.size(); i++) {
						if (bean.getId().equals(apkList.get(i).getId())) {
							apkList.get(i).setState("1");
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
				String packageName = intent.getDataString().substring(8);
				ApkBean bean = dbHelper.queryByPackageName(packageName);
				if (bean != null && !TextUtils.isEmpty((bean.getId()))) {
					for (int i = 0; i < apkList.size(); i++) {
						if (bean.getId().equals(apkList.get(i).getId())) {
							apkList.get(i).setState("-1");
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	};
}
