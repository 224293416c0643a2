/*
 * Collects a phone number, SMS code and optional email, name and password to complete a
 * registration that started from a third-party login. Eleven typed digits enable the code button.
 * A valid number is posted from a background task, and the reply (message 1) reveals the remaining
 * fields. If the reply carries data for an existing account, those fields are pre-filled, the
 * password inputs are hidden and isRegister is set. Six code digits enable submit, and checkInfo
 * validates before submit posts the form (message 2). Both requests also schedule message 100 as a
 * 60-second timeout, which the handler cancels when a reply or failure arrives.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 完善资料页面(第三方登录注册)
 * 
 */
public class FinishRegisterActivity extends StsActivity implements
		View.OnClickListener {

	private LinearLayout back_btn, finish_register_other_layout;
	private TextView title, finish_register_phone_hint,
			finish_register_email_hint;
	private EditText finish_register_phone_et, finish_register_code_et,
			finish_register_email_et, finish_register_name_et,
			finish_register_password_et, finish_register_repassword_et;
	private ImageView finish_register_clear_phone, finish_register_clear_code,
			finish_register_clear_email;
	private Button finish_register_getcode_btn, finish_register_submit_btn;
	/**
	 * Drives the 120-second countdown text on the code button after a request is sent, ticking
	 * once per second.
	 */
	private TimeCount timeCount;

	/**
	 * Set on the UI thread by onClick, checkTelInfo and checkInfo before a request, then read by
	 * the background runnables in getTelCode and submit.
	 */
	private String phone, code, email, name, pwd;
	/**
	 * isRegister turns true once the server reports existing account data; from then on the
	 * password checks are skipped and third_name can be omitted.
	 */
	private boolean isFinishPhone = false, isRegister = false;
	/**
	 * Stored third-party user; its id is always sent as third_num and its name is the fallback
	 * third_name.
	 */
	private UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_finish_register);

		// Must be loaded before any submit, because the submit runnable dereferences info without
		// a null check.
		info = SharedPerferenceUtil.getUserInfo(this);

		CountUtil.count(this, "完善注册资料", 0, null);

		initView();
	}

	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		finish_register_phone_et = (EditText) findViewById(R.id.finish_register_phone_et);
		finish_register_clear_phone = (ImageView) findViewById(R.id.finish_register_clear_phone);
		finish_register_getcode_btn = (Button) findViewById(R.id.finish_register_getcode_btn);
		finish_register_other_layout = (LinearLayout) findViewById(R.id.finish_register_other_layout);
		finish_register_code_et = (EditText) findViewById(R.id.finish_register_code_et);
		finish_register_clear_code = (ImageView) findViewById(R.id.finish_register_clear_code);
		finish_register_clear_phone = (ImageView) findViewById(R.id.finish_register_clear_phone);
		finish_register_email_et = (EditText) findViewById(R.id.finish_register_email_et);
		finish_register_clear_email = (ImageView) findViewById(R.id.finish_register_clear_email);
		finish_register_name_et = (EditText) findViewById(R.id.finish_register_name_et);
		finish_register_password_et = (EditText) findViewById(R.id.finish_register_password_et);
		finish_register_repassword_et = (EditText) findViewById(R.id.finish_register_repassword_et);
		finish_register_phone_hint = (TextView) findViewById(R.id.finish_register_phone_hint);
		finish_register_email_hint = (TextView) findViewById(R.id.finish_register_email_hint);

		finish_register_submit_btn = (Button) findViewById(R.id.finish_register_submit_btn);

		title.setText("完善注册信息");

		back_btn.setOnClickListener(this);
		finish_register_getcode_btn.setOnClickListener(this);
		finish_register_clear_phone.setOnClickListener(this);
		finish_register_clear_code.setOnClickListener(this);
		finish_register_clear_email.setOnClickListener(this);
		finish_register_submit_btn.setOnClickListener(this);

		// 添加监听
		finish_register_phone_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked here, so exactly 11 characters enable the button; the
				// number format is checked later by checkTelInfo. For example, 10 digits keep the
				// button disabled.
				if (finish_register_phone_et.getText().toString().length() == 11) {
					isFinishPhone = true;
					finish_register_getcode_btn.setEnabled(true);
				} else {
					isFinishPhone = false;
					finish_register_getcode_btn.setEnabled(false);
				}
			}
		});

		finish_register_code_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Six characters enable submit, but checkInfo still rejects an empty code, for
				// example after the clear button is used.
				if (finish_register_code_et.getText().toString().length() == 6) {
					finish_register_submit_btn.setEnabled(true);
				} else {
					finish_register_submit_btn.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 获取短信验证码
	 */
	private void getTelCode() {

		if (NetworkUtil.isNetworkConnected(this)) {

			startProgressDialog();

			// Message 100 shows a timeout toast after 60 s unless case 1 or 101 removes it first;
			// a reply arriving later is still handled.
			handler.sendEmptyMessageDelayed(100, 60 * 1000);

			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.url_third_msg)), params);

					if (!TextUtils.isEmpty(result)) {
						// The extracted string travels as message 1, where any non-empty value is
						// parsed as the data of an already registered account.
						String userData = JSONParser.getVirturalId(result);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = userData;
						handler.sendMessage(msg);
					} else
						handler.sendEmptyMessage(101);
				}
			});

			// The countdown starts as soon as the request is queued, whatever its outcome, so the
			// button (disabled in onClick) stays disabled until onFinish re-enables it after 120
			// s.
			timeCount = new TimeCount(120000, 1000);
			timeCount.start();

		} else {
			// Re-enabled here because onClick disabled the button before calling this method.
			finish_register_getcode_btn.setEnabled(true);
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * 提交注册信息
	 */
	private void submit() {

		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();

			handler.sendEmptyMessageDelayed(100, 60 * 1000);

			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("third_num", info.getId());
					// The typed name wins. With no typed name, new users fall back to the stored
					// third-party name, while existing accounts send no third_name at all.
					if (!TextUtils.isEmpty(name)) {
						params.put("third_name", name);
					} else {
						if (!isRegister)
							params.put("third_name", info.getName());
					}
					params.put("phone", phone);
					// Email and password are sent only when non-empty, so an existing account,
					// whose password fields are hidden, sends neither.
					if (!TextUtils.isEmpty(email))
						params.put("email", email);
					if (!TextUtils.isEmpty(pwd))
						params.put("password", pwd);
					params.put("code", code);
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.url_third_register)),
							params);

					if (!TextUtils.isEmpty(result)) {
						ResultBean resultBean = JSONParser.getResult(result);
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = resultBean;
						handler.sendMessage(msg);
					} else
						handler.sendEmptyMessage(101);
				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * Runs on the main thread, and every message, including the timeout, ends by dismissing the
	 * progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.removeMessages(100);
				String userData = (String) msg.obj;
				// The extra fields are shown whether or not account data came back.
				finish_register_other_layout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(userData)) {
					isRegister = true;
					UserInfo userInfo = JSONParser.getDataInfo(userData);
					finish_register_email_et.setText(userInfo.getEmail());
					finish_register_name_et.setText(userInfo.getName());
					// Hiding these works together with the isRegister checks in checkInfo, which
					// then skip the password validations.
					finish_register_password_et.setVisibility(View.GONE);
					finish_register_repassword_et.setVisibility(View.GONE);
				}

				break;
			case 2:
				handler.removeMessages(100);
				// The third-party login flag is stored whenever a reply arrives, before the result
				// code is examined.
				SharedPerferenceUtil.isThirdLogin(FinishRegisterActivity.this,
						true);
				ResultBean result = (ResultBean) msg.obj;
				// The server message is shown unless it is empty or the literal text "null".
				if (!TextUtils.isEmpty(result.getMsg())
						&& !"null".equals(result.getMsg()))
					showToast(result.getMsg());

				// Only result code "0" closes the page with RESULT_OK; any other code leaves the
				// form open for another try.
				if ("0".equals(result.getCode())) {
					setResult(RESULT_OK);
					finish();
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

			default:
				break;
			}

			stopProgressDialog();
		}
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onFinish() {// 计时完毕时触发

			finish_register_getcode_btn.setText("获取验证码");

			finish_register_getcode_btn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Integer division truncates, so 119999 ms remaining displays 119.
			finish_register_getcode_btn.setText(millisUntilFinished / 1000
					+ "秒");

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_register_getcode_btn:
			phone = finish_register_phone_et.getText().toString();
			if (checkTelInfo()) {
				// Disabled before the request so repeated taps cannot queue several SMS requests.
				finish_register_getcode_btn.setEnabled(false);
				getTelCode();
			}
			break;
		case R.id.finish_register_clear_phone:
			finish_register_phone_et.setText("");
			break;
		case R.id.finish_register_clear_code:
			finish_register_code_et.setText("");
			break;
		case R.id.finish_register_clear_email:
			finish_register_email_et.setText("");
			break;
		case R.id.finish_register_submit_btn:
			checkInfo();
			break;
		case R.id.page_back_btn:
			setResult(RESULT_OK);
			finish();
			break;
		}

	}

	/**
	 * 校验验证码和密码
	 */
	private void checkInfo() {
		// Code, email and name are trimmed, but passwords are not, so spaces count toward the
		// length and the match.
		code = finish_register_code_et.getText().toString().trim();
		email = finish_register_email_et.getText().toString().trim();
		name = finish_register_name_et.getText().toString().trim();
		pwd = finish_register_password_et.getText().toString();
		String repwd = finish_register_repassword_et.getText().toString();
		// The first failing check shows its toast and stops. For new users, a matching password of
		// "abc12" still fails the length rule, since 5 < 6.
		if (TextUtils.isEmpty(code))
			showToast("验证码不能为空");
		else if (TextUtils.isEmpty(pwd) && !isRegister)
			showToast("密码不能为空");
		else if (TextUtils.isEmpty(repwd) && !isRegister)
			showToast("确认密码不能为空");
		else if (!pwd.equals(repwd) && !isRegister)
			showToast("密码和确认密码不一致，请重新输入");
		else if (pwd.length() < 6 && !isRegister)
			showToast("密码长度不能小于6");
		else if (!TextUtils.isEmpty(email)) {
			// Email is validated only when one was entered; an empty email goes straight to
			// submit.
			if (checkEmailInfo())
				submit();
		} else
			submit();
	}

	/**
	 * 验证手机信息
	 * 
	 */
	public boolean checkTelInfo() {
		phone = finish_register_phone_et.getText().toString();
		// The number must be exactly 11 digits, starting with 1 followed by 3, 4, 5, 7 or 8. For
		// example, 13800138000 passes and 12800138000 fails.
		String rule = "^[1][34578]\\d{9}$";
		Pattern pattern = Pattern.compile(rule);
		Matcher matcher = pattern.matcher(phone);
		if (matcher.find())

			return true;

		else {
			showToast("手机号码格式错误，请重新输入");
			return false;
		}
	}

	/**
	 * 验证邮箱信息
	 * 
	 */
	public boolean checkEmailInfo() {
		// Accepts letters, digits, _, - and . before the @. The domain is either dotted labels or
		// a bracketed three-octet numeric prefix, and it must end in 2–4 letters or 1–3 digits
		// with an optional closing bracket.
		String rule = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern pattern = Pattern.compile(rule);
		Matcher matcher = pattern.matcher(email);
		if (matcher.find())
			return true;
		else {
			showToast("邮箱输入有误，请重新输入");
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key reports RESULT_OK, the same as the page back button.
		setResult(RESULT_OK);
		finish();
	}
}
