/*
 * Shows a scratch card whose prize is fetched from the server the first time the RubberView is
 * touched. The POST runs on the shared task manager with the stored user's id. Its parsed reply
 * reaches the main-thread handler as message 1 and becomes the text under the scratch layer.
 * Messages 101, 102 and 100 report connection failure, no network and a 60-second timeout, and a
 * link opens a web page in ShowWebActivity.
 */
package com.renrorio.tqw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.RubberView;

import java.util.HashMap;
import java.util.Map;

/**
 * 刮奖页面
 * 
 */
public class GuajiangActivity extends StsActivity implements View.OnClickListener {

	private LinearLayout back_btn;
	private TextView title, guajiang_open_weibo;
	private RubberView guajiang_rubberview;
	private ScrollView guajiang_sv;

	private Intent intent;
	/**
	 * Filled from the "type" extra that start() puts on the intent.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guajiang);

		initBefore();

		getResources().getDisplayMetrics();

		initView();
	}

	private void initBefore() {
		intent = getIntent();
		type = intent.getStringExtra("type");
	}

	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		guajiang_sv = (ScrollView) findViewById(R.id.guajiang_sv);
		guajiang_rubberview = (RubberView) findViewById(R.id.guajiang_rubberview);
		guajiang_open_weibo = (TextView) findViewById(R.id.guajiang_open_weibo);

		// Only the first touch triggers the request, so the prize is requested as scratching
		// begins.
		guajiang_rubberview.addFirstTouchListener(new RubberView.FirstTouchListener() {

			@Override
			public void touch() {
				getData();
			}
		});

		// While a finger is down or moving, the ScrollView is told not to intercept, so scratch
		// strokes are not turned into scrolling; lifting the finger hands scrolling back.
		guajiang_rubberview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					guajiang_sv.requestDisallowInterceptTouchEvent(false);
				} else {
					guajiang_sv.requestDisallowInterceptTouchEvent(true);
				}
				// Returning false lets the RubberView still receive and handle the event itself.
				return false;
			}
		});

		guajiang_open_weibo.setText(Html
				.fromHtml("<u>http://weibo.example/sampleshop</u>"));
		back_btn.setOnClickListener(this);
		guajiang_open_weibo.setOnClickListener(this);
	}

	/**
	 * 刮奖操作
	 */
	private void getData() {

		if (NetworkUtil.isNetworkConnected(this)) {

			// Timeout message, cancelled in cases 1 and 101; this screen shows no progress dialog.
			handler.sendEmptyMessageDelayed(100, 60 * 1000);

			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// Uses the user id stored in shared preferences.
					params.put("uid", SharedPerferenceUtil
							.getUserInfo(GuajiangActivity.this).getId());
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.url_guajiang)), params);

					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "guajiang:" + result);
						String str = JSONParser.getGuajiangResult(result);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = str;
						handler.sendMessage(msg);
					} else
						handler.sendEmptyMessage(101);
				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.removeMessages(100);
				String str = (String) msg.obj;
				// A null result or the literal "null" leaves the card unchanged. A reply
				// mentioning the attempt count is replaced by a thank-you text instead of being
				// shown.
				if (str != null && !"null".equals(str)) {
					if (str.contains("次数"))
						guajiang_rubberview.setText("谢谢参与");
					else
						guajiang_rubberview.setText(str);
				}

				break;

			case 101:
				handler.removeMessages(100);
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_btn:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.guajiang_open_weibo: {
			Intent intent = new Intent(this, ShowWebActivity.class);
			intent.putExtra("url", "http://weibo.example/sampleshop");
			startActivity(intent);
			break;
		}
		}

	}

	/**
	 * Launches this screen with the given type as the "type" extra that initBefore reads.
	 */
	public static void start(Context context, String type) {
		Intent intent = new Intent(context, GuajiangActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}
}
