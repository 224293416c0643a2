/*
 * Dialog-style screen that turns points into coins at 10 points per coin. A text watcher shows
 * floor(points / 10) as the user types. Submit posts the user id and coin × 10 points on a
 * background task. The main-thread handler reports the outcome, posts a refresh event and closes
 * the dialog on success. A 60-second timeout message is queued beside each request and removed
 * when a result or failure arrives.
 */
package com.renrorio.tqw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 积分兑换淘企币的弹出页面
 */
public class ExchangePop extends StsActivity{

	private RelativeLayout exchange_parent;
	private LinearLayout exchange_content;
	private EditText exchange_integration_et;// 积分输入框
	private TextView exchange_coin;// 换取到的淘企币
	private Button exchange_btn;// 提交按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_exchange);
		exchange_parent = (RelativeLayout) findViewById(R.id.exchange_parent);
		exchange_content = (LinearLayout) findViewById(R.id.exchange_content);
		exchange_integration_et = (EditText) findViewById(R.id.exchange_integration_et);
		exchange_coin = (TextView) findViewById(R.id.exchange_coin);
		exchange_btn = (Button) findViewById(R.id.exchange_btn);

		if (exchange_integration_et != null) {
			exchange_integration_et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					String result = exchange_integration_et.getText().toString()
							.trim();
					if (!TextUtils.isEmpty(result)) {
						double res = Double.parseDouble(result);
						// Example: "125" gives 12.5, floored to 12, shown as "12"; "9" gives 0,
						// shown as "0".
						double coin = Math.floor(res / 10);
						exchange_coin.setText("" + (int) coin);
					} else {
						exchange_coin.setText("");
					}
				}

			});
		}

		// Any touch on the dimmed background closes the dialog.
		exchange_parent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				finish();
				return true;
			}

		});
		// Returning true consumes touches on the content so they never reach the parent's close
		// listener.
		exchange_content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}

		});
		findViewById(R.id.exchange_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String coin = exchange_coin.getText().toString().trim();
						// Only a non-empty coin text, set after some input, leads to a request;
						// "0" still counts as non-empty.
						if (!TextUtils.isEmpty(coin)) {
							exchange();
						}
					}

				});
	}

	// 网络请求
	private void exchange() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// A timeout message is queued after 60 seconds; a result or a failure message removes it.
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("uid", SharedPerferenceUtil.getUserInfo(ExchangePop.this).getId());
					// The amount sent is rebuilt from the shown coins, so typing 125 sends 120 and
					// the leftover 5 points are dropped.
					int coin = Integer.parseInt(exchange_coin.getText().toString());
					map.put("integral", (coin * 10) + "");
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_exchange)), map);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "redem:" + result);
						ResultBean resultBean = JSONParser.getResult(result);
						Message message = handler.obtainMessage();
						message.what = 1;
						message.obj = resultBean;
						handler.sendMessage(message);
					} else {
						// An empty response is reported as a connection failure (101).
						handler.sendEmptyMessage(101);
					}

				}
			});
		} else {
			// No progress dialog was started on this path, but the handler still calls
			// stopProgressDialog.
			handler.sendEmptyMessage(102);
		}

	}

	/**
	 * Built on the main thread during activity construction, so messages from the worker task are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cancels the pending timeout; a timeout (100) does not stop the task, so a late
				// result still reaches here.
				handler.removeMessages(100);
				ResultBean resultBean = (ResultBean) msg.obj;
				showToast(resultBean.getMsg());
				EventBus.getDefault().post(new EventCenter(null, 4));// 通知订阅者刷新积分
				finish();
				break;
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
			default:
				break;
			}
			// Runs for every message, so timeout, failure and no-network all dismiss the progress
			// dialog.
			stopProgressDialog();
		}
	};
}
