/*
 * A splash screen that starts a location request and, when no user id is stored and the network is
 * up, fetches a virtual id on a pool thread. After 2500 ms it starts MainActivity from a Timer
 * thread and closes itself. The location listener saves the first fix to preferences and stops the
 * client, and onDestroy stops it too if the screen closes first. JPush is told of each resume and
 * pause.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.Location;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends StsActivity {

	private LocationClient mLocationClient;
	private MyLocationListener mMylocationListener;
	private final static String tempCoor = "gcj02";
	private final static LocationMode tempMode = LocationMode.Hight_Accuracy;
	private final static int span = 60000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		// Location starts before the id request, so both run alongside the launch timer.
		initLocation();
		if (TextUtils.isEmpty(SharedPerferenceUtil.getUserInfo(this).getId())) {
			// Same virtual-id fetch as the guide screen: the response is parsed and stored
			// whatever it contains.
			if (NetworkUtil.isNetworkConnected(this)) {
				manager.addTask(new Runnable() {

					@Override
					public void run() {
						String url = getString(R.string.ip)
								.concat(getString(R.string.url_get_virtural_id));
						String result = MyHttpUtil.doPost(url, null);
						String id = JSONParser.getVirturalId(result);
						SharedPerferenceUtil.setVirtualId(LoadingActivity.this,
								id);
					}
				});
			}
		}

		// The Timer is local, so nothing can cancel it: MainActivity starts after 2500 ms whether
		// or not the id request or location fix has finished.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(LoadingActivity.this, MainActivity.class);
				startActivity(intent);
				LoadingActivity.this.finish();
			}
		};
		timer.schedule(task, 2500);

	}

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
		mLocationClient.start();
	}

	private class MyLocationListener implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {
			Location loc = new Location();
			// Coordinates are stored as text via concatenation with "".
			loc.setLatitude(location.getLatitude() + "");
			loc.setLongitude(location.getLongitude() + "");
			loc.setCityName(location.getCity());
			Log.i("Tag", "latitude=" + location.getLatitude());
			Log.i("Tag", "longitude=" + location.getLongitude());
			Log.i("Tag", "city=" + location.getCity());
			SharedPerferenceUtil.setLocation(LoadingActivity.this, loc);
			// 关闭定位
			if (mLocationClient != null && mLocationClient.isStarted()) {
				mLocationClient.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers the screen closing before any fix arrives; stop is called without checking
		// isStarted.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	@Override
	protected void onResume() {
		// JPush is notified before the superclass resume and again in the matching onPause.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}

}
