/*
 * Runs a scratch card: the first touch on the RubberView sends a POST with the stored user id, and
 * the parsed reply is written onto the card. The network work is queued through manager and
 * reports back only through the handler, whose codes are 1 for a result, 100 for the 60-second
 * timeout, 101 for an empty reply and 102 for no network. A timeout message is queued before each
 * request and withdrawn when message 1 or 101 arrives. The card's touch listener stops the
 * enclosing ScrollView from taking over gestures while the user scratches.
 */
package com.renrorio.tqw.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class MonkeyCardActivity extends StsActivity implements View.OnClickListener{
	private LinearLayout back_btn;
	private TextView title;
	private ScrollView guajiang_sv;
	private RubberView guajiang_rubberview;
	private Intent intent;
	private String type;

	/**
	 * Created without a Looper argument while the activity is built, so it is bound to the main
	 * thread and handleMessage may touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				handler.removeMessages(100);
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			case 1:
				handler.removeMessages(100);
				// msg.obj is the text getData got from JSONParser.getGuajiangResult; a null or
				// empty value leaves the card unchanged.
				String result = (String) msg.obj;
				if (result != null && !result.equals("")) {
					// A text without a digit, such as "谢谢参与" or "次数已用完", is shown as it is;
					// any other result is taken to contain a point count.
					if (!result.matches(".*\\d.*")) {
						guajiang_rubberview.setText(result);
					} else {
						// Example: a result of "10积分" gives getNum 10, so the card shows
						// "10积分×2=20积分".
						guajiang_rubberview.setText(result
								+ "×2="+getNum(result)*2+"积分");
					}
				}
				break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monkeycard_activity);
		initBefore();
		getResources().getDisplayMetrics();
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		title.setText("金猴迎春，积分翻倍");
		guajiang_sv = (ScrollView) findViewById(R.id.guajiang_sv);
		guajiang_rubberview = (RubberView)findViewById(R.id.guajiang_rubberview);
		// getData is called only when RubberView invokes touch(), so no request goes out until the
		// user starts scratching.
		guajiang_rubberview.addFirstTouchListener(new RubberView.FirstTouchListener() {
			@Override
			public void touch() {
				getData();
			}
		});
		guajiang_rubberview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// While a finger is down or moving the ScrollView is told not to intercept, so
				// scratching does not scroll the page; on ACTION_UP interception is allowed again.
				// Returning false leaves the event to RubberView's own handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					guajiang_sv.requestDisallowInterceptTouchEvent(false);
				} else {
					guajiang_sv.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		back_btn.setOnClickListener(this);
	}

	/**
	 * Keeps only the digits 0 to 9 and parses them as one number, so digits in two places of the
	 * text, such as 1 and 5, join into 15; digits beyond int range make parseInt throw.
	 */
	private int getNum(String str) {
		Log.i("MSG", str);
		str = str.replaceAll("[^0-9]", "");
		return Integer.parseInt(str);
	}

	/**
	 * 初始化数据
	 */
	private void initBefore() {
		// Reads the "type" extra that start() puts in; it is null when the activity was launched
		// without it.
		intent = getIntent();
		type = intent.getStringExtra("type");
	}

	/**
	 * 刮中奖后积分结果
	 */
	private void getData() {
		if (NetworkUtil.isNetworkConnected(this)) {
			// Queued before the request so that, if no reply message cancels it within 60 seconds,
			// code 100 shows the timeout toast.
			handler.sendEmptyMessageDelayed(100, 60 * 1000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", SharedPerferenceUtil.getUserInfo(MonkeyCardActivity.this).getId());// 用户id
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.url_guajiang)), params);// 请求
					// A null or empty reply counts as a connection failure (101); anything else is
					// handed to the parser.
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "guajiang:" + result);
						String message = JSONParser.getGuajiangResult(result);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = message;
						handler.sendMessage(msg);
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
	 * 页面跳转
	 * 
	 * @param mCont
	 * @param type
	 */
	public static void start(Context mCont,String type) {
		// Stores the type under the "type" key that initBefore reads back.
		Intent intent = new Intent(mCont, MonkeyCardActivity.class);
		intent.putExtra("type", type);
		mCont.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_btn:
			// RESULT_OK is set before finish so a caller that started this page for a result
			// receives it.
			setResult(RESULT_OK);
			finish();
			break;
		}
		
	}
}
