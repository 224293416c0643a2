/*
 * Lets the user recover a password with a phone number and an SMS verification code, then opens
 * PayPasswordActivity. getYzcode checks the number and requests a code, and the submit button
 * sends the phone and code through reSetPassword. Both requests report back to MyHandler, and the
 * isSubmit flag tells its success case which of the two requests finished. The resend countdown
 * runs through the same handler, which posts message 1 to itself once a second and counts down the
 * second field.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.utils.NetworkUtil;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* @Description:找回密码
 */
@SuppressLint("CutPasteId")
public class FindPasswordActivity extends StsActivity implements View.OnClickListener {
	private TextView tv_back;
	private TextView tv_getcode;
	private TextView tv_title;
	private MallApi api;
	private TextView tv_submit;
	private EditText et_yzcode;
	private EditText et_phone;
	/**
	 * Seconds left before the get-code button works again; the handler resets it to 60 when the
	 * countdown ends.
	 */
	private int second = 60;
	private MyHandler handler;
	private String phone;
	/**
	 * Set to true when a reset is sent and to false when a code is requested; handler case 2 reads
	 * it to decide whether to move on.
	 */
	private boolean isSubmit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_find_pwd);
		initView();
		initData();
	}
	private void initData() {
		handler = new MyHandler(FindPasswordActivity.this);
		// The handler has to exist first, because MallApi is given it to deliver replies.
		api = new MallApi(this, handler);
		tv_title.setText("找回密码");
	}
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_getcode = (TextView) findViewById(R.id.tv_getcode);
		et_yzcode = (EditText) findViewById(R.id.et_yzcode);
		tv_getcode.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}

	private void goPayPassword() {
		Intent intent = new Intent(this, PayPasswordActivity.class);
		startActivity(intent);
		// Finishing here means the back button on the next screen does not return to this form.
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_getcode:
			getYzcode();
			break;
		case R.id.tv_submit:
			// Submit checks only that both fields are non-empty; the phone format and the network
			// are checked only when a code is requested.
			String code = et_yzcode.getText().toString();
			phone = et_phone.getText().toString().trim();
			Log.i("info", "==Code==");
			if (TextUtils.isEmpty(phone)){
				showToast("手机号不能为空");
			}else if (TextUtils.isEmpty(code)){
				showToast("验证码不能为空");
			}else{
				isSubmit =  true;
				startProgressDialog();
				Log.i("info", "==拿下来的Code==");
				api.reSetPassword(phone,code);
			}
			break;
		default:
			break;
		}
	}
	private void getYzcode() {
		phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showToast("请输入手机号");
		} else if (!isPhone(phone)) {
			showToast("请输入正确的手机号");
		} else if (!NetworkUtil.isNetworkConnected(FindPasswordActivity.this)) {
			showToast("网络错误，请检查你的网络");
		} else {
			isSubmit = false; // a new code is to be submitted first
			startProgressDialog();
			api.getYzCode(phone, "5");
		}
	}
	
	private boolean isPhone(String phoneNumber) {
		// Matches exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. For
		// example, 13000000000 passes, while 12000000000 fails at the second digit.
		String regExp = "[1][34578]\\d{9}";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phoneNumber);
		return m.matches();
	}
	
	/**
	 * Not static, so it reads the outer fields second, tv_getcode and handler directly, while
	 * toasts and the dialog go through ac.
	 */
	private class MyHandler extends Handler {
		
		private final WeakReference<Activity> mActivity;
		 public MyHandler(FindPasswordActivity activity) {  
    		mActivity = new WeakReference<Activity>( activity);  
		}  
		@Override
		public void handleMessage(Message msg) {
			FindPasswordActivity ac = ( FindPasswordActivity) this.mActivity.get();
			super.handleMessage(msg);
			if (mActivity != null){
			switch (msg.what) {
				case 0:
					ac.showToast(msg.obj.toString());
					break;
				case 1:
					// With second at 1, a tick shows "0秒后可重发" and schedules one more message. That
					// next tick finds 0, enables the button again and restores 60.
					if (second > 0) {
						tv_getcode.setClickable(false);
						second--;
						tv_getcode.setText((second) + "秒后可重发");
						handler.sendEmptyMessageDelayed(1, 1000);
					} else {
						tv_getcode.setClickable(true);
						tv_getcode.setText("获取验证码");
						second = 60;
					}
					break;
				case 2:
					// When isSubmit is true the reset succeeded and the next screen opens.
					// Otherwise a code was sent, and message 1 starts the countdown.
					if (isSubmit) {
						goPayPassword();
					}
					
					ac.showToast(msg.obj.toString());
					handler.sendEmptyMessage(1);
					break;
				case 5:
					ac.showToast(msg.obj.toString());
					break;
				case 100:
					ac.showToast("网络错误，请重试");
					break;
				
			}
			// Runs after every message, countdown ticks included, so the dialog opened for a
			// request closes when its reply arrives.
			ac.stopProgressDialog();
			}
		}
	}
}
