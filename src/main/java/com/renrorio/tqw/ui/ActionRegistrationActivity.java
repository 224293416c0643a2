/*
 * Sign-in form that checks a phone number and an invitation code, then sends both through
 * ActionApi. The reply comes back on the handler. On result code "0" the phone is saved with
 * SharedPerferenceUtil, where the lottery screens later read it, and the form closes.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.ActionApi;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 签到页面
 * 
 * 
 */
public class ActionRegistrationActivity extends StsActivity implements
		View.OnClickListener {

	private TextView action_title_tv;
	private EditText action_registration_phone, action_registration_code;
	private String phone, code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_registration);
		init();
		setEvent();
	}

	private void init() {
		action_title_tv = (TextView) this.findViewById(R.id.action_title_tv);
		action_registration_phone = (EditText) findViewById(R.id.action_registration_phone);
		action_registration_code = (EditText) findViewById(R.id.action_registration_code);
		action_title_tv.setText("签到");
	}

	private void setEvent() {
		findViewById(R.id.action_title_close).setOnClickListener(this);
		findViewById(R.id.action_registration_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_registration_submit:
			submit();
			break;
		case R.id.action_title_close:
			finish();
			break;
		}
	}

	private void submit() {
		// The fields must be set before checkTelInfo runs, because it reads phone from the field
		// rather than taking an argument.
		phone = action_registration_phone.getText().toString().trim();
		code = action_registration_code.getText().toString().trim();
		if (checkTelInfo()) {
			if (TextUtils.isEmpty(code)) {
				showToast("邀请码不能为空!");
			} else {
				if (NetworkUtil.isNetworkConnected(this)) {
					startProgressDialog();
					ActionApi api = new ActionApi(this, handler);
					api.registration(phone, code);
				} else {
					// Code 101 makes the handler show the no-network toast; its stopProgressDialog
					// call also runs although no dialog was started.
					handler.sendEmptyMessage(101);
				}
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ResultBean bean = (ResultBean) msg.obj;
				// The server message is shown whatever the result code, so both success and
				// failure replies can show their text.
				if (!TextUtils.isEmpty(bean.getMsg())) {
					showToast(bean.getMsg());
				}
				// Any other code keeps the form open so the user can change the input and submit
				// again.
				if ("0".equals(bean.getCode())) {
					SharedPerferenceUtil.setRegistrationPhone(
							ActionRegistrationActivity.this, phone);
					ActionRegistrationActivity.this.finish();
				}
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

	/**
	 * Returns true only for a non-empty phone of 11 digits that starts with 1 followed by 3, 4, 5,
	 * 7 or 8; a number whose second digit is 2, for example, fails. Each failure shows its own
	 * toast, so callers need not report it.
	 */
	public boolean checkTelInfo() {
		boolean isTel = false;
		if (TextUtils.isEmpty(phone)) {
			showToast("手机号码不能为空");
		} else {
			Pattern p = Pattern
					.compile("^[1][34578]\\d{9}$");
			Matcher m = p.matcher(phone);
			if (m.find()) {
				isTel = true;
			} else {
				showToast("手机号码输入有误");
			}
		}
		return isTel;
	}
}
