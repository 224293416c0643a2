/*
 * Lets the user set a six-digit payment password. onClick checks that the first field is exactly
 * six digits and that the second field matches it, then shows a progress dialog and hands the
 * value to MallApi.setPayPassword. The reply arrives as a Message on MyHandler, which closes the
 * dialog, shows a toast, and closes the screen only when what is 1.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.ui.StsActivity;

import java.lang.ref.WeakReference;

/**
 * 设置支付密码（6位数字，输入两次）
 */
public class PayPasswordActivity extends StsActivity implements View.OnClickListener {

	private EditText et_pwd, et_password;
	private MallApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_paypwd);
		((TextView) findViewById(R.id.tv_title)).setText("设置支付密码");
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_password = (EditText) findViewById(R.id.et_password);
		findViewById(R.id.tv_back).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		// The handler is bound here so that replies to setPayPassword reach MyHandler; api must
		// exist before any submit click.
		api = new MallApi(this, new MyHandler(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
			return;
		}
		String pwd = et_pwd.getText().toString();
		// matches needs the whole string to fit, so "12345", "1234567" and "12a456" all fail; the
		// check against the second field runs only after this one passes.
		if (!pwd.matches("\\d{6}")) {
			showToast("支付密码为6位数字");
		} else if (!pwd.equals(et_password.getText().toString())) {
			showToast("两次输入的密码不一致");
		} else {
			startProgressDialog();
			api.setPayPassword(pwd);
		}
	}

	private static class MyHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while a reply is pending; if it is gone,
		 * handleMessage returns without touching any view.
		 */
		private final WeakReference<Activity> mActivity;

		public MyHandler(PayPasswordActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayPasswordActivity ac = (PayPasswordActivity) mActivity.get();
			if (ac == null) {
				return;
			}
			ac.stopProgressDialog();
			if (msg.what == 100) {
				ac.showToast("网络错误，请重试");
				return;
			}
			// Every what other than 100 reaches msg.obj.toString(), so those replies must carry a
			// non-null obj.
			ac.showToast(msg.obj.toString());
			if (msg.what == 1) {
				ac.finish();
			}
		}
	}
}
