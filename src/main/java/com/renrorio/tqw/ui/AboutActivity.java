/*
 * Shows the app's about screen: the installed version, an introduction and contact details fetched
 * from the server, and an update row when the server reports a newer version. onCreate fills the
 * views, then queues two network tasks on manager. Each task stores its parsed bean in a field and
 * posts a message code to handler, which updates the views on the main thread. Tapping the update
 * row opens an UpdateDialog that starts the download. A receiver registered in onCreate and
 * removed in onDestroy feeds download progress into that dialog.
 */
package com.renrorio.tqw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.AboutBean;
import com.renrorio.tqw.bean.VersionBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.UpdateUtil;
import com.renrorio.tqw.view.UpdateDialog;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends StsActivity implements
		View.OnClickListener {
	
	private LinearLayout page_back_btn;
	private TextView page_title, about_version_tv, about_version_update;
	private RelativeLayout about_version_layout, about_introduce_layout;
	private ImageView about_introduce_show;
	private TextView about_introduce_tv;
	private LinearLayout about_web_layout, about_tel_layout, about_hottel_layout, about_address_layout;
	private TextView about_web, about_tel, about_hottel, about_address;
	
	/**
	 * Set in initView before either request is queued, and compared against the server version in
	 * case 2.
	 */
	private String curVersion;
	/**
	 * Written by the about-us task before it sends message 1; read by the handler and by the
	 * contact click cases.
	 */
	private AboutBean bean;
	private VersionBean versionBean;
	private UpdateDialog dialog;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		getInfo();
		getVersions();
		
		CountUtil.count(AboutActivity.this, "关于", 0, null);//统计
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.Action.ACTION_UPDATE_PROGRESS);
		registerReceiver(myReceiver, filter);
	}
	
	private void initView() {
		page_back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		page_title = (TextView) findViewById(R.id.page_title);
		about_version_tv = (TextView) findViewById(R.id.about_version_tv);
		about_version_layout = (RelativeLayout) findViewById(R.id.about_version_layout);
		about_version_update = (TextView) findViewById(R.id.about_version_update);
		about_introduce_layout = (RelativeLayout) findViewById(R.id.about_introduce_layout);
		about_introduce_show = (ImageView) findViewById(R.id.about_introduce_show);
		about_introduce_tv = (TextView) findViewById(R.id.about_introduce_tv);
		about_web_layout = (LinearLayout) findViewById(R.id.about_web_layout);
		about_web = (TextView) findViewById(R.id.about_web);
		about_tel_layout = (LinearLayout) findViewById(R.id.about_tel_layout);
		about_tel = (TextView) findViewById(R.id.about_tel);
		about_hottel_layout = (LinearLayout) findViewById(R.id.about_hottel_layout);
		about_hottel = (TextView) findViewById(R.id.about_hottel);
		about_address_layout = (LinearLayout) findViewById(R.id.about_address_layout);
		about_address = (TextView) findViewById(R.id.about_address);
		
		page_title.setText("关于淘企");
		page_back_btn.setOnClickListener(this);
		about_introduce_layout.setOnClickListener(this);
		about_version_update.setOnClickListener(this);
		about_web.setOnClickListener(this);
		about_tel.setOnClickListener(this);
		about_hottel.setOnClickListener(this);
		
		// This must run before getVersions is called, because case 2 compares the server version
		// against curVersion.
		curVersion = ApkUtil.getClientVersion(this);
		about_version_tv.setText(getString(R.string.app_name) + curVersion + "版");
	}
	
	private void getInfo() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// Message 100 fires after 60 seconds as a timeout toast unless case 1 removes it
			// first.
			handler.sendEmptyMessageDelayed(100, 1000 * 60);
			manager.addTask(new Runnable() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(getString(R.string.url_about_us)), params);
					// An empty reply is reported as code 101. A non-empty reply is parsed into
					// bean before message 1 is sent, so the handler finds the field filled.
					if(!TextUtils.isEmpty(result)) {
						Log.i("Tag", "about=" + result);
						bean = JSONParser.getAboutInfo(result);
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
	 * Handles the codes posted by both tasks and the timeout. It is created on the main thread, so
	 * its view changes run there. Every code, including the version result, ends by closing the
	 * progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.removeMessages(100);
				about_introduce_tv.setText(Html.fromHtml(bean.getIntro()));
				// Each contact row is made visible only when its value is non-empty. Web and phone
				// values are wrapped in u tags so they render underlined, like links.
				if(!TextUtils.isEmpty(bean.getWeb())) {
					about_web_layout.setVisibility(View.VISIBLE);
					about_web.setText(Html.fromHtml("<u>" + bean.getWeb() + "</u>"));
				}
				if(!TextUtils.isEmpty(bean.getTel())) {
					about_tel_layout.setVisibility(View.VISIBLE);
					about_tel.setText(Html.fromHtml("<u>" + bean.getTel() + "</u>"));
				}
				if(!TextUtils.isEmpty(bean.getHottel())) {
					about_hottel_layout.setVisibility(View.VISIBLE);
					about_hottel.setText(Html.fromHtml("<u>" + bean.getHottel() + "</u>"));
				}
				if(!TextUtils.isEmpty(bean.getAddress())) {
					about_address_layout.setVisibility(View.VISIBLE);
					about_address.setText(bean.getAddress());
				}
				break;
			case 2:
				// The update row is set and shown only for a non-empty server version that
				// compares greater than curVersion; otherwise it is left unchanged.
				if(versionBean != null && !TextUtils.isEmpty(versionBean.getVersion())) {
					// Versions are compared part by part as numbers, so "1.10" is newer than "1.9".
					if(UpdateUtil.compareVersion(curVersion, versionBean.getVersion()) < 0) {
						about_version_update.setText("点击更新到" + versionBean.getVersion() + "版本");
						about_version_layout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				showToast(getString(R.string.connect_fail));
				break;
			}
			stopProgressDialog();
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.page_back_btn:
			finish();
			break;
		case R.id.about_version_update:
			showDialog();
			break;
		case R.id.about_web:
			Intent intent = new Intent(AboutActivity.this, ShowWebActivity.class);
			intent.putExtra("url", bean.getWeb());
			startActivity(intent);
			break;
		case R.id.about_tel:
			// ACTION_DIAL opens the dialer with the number filled in; no call is placed until the
			// user places it.
			Intent intent2 = new Intent();
			intent2.setAction(Intent.ACTION_DIAL);    
			intent2.setData(Uri.parse("tel:" + bean.getTel()));
			startActivity(intent2);
			break;
		case R.id.about_hottel:
			Intent intent3 = new Intent();
			intent3.setAction(Intent.ACTION_DIAL);    
			intent3.setData(Uri.parse("tel:" + bean.getHottel()));
			startActivity(intent3);
			break;
		}
	}
	
	/**
	 * Asks the update endpoint about apk_type 1, with no progress dialog or timeout. An empty
	 * reply sends no message, so the update row is left as it is.
	 */
	private void getVersions() {
		if (NetworkUtil.isNetworkConnected(AboutActivity.this)) {
			manager.addTask(new Runnable() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("apk_type", "1");
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(getString(R.string.url_update)), params);
					if(!TextUtils.isEmpty(result)) {
						versionBean = JSONParser.getTQWVersion(result);
						handler.sendEmptyMessage(2);
					}
				}
			});
		}
	}
	
	private UpdateUtil updateUtil;
	public void showDialog() {
		if (dialog != null && UpdateUtil.isDowning()) { // the running download's dialog again, not a second download
			dialog.show();
			return;
		}
		// Otherwise a new UpdateUtil and dialog are built, and the fields point at the latest
		// ones. The progress receiver updates only the current dialog.
		updateUtil = new UpdateUtil(this, versionBean.getDownPath(), versionBean.getSize());
		dialog = new UpdateDialog(this, versionBean);
		// Used once the download has started. Cancel stops the download and closes the dialog;
		// confirm only closes it and leaves the download running.
		final UpdateDialog.CustomClickListener afterChange = new UpdateDialog.CustomClickListener() {
			@Override
			public void cancel() {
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
			public void confirm() {
		    	// Confirming starts the download, stores the update state as true and sets the
		    	// stored version time to 604800000 ms (seven days) before now. It then switches
		    	// the dialog to its in-progress form and installs afterChange, so later taps act
		    	// on the running download.
		    	updateUtil.downApk();
				SharedPerferenceUtil.saveUpdateState(AboutActivity.this, true);
				SharedPerferenceUtil.setVersionTime(AboutActivity.this, System.currentTimeMillis() - 604800000L);
				dialog.changeValue();
				dialog.setClickListener(afterChange);
			}
			
			@Override
			public void cancel() {
				// Declining stores the current time and an update state of false before closing
				// the dialog.
				SharedPerferenceUtil.setVersionTime(AboutActivity.this, System.currentTimeMillis());
				SharedPerferenceUtil.saveUpdateState(AboutActivity.this, false);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Forwards progress and total from each broadcast to the latest dialog. The dialog closes when
	 * progress equals a non-zero total, so a broadcast of 0 out of 0 does not close it.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Bundle bundle = arg1.getExtras();
			int curProgress = bundle.getInt("progress");
			int max = bundle.getInt("total");
			if(dialog != null) {
				dialog.setCurProgress(curProgress, max);
				if(curProgress == max && max != 0) {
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
}
