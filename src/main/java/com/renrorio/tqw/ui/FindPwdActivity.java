/*
 * Runs the password reset screen: the user enters a phone number or email (the mode comes from the
 * "from" intent extra), requests a verification code, then submits the code with a new password.
 * Each request runs as a Runnable on manager's task queue and reports back through handler using
 * what codes 1, 2, 101 and 102, so toasts, the countdown and the button state are all updated on
 * the handler's thread. The validators write number, and checkInfo writes code and pwd, on the UI
 * thread before the task that reads them is queued. A delayed message 100 serves as a 60 s
 * timeout.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 找回密码页
 */
public class FindPwdActivity extends StsActivity implements
		View.OnClickListener {

	/**
	 * These values are matched against type; any other "from" value leaves the hint unset and
	 * makes both button switches do nothing.
	 */
	private static final int FIND_BY_TEL = 1;
	private static final int FIND_BY_EMAIL = 2;

	private int type;

	// 标题栏控件
	private LinearLayout back_btn;
	private TextView title;

	// 内容控件
	private EditText number_et;
	private Button getcode_btn;
	private EditText code_et;
	private EditText password_et;
	private EditText repassword_et;
	private Button finish_btn;

	// 倒计时控件
	private TimeCount timeCount;

	// 信息字符串
	private String number; // 手机号或邮箱
	private String code;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);

		// With no "from" extra, the default 1 selects phone mode.
		type = getIntent().getIntExtra("from", 1);

		// 初始化控件
		initView();
		CountUtil.count(this, "找回密码", 0, null);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);

		number_et = (EditText) findViewById(R.id.findpwd_number_et);
		getcode_btn = (Button) findViewById(R.id.findpwd_getcode_btn);
		code_et = (EditText) findViewById(R.id.findpwd_code_et);
		password_et = (EditText) findViewById(R.id.findpwd_password_et);
		repassword_et = (EditText) findViewById(R.id.findpwd_repassword_et);
		finish_btn = (Button) findViewById(R.id.findpwd_finish_btn);

		title.setText(getString(R.string.findpwd_title));

		switch (type) {
		case FIND_BY_TEL:
			number_et.setHint(getString(R.string.register_input_phone));
			// Limits typing in the number field to dialer characters.
			number_et.setKeyListener(DialerKeyListener.getInstance());
			break;

		case FIND_BY_EMAIL:
			number_et.setHint(getString(R.string.register_input_email));
			break;
		}

		back_btn.setOnClickListener(this);
		getcode_btn.setOnClickListener(this);
		finish_btn.setOnClickListener(this);
	}

	/**
	 * 获取手机验证码
	 */
	private void getTelCode() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// Posts message 100 after 60 s as a timeout toast. Cases 1, 2 and 101 remove it, so a
			// reply or a connection failure cancels it.
			handler.sendEmptyMessageDelayed(100, 60000);
			// The task reads number when it runs, which checkTelInfo set just before getTelCode
			// was called.
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", number);
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_tel_getcode)),
							params);
					// An empty reply is treated as a connection failure (101), which re-enables
					// the code button; any other reply is parsed and handled as what 1.
					if (!TextUtils.isEmpty(result)) {
						ResultBean bean = JSONParser.getResult(result);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			// onClick disabled the button before calling here, so it is re-enabled because no
			// request will be sent; 102 then only shows the no-network toast.
			getcode_btn.setEnabled(true);
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * 获取邮箱验证码
	 */
	private void getEmailCode() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// Same 60 s timeout as the phone path, cancelled by cases 1 and 101.
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("email", number);
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_email_getcode)),
									params);
					if (!TextUtils.isEmpty(result)) {
						ResultBean bean = JSONParser.getResult(result);
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = bean;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			getcode_btn.setEnabled(true);
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * 手机通道设置新密码
	 */
	private void setPwdTel() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// Unlike the code requests, a reply here arrives as what 2, and the offline branch
			// leaves getcode_btn alone.
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// This endpoint takes the number under "phone", while the code request uses
					// "mobile".
					params.put("phone", number);
					params.put("code", code);
					params.put("passwd", pwd);
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_tel_findpwd)),
							params);
					if (!TextUtils.isEmpty(result)) {
						ResultBean bean = JSONParser.getResult(result);
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = bean;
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
	 * 邮箱通道设置新密码
	 */
	private void setPwdEmail() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("email", number);
					params.put("code", code);
					params.put("passwd", pwd);
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_email_findpwd)),
							params);
					if (!TextUtils.isEmpty(result)) {
						ResultBean bean = JSONParser.getResult(result);
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = bean;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpwd_getcode_btn:
			// 获取验证码
			switch (type) {
			case FIND_BY_TEL:
				if (checkTelInfo()) {
					// Disabling the button blocks repeat requests. It comes back on after a
					// non-"0" reply, a connection failure, the timeout or the end of the
					// countdown.
					getcode_btn.setEnabled(false);
					getTelCode();
				}
				break;

			case FIND_BY_EMAIL:
				if (checkEmailInfo()) {
					getcode_btn.setEnabled(false);
					getEmailCode();
				}
				break;
			}
			break;

		case R.id.findpwd_finish_btn:
			// 完成，判断填写是否正确
			checkInfo();
			break;

		case R.id.page_back_btn:
			finish();
			break;

		}
	}

	/**
	 * 获取验证码按钮倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onFinish() {// 计时完毕时触发
			getcode_btn.setText("获取验证码");
			getcode_btn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division floors the seconds, so 119500 ms left shows "119秒".
			getcode_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 检查填写信息是否完整，完整再判断各项是否符合要求
	 */
	private void checkInfo() {
		// Only the code is trimmed, so leading or trailing spaces count as part of the password.
		code = code_et.getText().toString().trim();
		pwd = password_et.getText().toString();
		String repwd = repassword_et.getText().toString();

		if (TextUtils.isEmpty(code)) {
			showToast("验证码不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			showToast("密码不能为空");
		} else if (TextUtils.isEmpty(repwd)) {
			showToast("确认密码不能为空");
		} else if (!pwd.equals(repwd)) {
			showToast("两次输入密码不一致，请重新输入");
		} else if (pwd.length() < 6) {
			showToast("密码长度须大于6位，请重新输入");
		} else {
			switch (type) {
			case FIND_BY_TEL:
				// number is read from the field again here, so a value edited after the code
				// request is the one submitted.
				if (checkTelInfo()) {
					setPwdTel();
				}
				break;

			case FIND_BY_EMAIL:
				if (checkEmailInfo()) {
					setPwdEmail();
				}
				break;
			}
		}
	}

	/**
	 * 检查手机号码是否正确
	 */
	public boolean checkTelInfo() {
		boolean result = false;

		number = number_et.getText().toString();
		if (TextUtils.isEmpty(number)) {
			showToast("手机号码不能为空");
		} else {
			// The pattern needs exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine
			// more. "13812345678" passes and "16812345678" fails. With both anchors, find matches
			// only the whole string.
			Pattern p = Pattern.compile("^[1][34578]\\d{9}$");
			Matcher matcher = p.matcher(number);
			if (matcher.find()) {
				result = true;
			} else {
				showToast("手机号码输入有误");
			}
		}

		return result;
	}

	/**
	 * 检查邮箱是否正确
	 */
	public boolean checkEmailInfo() {
		boolean result = false;

		number = number_et.getText().toString();
		if (TextUtils.isEmpty(number)) {
			showToast("邮箱不能为空");
		} else {
			String rule = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern pattern = Pattern.compile(rule);
			Matcher matcher = pattern.matcher(number);
			if (matcher.find()) {
				result = true;
			} else {
				showToast("邮箱输入有误");
			}
		}

		return result;
	}

	/**
	 * Every case ends at stopProgressDialog, including 102, which is sent without a dialog having
	 * been started.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 获取验证码，msg.obj的数据，展示内容，判断是否开始倒计时
				handler.removeMessages(100);
				ResultBean bean = (ResultBean) msg.obj;
				// The literal text "null" is skipped as well as an empty message, so neither is
				// shown as a toast.
				if (!TextUtils.isEmpty(bean.getMsg())
						&& !"null".equals(bean.getMsg())) {
					showToast(bean.getMsg());
				}
				// The code "0" starts a 120 s countdown that updates once a second. Any other code
				// cancels a running countdown and restores the button at once.
				if (!"0".equals(bean.getCode())) {
					// 不倒计时
					if (timeCount != null) {
						timeCount.cancel();
					}
					getcode_btn.setText("获取验证码");
					getcode_btn.setEnabled(true);
				} else {
					// 开始倒计时
					timeCount = new TimeCount(120000, 1000);
					timeCount.start();
				}
				break;

			case 2:
				// 找回密码，msg.obj的数据，展示内容，成功则关闭当前页
				handler.removeMessages(100);
				ResultBean result = (ResultBean) msg.obj;
				if (!TextUtils.isEmpty(result.getMsg())
						&& !"null".equals(result.getMsg())) {
					showToast(result.getMsg());
				}
				// Only the code "0" closes the page. On any other code the user stays and can
				// correct the input.
				if ("0".equals(result.getCode())) {
					FindPwdActivity.this.finish();
				}
				break;

			case 102:
				// 无网络
				showToast(getString(R.string.no_network));
				break;

			case 101:
				// 连接失败
				handler.removeMessages(100);
				getcode_btn.setEnabled(true);
				showToast(getString(R.string.connect_fail));
				break;

			// This case runs only if no reply or failure removed message 100 within 60 s. It
			// re-enables the code button even when the timed-out request was a password reset.
			case 100:
				// 连接超时
				getcode_btn.setEnabled(true);
				showToast(getString(R.string.connect_out_time));
				break;
			}
			stopProgressDialog();
		}
	};
}
