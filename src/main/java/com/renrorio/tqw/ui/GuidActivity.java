/*
 * A splash screen that shows a one-page guide pager, fetches a virtual id when no user id is
 * stored, and saves one location fix to preferences. Because the pager holds a single fragment,
 * jump() runs right away and schedules MainActivity to start after 4000 ms. The fragment's button
 * calls the CanceJumpLister here, which cancels that timer so the user stays on the guide.
 * Page-scroll callbacks can also schedule a jump when the pager settles on position 2, or cancel
 * it when scrolling back to 1.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.NavigationAdapter;
import com.renrorio.tqw.bean.Location;
import com.renrorio.tqw.ui.GuideThreeFrag.CanceJumpLister;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GuidActivity extends FragmentActivity {
	private int prePos;
	private boolean isJump = false;
	private ViewPager ad_viewpager;
	private ArrayList<Fragment> list;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ads);
		// manager is assigned before the background task below is queued; the field itself is
		// declared further down the class.
		manager = ThreadPoolManager.getInstance();
		// The virtual id is requested only when the stored user id is empty and the network is up.
		// The request runs on a pool thread, and whatever JSONParser returns is written to
		// preferences.
		if (TextUtils.isEmpty(SharedPerferenceUtil.getUserInfo(this).getId())) {
			if (NetworkUtil.isNetworkConnected(this)) {
				manager.addTask(new Runnable() {

					@Override
					public void run() {
						String url = getString(R.string.ip)
								.concat(getString(R.string.url_get_virtural_id));
						String result = MyHttpUtil.doPost(url, null);
						String id = JSONParser.getVirturalId(result);
						SharedPerferenceUtil.setVirtualId(GuidActivity.this,
								id);
					}
				});
			}
		}
		this.initView();
		initLocation();
	}

	private void initView() {
		ad_viewpager = (ViewPager) findViewById(R.id.ad_viewpager);
		initviewpage();
	}

	private void initviewpage() {

		list = new ArrayList<Fragment>();
		GuideThreeFrag fragThree = new GuideThreeFrag();
		fragThree.setListener(listener);
		list.add(fragThree);
		NavigationAdapter vpAdapter = new NavigationAdapter(
				getSupportFragmentManager(), list);
		ad_viewpager.setAdapter(vpAdapter);
		ad_viewpager.setCurrentItem(0);

		// With one fragment the 4000 ms timer starts at once, with no swipe needed.
		if (list.size() == 1) {
			jump();
		}

		ad_viewpager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				Log.i("Tag", "onPageSelected------arg0==" + arg0);

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				Log.i("Tag", "arg0==" + arg0 + "   arg1==" + arg1
						+ "   arg2==" + arg2);
				// arg0 is the first visible position and arg2 its pixel offset, so offset 0 at
				// position 2 means the page has settled there. isJump keeps a second timer from
				// being scheduled while one is pending.
				if (arg0 == 2 && arg2 == 0 && isJump == false) {
					prePos = 2;
					isJump = true;
					jump();
				} else {
					if (timer != null) {
						// Scrolling back to 1 after a jump was armed from 2 cancels the timer and
						// clears isJump, so settling on 2 again reschedules it.
						if (arg0 == 1 && prePos == 2) {
							isJump = false;
							timer.cancel();
						}
					}
				}

			}

			public void onPageScrollStateChanged(int arg0) {
				Log.i("Tag", "onPageScrollStateChanged------arg0==" + arg0);

			}
		});

	}

	/**
	 * Each call builds a new Timer and overwrites the field, so cancelJump and the scroll handler
	 * reach only the most recently scheduled one.
	 */
	private void jump() {
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(GuidActivity.this, MainActivity.class);
				startActivity(intent);
				GuidActivity.this.finish();
			}
		};
		timer.schedule(task, 4000);
	}

	/**
	 * Passed to GuideThreeFrag. The null check covers a click made before any timer exists.
	 */
	private CanceJumpLister listener = new GuideThreeFrag.CanceJumpLister() {

		public void cancelJump() {
			if (timer != null) {
				timer.cancel();
			}
		}
	};

	private LocationClient mLocationClient;
	private MyLocationListener mMylocationListener;
	private final static String tempCoor = "gcj02";
	private final static LocationMode tempMode = LocationMode.Hight_Accuracy;
	private final static int span = 60000;
	private ThreadPoolManager manager;

	private void initLocation() {
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mMylocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMylocationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempCoor);// 设置坐标类型为gcj02
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为60000ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		// Requests repeat every span (60000 ms), but the listener stops the client after the first
		// result.
		mLocationClient.start();
	}

	private class MyLocationListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			Location loc = new Location();
			// Coordinates are stored as text by concatenating with "", e.g. 39.9 becomes "39.9".
			loc.setLatitude(location.getLatitude() + "");
			loc.setLongitude(location.getLongitude() + "");
			loc.setCityName(location.getCity());
			Log.i("Tag", "latitude=" + location.getLatitude());
			Log.i("Tag", "longitude=" + location.getLongitude());
			Log.i("Tag", "city=" + location.getCity());
			SharedPerferenceUtil.setLocation(GuidActivity.this, loc);
			// 关闭定位
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
	}
}
