/*
 * Runs a prize wheel for one lottery action. On creation the prize list is fetched, and the
 * handler's code 1 hands the names to LotteryView and starts it. A tap on start asks the server
 * for a draw and spins the wheel, with a delayed code 3 as fallback. Code 2 turns the drawn prize
 * into a wheel index, and code 3 picks the first prize of type 0. LotteryView reports where it
 * stopped through RotateListener, which posts code 4 to show a result popup.
 */
package com.renrorio.tqw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.ActionApi;
import com.renrorio.tqw.bean.LotteryBean;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.LotteryView;
import com.renrorio.tqw.view.RotateListener;

import java.util.List;

/**
 * 幸运大转盘
 * 
 * 
 */
public class ActionTurntableActivity extends StsActivity implements
		View.OnClickListener {

	private TextView page_title;
	private String actionId;
	private LotteryView action_turntable_lottery;
	private LinearLayout action_turntable_content;
	private DisplayMetrics dm;
	private List<LotteryBean> list;
	private ActionApi api;
	/**
	 * Index the wheel is told to stop at; it keeps its old value, starting at 0, when no list
	 * entry matches.
	 */
	private int selectPosition;
	/**
	 * Set on the first accepted spin and not reset anywhere here, so each screen instance allows
	 * one draw.
	 */
	private boolean isUse = false;
	/**
	 * The drawn prize from code 2, or null if there is none; the popup reads this rather than the
	 * stop position to choose its layout.
	 */
	private LotteryBean lottery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_turntable);
		getIntentData();
		init();
		setEvent();
		getTurntableData();
	}

	private void getIntentData() {
		actionId = getIntent().getStringExtra("action_id");
	}

	private void init() {
		page_title = (TextView) this.findViewById(R.id.page_title);
		action_turntable_content = (LinearLayout) findViewById(R.id.action_turntable_content);
		action_turntable_lottery = (LotteryView) findViewById(R.id.action_turntable_lottery);
		page_title.setText("幸运大转盘");
		api = new ActionApi(this, handler);

		WindowManager wm = this.getWindowManager();
		dm = new DisplayMetrics();
		// Screen size and density are kept for sizing the result popup.
		wm.getDefaultDisplay().getMetrics(dm);

	}

	private void setEvent() {
		this.findViewById(R.id.page_back_btn).setOnClickListener(this);
		findViewById(R.id.action_turntable_start).setOnClickListener(this);

		action_turntable_lottery.setRotateListener(new RotateListener() {

			@Override
			public void showEndRotate(int selectPosition) {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.arg1 = selectPosition;
				handler.sendMessage(msg);
			}
		});
	}

	private void getTurntableData() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			api.getTurntableData(actionId);
		} else {
			handler.sendEmptyMessage(101);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				list = (List<LotteryBean>) msg.obj;
				// A null or empty list leaves the content's visibility unchanged and the wheel
				// without labels.
				if (list != null && list.size() != 0) {
					action_turntable_content.setVisibility(View.VISIBLE);
					setData();
				}
				break;
			case 2:
				// Cancels the 20 s fallback, so a reply that arrives in time is not replaced by a
				// non-winning stop.
				removeMessages(3);
				lottery = (LotteryBean) msg.obj;
				if (lottery != null) {
					for (int i = 0; i < list.size(); i++) {
						// Matching is by id; for example, a drawn id equal to the third entry's id
						// gives selectPosition 2.
						if (lottery.getId().equals(list.get(i).getId())) {
							selectPosition = i;
							break;
						}
					}
					action_turntable_lottery.setRoating(true);
					action_turntable_lottery.setAwards(selectPosition);
				} else {
					// A null draw goes to the same non-winning stop that the timeout uses.
					handler.sendEmptyMessage(3);
				}
				break;
			case 3:
				// stop on the first entry of type 0
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getType() == 0) {
						selectPosition = i;
						break;
					}
				}
				action_turntable_lottery.setRoating(true);
				action_turntable_lottery.setAwards(selectPosition);
				break;
			case 4:
				// arg1 carries the stop position from LotteryView, but showDiaolog picks its
				// layout from the lottery field.
				int position = msg.arg1;
				showDiaolog(position);
				break;
			case 100:
				showToast(getString(R.string.connect_error));
				break;
			case 101:
				showToast(getString(R.string.no_network));
				break;
			}
			stopProgressDialog();
		};
	};

	private void setData() {

		// Wheel labels follow list order, so wheel index i is list entry i, which the index search
		// in codes 2 and 3 relies on.
		String[] textString = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			textString[i] = list.get(i).getName();
		}

		action_turntable_lottery.initAll(textString);
		action_turntable_lottery.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_btn:
			this.finish();
			break;
		case R.id.action_turntable_start:
			if (NetworkUtil.isNetworkConnected(this)) {
				if (!isUse) {
					// Ignored while the wheel is already rotating, so repeated taps send no
					// further requests.
					if (!action_turntable_lottery.isRotateEnabled()) {
						String phone = SharedPerferenceUtil
								.getRegistrationPhone(this);
						// fall back to a non-winning stop if no result arrives within 20 s
						handler.sendEmptyMessageDelayed(3, 20000);
						api.getLottery(actionId, phone);
						isUse = true;
						// The wheel starts spinning at once, before any result, and setAwards
						// later tells it where to stop.
						action_turntable_lottery.setSpeed(30.0F);
						action_turntable_lottery.setRotateEnabled(true);
					}
				} else {
					showToast("抽奖次数已用完");
				}
			} else {
				showToast("网络不可用，请检查网络");
			}

			break;
		}
	}

	private void showDiaolog(int position) {
		View popupWindow_view;
		// Only a known prize with a type other than 0 counts as a win; type 0 or a missing result
		// shows the no-prize layout.
		if (lottery != null && lottery.getType() != 0) {
			popupWindow_view = getLayoutInflater().inflate(
					R.layout.action_pop_haslottery, null);
			TextView tv = (TextView) popupWindow_view
					.findViewById(R.id.action_pop_haslottery_tv);
			tv.setText("恭喜，您获得了" + lottery.getName() + "!");
		} else {
			popupWindow_view = getLayoutInflater().inflate(
					R.layout.action_pop_nothaslottery, null);
		}
		final PopupWindow popWindow;
		// The popup is 50 dp shorter than the screen; at density 2.0 that is 100 px, so a screen
		// 1920 px tall gives a popup 1820 px tall.
		int dp = (int) (50 * dm.density);
		popWindow = new PopupWindow(popupWindow_view, dm.widthPixels,
				dm.heightPixels - dp, true);

		popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
				}
				// Any touch on the popup dismisses it; returning false leaves the event
				// unconsumed.
				return false;
			}
		});
		// Anchored below the title view.
		popWindow.showAsDropDown(findViewById(R.id.action_turntable_title));
	}
}
