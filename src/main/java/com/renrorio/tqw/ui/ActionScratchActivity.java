/*
 * Scratch-card game for one lottery action. The action id comes from the launching intent. When
 * the ScratchView's touch callback fires, a draw is requested with the stored registration phone.
 * The result arrives on the handler as code 2 and is set as the card's text: the prize name, or a
 * thank-you message when there is no prize.
 */
package com.renrorio.tqw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.ActionApi;
import com.renrorio.tqw.bean.LotteryBean;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.ScratchView;

/***
 * 开心刮刮乐页面
 * 
 * 
 */
public class ActionScratchActivity extends StsActivity {

	private ScratchView action_scratch_sv;
	private TextView page_title;
	private String actionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_scratch);
		getIntentData();
		init();
		setEvent();
	}

	private void getIntentData() {
		actionId = getIntent().getStringExtra("action_id");
	}

	private void init() {
		page_title = (TextView) this.findViewById(R.id.page_title);
		action_scratch_sv = (ScratchView) findViewById(R.id.action_scratch_sv);
		page_title.setText("开心刮刮乐");

		action_scratch_sv
				.addFirstTouchListener(new ScratchView.FirstTouchListener() {

					@Override
					public void touch() {
						// A new ActionApi bound to this handler is built on each callback, so the
						// reply still reaches the same handler.
						ActionApi api = new ActionApi(
								ActionScratchActivity.this, handler);
						String phone = SharedPerferenceUtil
								.getRegistrationPhone(ActionScratchActivity.this);
						api.getLottery(actionId, phone);
					}
				});
	}

	private void setEvent() {
		this.findViewById(R.id.page_back_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ActionScratchActivity.this.finish();
					}
				});
	}

	/**
	 * Only code 2 is handled; other codes are dropped, and this screen opens no progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				LotteryBean bean = (LotteryBean) msg.obj;
				if (bean != null) {
					action_scratch_sv.setText(bean.getName());
				}else{
					action_scratch_sv.setText("谢谢参与");
				}
				break;
			}
		}
	};
}
