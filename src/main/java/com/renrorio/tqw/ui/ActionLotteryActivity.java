/*
 * Shows three lottery entries whose state is fetched from the server each time the screen resumes
 * or the refresh text is tapped. getNetData asks ActionApi for the states, and the reply arrives
 * on the handler, which enables an entry and shows its normal image only when its state is 2.
 * Tapping an enabled entry opens the scratch, turntable or shake screen. The first two entries
 * also pass the entry id and report participation with the phone saved at registration.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.ActionApi;
import com.renrorio.tqw.bean.ActionLotteryInfo;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.List;

/**
 * 抽奖页面
 * 
 * 
 */
public class ActionLotteryActivity extends StsActivity implements
		View.OnClickListener {

	private TextView action_title_tv, action_right_text;
	private ImageView action_lottery1, action_lottery2, action_lottery3;
	private ActionApi api;
	/**
	 * Set only when a reply holds at least three entries; indexes 0, 1 and 2 map to the three
	 * images in order.
	 */
	private List<ActionLotteryInfo> list;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_lottery);
		init();
		setEvent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here refreshes the states whenever the user comes back from one of the game
		// screens.
		getNetData();
	}

	private void init() {
		action_title_tv = (TextView) this.findViewById(R.id.action_title_tv);
		action_right_text=(TextView)findViewById(R.id.action_right_text);
		action_lottery1 = (ImageView) findViewById(R.id.action_lottery1);
		action_lottery2 = (ImageView) findViewById(R.id.action_lottery2);
		action_lottery3 = (ImageView) findViewById(R.id.action_lottery3);
		action_title_tv.setText("抽奖");
		action_right_text.setText("刷新");
		api = new ActionApi(this, handler);
		phone = SharedPerferenceUtil.getRegistrationPhone(this);
		// The images start disabled, so none can be clicked before a state list has arrived.
		action_lottery1.setEnabled(false);
		action_lottery2.setEnabled(false);
		action_lottery3.setEnabled(false);
	}

	private void setEvent() {
		findViewById(R.id.action_title_close).setOnClickListener(this);
		action_right_text.setOnClickListener(this);
		action_lottery1.setOnClickListener(this);
		action_lottery2.setOnClickListener(this);
		action_lottery3.setOnClickListener(this);
	}

	private void getNetData() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			api.getLotteryState();
		} else {
			// Without a connection the handler gets code 101 directly, so the same path shows the
			// toast and closes the progress dialog.
			handler.sendEmptyMessage(101);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<ActionLotteryInfo> data = (List<ActionLotteryInfo>) msg.obj;
				// A null or shorter list is ignored, leaving the images and their enabled states
				// as they were.
				if (data != null && data.size() >= 3) {
					list = data;
					if (list.get(0).getState() == 2) {
						action_lottery1.setImageResource(R.drawable.t1_normal);
						action_lottery1.setEnabled(true);
					}else{
						action_lottery1.setImageResource(R.drawable.t1_un);
						action_lottery1.setEnabled(false);
					}
					if (list.get(1).getState() == 2) {
						action_lottery2.setImageResource(R.drawable.t2_normal);
						action_lottery2.setEnabled(true);
					}else{
						action_lottery2.setImageResource(R.drawable.t2_un);
						action_lottery2.setEnabled(false);
					}
					if (list.get(2).getState() == 2) {
						action_lottery3.setImageResource(R.drawable.t3_normal);
						action_lottery3.setEnabled(true);
					}else{
						action_lottery3.setImageResource(R.drawable.t3_un);
						action_lottery3.setEnabled(false);
					}
				}
				break;
			case 100:
				showToast(getString(R.string.connect_error));
				break;
			case 101:
				showToast(getString(R.string.no_network));
				break;
			}
			// Runs after every code, so the dialog opened in getNetData is closed on success, on
			// connection error (100) and on no network (101).
			stopProgressDialog();
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.action_lottery1:
			// list is non-null here, since this image is enabled only inside the handler after a
			// list of three or more entries was stored.
			api.countParticipaterNum(list.get(0).getId(), phone);
			intent.setClass(this, ActionScratchActivity.class);
			intent.putExtra("action_id", list.get(0).getId());
			startActivity(intent);
			break;

		case R.id.action_lottery2:
			api.countParticipaterNum(list.get(1).getId(), phone);
			intent.setClass(this, ActionTurntableActivity.class);
			intent.putExtra("action_id", list.get(1).getId());
			startActivity(intent);
			break;
		case R.id.action_lottery3:
			// Unlike the first two entries, the shake screen gets no action id and no
			// participation count is sent.
			intent.setClass(this, ActionShakeActivity.class);
			startActivity(intent);
			break;

		case R.id.action_title_close:
			this.finish();
			break;
		case R.id.action_right_text:
			getNetData();
			break;
		}
	}
}
