/*
 * Checks the user's current password before the payment-password screen opens. A submit trims the
 * input, rejects an empty value, and sends it with the stored user id through MallApi. The reply
 * comes back to MyHandler, where code 1 opens PayPasswordActivity and closes this screen, and the
 * other codes show a message.
 */
package com.renrorio.tqw.ui.mall.activity;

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
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.ui.FindPwdActivity;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.lang.ref.WeakReference;

/**
 * 
 * 验证密码
 * 
 *
 */
public class VerifyPasswordActivity extends StsActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private TextView tv_back;
	private TextView tv_forget_pwd;
	private EditText et_pwd;
	private TextView tv_submit;

	private MallApi api;

	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_password);

		initView();
		initData();
	}

	private void initData() {
		api = new MallApi(this, new MyHandler(this));		
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);

		tv_back.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_back:
		    finish();
			break;
		case R.id.tv_submit:
			// Leading and trailing spaces are removed, so input made only of spaces counts as
			// empty and is never sent.
			pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				showToast("密码不能为空");
			} else {
				UserInfo mUserInfo = SharedPerferenceUtil
						.getUserInfo(VerifyPasswordActivity.this);
				// The network check comes after the empty check, so an empty field is reported
				// first even when offline.
				if (!NetworkUtil.isNetworkConnected(this)) {
					showToast("网络错误，请检查您的网络");
				} else {
					startProgressDialog();
					Log.i("info", "========验证密码的参数======" + "id == "
							+ mUserInfo.getId());
					api.verifyPassword(mUserInfo.getId(), pwd);
				}
			}
			break;
		case R.id.tv_forget_pwd:
			// This screen stays open under the password-recovery screen, so pressing back returns
			// here.
			startActivity(new Intent(this,FindPwdActivity.class));
			break;
		}
	}

	/**
	 * Static, and holding the activity only weakly, so a reply that arrives after the screen is
	 * gone is dropped by the null check below.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(VerifyPasswordActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final VerifyPasswordActivity ac = (VerifyPasswordActivity) mActivity
					.get();
			super.handleMessage(msg);
			if (ac == null) {

			} else {
				switch (msg.what) {
				case 1:	
					ac.stopProgressDialog();
					ac.startActivity(new Intent(ac, PayPasswordActivity.class));
					// Finishing takes this screen off the back stack, so pressing back from the
					// payment-password screen does not return to it.
					ac.finish();
					break;

				case 100:
					ac.showToast("网络错误，请重试");
					ac.stopProgressDialog();
					break;
				// Codes 1, 3, 5 and 100 close the progress dialog, while codes 2 and 4 only show
				// the message in msg.obj.
				case 2:
					ac.showToast(msg.obj.toString());
					break;
				case 3:
					ac.showToast(msg.obj.toString());
					ac.stopProgressDialog();
					break;
				case 4:
					ac.showToast(msg.obj.toString());		
					break;
				case 5:
					ac.showToast(msg.obj.toString());
					ac.stopProgressDialog();
					break;
				}
				
			}

		}
	}

}
