/*
 * Listens to the accelerometer while the screen is in front and turns a reading past the threshold
 * on any axis into one draw request. shake() checks the isRequesting flag and the network, then
 * posts the signed-up phone number to the server on the shared worker pool. The handler shows the
 * result or a connection error and clears the flag, which lets the next shake start another draw.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 摇一摇: a shake of the device asks the server for a draw for the signed-up phone. The reply's
 * flag 0 is a prize; any other flag (1 when missing) is no prize.
 */
public class ActionShakeActivity extends StsActivity implements SensorEventListener {

	/** Acceleration on one axis, in m/s², that counts as a shake (gravity alone is 9.8). */
	private static final float SHAKE = 17;

	private SensorManager sensorManager;
	private TextView action_shake_result;
	/** One draw at a time: shakes are ignored until the reply is in. */
	private boolean isRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_shake);
		((TextView) findViewById(R.id.page_title)).setText("摇一摇");
		action_shake_result = (TextView) findViewById(R.id.action_shake_result);
		findViewById(R.id.page_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so shakes are only counted while
		// this screen is visible.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		// Each axis is tested on its own. A phone lying still reads about 9.8 on one axis and
		// passes none; a jerk reading 20 on x calls shake().
		if (Math.abs(v[0]) > SHAKE || Math.abs(v[1]) > SHAKE || Math.abs(v[2]) > SHAKE) {
			shake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void shake() {
		if (isRequesting) {
			return;
		}
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		// Set on the UI thread before the task is queued and cleared only by the handler, so every
		// path of the task must send a message or shakes stay ignored.
		isRequesting = true;
		manager.addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", SharedPerferenceUtil.getRegistrationPhone(ActionShakeActivity.this));
				String result = MyHttpUtil.doPost(getString(R.string.ip)
						.concat(getString(R.string.url_action_shake)), params);
				if (TextUtils.isEmpty(result)) {
					// An empty or null reply is treated as a connection failure (code 100).
					handler.sendEmptyMessage(100);
				} else {
					// The parsed flag travels in arg1; 0 means a prize.
					handler.obtainMessage(1, JSONParser.getShakeState(result), 0).sendToTarget();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				action_shake_result.setText(msg.arg1 == 0 ? "恭喜您中奖了!" : "谢谢参与");
				break;
			case 100:
				showToast(getString(R.string.connect_error));
				break;
			}
			// Cleared after either message, so a failed request also allows a new shake.
			isRequesting = false;
		}
	};
}
