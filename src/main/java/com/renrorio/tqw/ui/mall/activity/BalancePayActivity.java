/*
 * Reads the order number and the amount from the intent and shows them. On submit it requires a
 * non-empty trimmed password, shows the progress dialog and asks MallApi to pay the order. The
 * reply reaches MyHandler, which stops the dialog and shows the outcome.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.ui.StsActivity;

import java.lang.ref.WeakReference;

/**
 * 钱包余额支付：输入支付密码，付清订单（extras "orderNo"、"money"），成功时返回1
 */
public class BalancePayActivity extends StsActivity implements View.OnClickListener {

	private EditText et_pwd;
	private String orderNo;
	private MallApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_pay);
		orderNo = getIntent().getStringExtra("orderNo");
		((TextView) findViewById(R.id.tv_title)).setText("余额支付");
		((TextView) findViewById(R.id.tv_order_num)).setText(orderNo);
		((TextView) findViewById(R.id.tv_money)).setText("¥" + getIntent().getStringExtra("money"));
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		api = new MallApi(this, new MyHandler(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
			return;
		}
		String pwd = et_pwd.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			showToast("请输入支付密码");
		} else {
			startProgressDialog();
			api.balancePay(orderNo, pwd);
		}
	}

	private static class MyHandler extends Handler {
		/**
		 * A weak reference lets the screen be collected if it closes before the reply; the message
		 * is then dropped.
		 */
		private final WeakReference<Activity> mActivity;

		public MyHandler(BalancePayActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BalancePayActivity ac = (BalancePayActivity) mActivity.get();
			if (ac == null) {
				return;
			}
			ac.stopProgressDialog();
			// Code 100 is a network failure; its obj is not read.
			if (msg.what == 100) {
				ac.showToast("网络错误，请重试");
				return;
			}
			// Every other code is taken to carry the server's message text in obj.
			ac.showToast(msg.obj.toString());
			// 1 支付成功；其余（密码错误、已锁定、余额不足）留在本页
			if (msg.what == 1) {
				// The caller sees result code 1 on success, not RESULT_OK.
				ac.setResult(1);
				ac.finish();
			}
		}
	}
}
