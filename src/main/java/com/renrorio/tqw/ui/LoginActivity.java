/*
 * Signs a user in either with an account name and password checked by the app server, or through
 * QQ or Sina Weibo authorization via Frontia, and closes with RESULT_OK once signed in. Password
 * login queues a POST, parses the reply into the shared userInfo field and hands it to the
 * main-thread handler as message 1, which stores the profile and registers the push tag.
 * Third-party login records the platform in fromLogin, fetches the platform profile, saves it
 * locally, then asks the server whether that id is known. Message 2 carries the server's answer
 * and either closes the screen or offers to complete registration. Screens started for a result
 * close this one too when they return RESULT_OK.
 */
package com.renrorio.tqw.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.partner.config.EventBusResultCode;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JPushTools;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends StsActivity implements View.OnClickListener {
	private LinearLayout back_btn;
	private TextView title;
	private EditText name_et, password_et;
	private TextView forgetpwd_tv;
	private Button login_btn, register_btn;
	private ImageView threeqq_img, threesina_img;
	/**
	 * Stays -1 until a platform icon is tapped; 0 selects QQ and 1 selects Sina, and userinfo
	 * reads it later to choose the id prefix and the platform to log out of.
	 */
	private int fromLogin = -1;// 第3方登录类型
	private JPushTools jTools;
	private RelativeLayout rl_title;
	/**
	 * Copied from the inputs in login and read by the queued task, so they hold the values from
	 * the moment the button was pressed.
	 */
	private String name, pwd;
	private FrontiaAuthorization mAuthorization;
	/**
	 * Written by the queued password-login task or by the third-party profile callback, and read
	 * by the handler for message 1; it stays null until one of them sets it.
	 */
	private UserInfo userInfo;

	private WindowManager wm;
	/**
	 * The what value selects the outcome: 1 is a password-login reply, 2 the third-party existence
	 * flag, 100 the 60-second timeout, 101 an empty server reply and 102 no network. Every case,
	 * and any other what value, ends by closing the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cancels the pending timeout so the timeout toast does not follow a reply that
				// has already been handled.
				handler.removeMessages(100);
				ResultBean result = userInfo.getResult();
				// Code "0" means success: the profile and login flags are saved, the user id
				// becomes the push tag, and the screen closes with RESULT_OK. Any other code
				// leaves the screen open.
				if ("0".equals(result.getCode())) {
					SharedPerferenceUtil.setUserInfo(LoginActivity.this,
							userInfo);
					SharedPerferenceUtil.setIsLocalLogin(LoginActivity.this,
							true);
					SharedPerferenceUtil.setStateIsRegister(LoginActivity.this,
							true);
					SharedPerferenceUtil.isThirdLogin(LoginActivity.this, true);
					jTools.setTag(userInfo.getId());
					LoginActivity.this.setResult(RESULT_OK);
					LoginActivity.this.finish();
				}
				// The server message is shown for success and failure alike, whenever it is
				// present.
				if (!TextUtils.isEmpty(result.getMsg())) {
					showToast(result.getMsg());
				}
				// The LOGIN event is posted after every reply, whatever its code.
				EventBus.getDefault().post(new EventCenter(null, EventBusResultCode.LOGIN));
				break;

			case 2:
				// The Boolean put in obj by isExist; true means the server already knows the
				// third-party id.
				boolean isExist = (Boolean) msg.obj;
				SharedPerferenceUtil.isThirdLogin(LoginActivity.this, isExist);
				if (isExist) {
					setResult(RESULT_OK);
					LoginActivity.this.finish();
				} else {
					// Unknown ids get a prompt to complete registration instead of closing.
					toImproveData();
				}
				break;

			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			}
			stopProgressDialog();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		jTools = new JPushTools(this);

		wm = this.getWindowManager();
		initView();
		CountUtil.count(this, "登录页面", 0, null);
		// Must be set before any icon tap, because both third-party login paths call
		// mAuthorization.
		mAuthorization = Frontia.getAuthorization();
	}

	/** 初始化控件 */
	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);

		name_et = (EditText) findViewById(R.id.login_name_et);
		password_et = (EditText) findViewById(R.id.login_password_et);
		forgetpwd_tv = (TextView) findViewById(R.id.login_forgetpwd_tv);
		login_btn = (Button) findViewById(R.id.login_btn);
		register_btn = (Button) findViewById(R.id.login_register_btn);
		threeqq_img = (ImageView) findViewById(R.id.login_threeqq_img);
		threesina_img = (ImageView) findViewById(R.id.login_threesina_img);

		title.setText(getString(R.string.login_tologin));

		back_btn.setOnClickListener(this);
		forgetpwd_tv.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		threeqq_img.setOnClickListener(this);
		threesina_img.setOnClickListener(this);

		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setBackgroundColor(Color.rgb(98, 137, 255));
	}

	/** 登录 */
	private void login() {
		name = name_et.getText().toString();
		pwd = password_et.getText().toString();
		// The name is checked before the password, so when both are empty only the account hint
		// shows.
		if (TextUtils.isEmpty(name)) {
			showToast("账户不能为空");
		} else if (TextUtils.isEmpty(pwd)) {
			showToast("密码不能为空");
		} else {
			if (NetworkUtil.isNetworkConnected(this)) {
				startProgressDialog();
				// Queues message 100 to fire one minute later as a timeout toast; handler case 1
				// removes it when a reply is processed.
				handler.sendEmptyMessageDelayed(100, 60 * 1000);
				manager.addTask(new Runnable() {
					public void run() {
						Map<String, String> params = new HashMap<String, String>();
						String virturalid = SharedPerferenceUtil
								.getVirtualId(LoginActivity.this);
						params.put("uname", name);
						params.put("passwd", pwd);
						// luid carries the virtual id stored in shared preferences, sent alongside
						// the credentials.
						params.put("luid", virturalid);
						String result = MyHttpUtil.doPost(
								getString(R.string.ip)
										.concat(getString(R.string.url_login)),
								params);
						// An empty reply counts as a connection failure (message 101); a non-empty
						// one is parsed and passed on as message 1, even if it reports an error
						// code.
						if (!TextUtils.isEmpty(result)) {
							Log.i("Tag", "login:" + result);
							userInfo = JSONParser.getLoginResult(result);
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(101);
						}
					}
				});
			} else {
				handler.sendEmptyMessage(102);
			}
		}
	}

	/**
	 * qq登录
	 */
	private void loginByQQ() {
		// On success the authorized account becomes Frontia's current account and its profile is
		// fetched. Failure and cancel are ignored, so the screen stays as it was and shows no
		// message.
		mAuthorization.authorize(this,
				FrontiaAuthorization.MediaType.QZONE.toString(),
				new FrontiaAuthorizationListener.AuthorizationListener() {
					@Override
					public void onSuccess(FrontiaUser result) {
						Frontia.setCurrentAccount(result);
						userinfo(FrontiaAuthorization.MediaType.QZONE
								.toString());
					}

					@Override
					public void onFailure(int errCode, String errMsg) {
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * 新浪微博登录
	 * */
	private void loginBySina() {
		// Enables single sign-on for Sina Weibo with the app key before authorizing.
		mAuthorization.enableSSO(
				FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINA_APP_KEY");

		mAuthorization.authorize(this,
				FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
				new FrontiaAuthorizationListener.AuthorizationListener() {
					@Override
					public void onSuccess(FrontiaUser result) {
						Frontia.setCurrentAccount(result);
						userinfo(FrontiaAuthorization.MediaType.SINAWEIBO
								.toString());
						// After the profile request is started, the cookie sync manager is created
						// and expired WebView cookies are dropped.
						CookieSyncManager.createInstance(LoginActivity.this);
						CookieManager cookieManager = CookieManager
								.getInstance();
						cookieManager.removeExpiredCookie();
					}

					@Override
					public void onFailure(int errCode, String errMsg) {
					}

					@Override
					public void onCancel() {
					}
				});

	}

	/**
	 * 获取用户基础数据
	 */
	public void userinfo(String mediaType) {
		// Asks Frontia for the profile on the given platform; a failure is ignored.
		mAuthorization.getUserInfo(mediaType, new FrontiaAuthorizationListener.UserInfoListener() {
			@Override
			public void onSuccess(FrontiaUser.FrontiaUserDetail result) {
				userInfo = new UserInfo();
				userInfo.setName(result.getName());
				String save_Id = "";
				// The stored id is the platform id with a prefix chosen by fromLogin: QQ id 12345
				// becomes "q_12345" and Sina id 12345 becomes "s_12345". Any other fromLogin
				// leaves the id unset and save_Id empty.
				switch (fromLogin) {
				case 0:
					save_Id = "q_" + result.getId();
					userInfo.setId(save_Id);
					break;
				case 1:
					save_Id = "s_" + result.getId();
					userInfo.setId(save_Id);
					break;
				}
				userInfo.setHeadImg(result.getHeadUrl());
				// The existence check is queued before the profile is saved. The profile is then
				// saved and marked as non-local, whatever the server later answers.
				isExist(save_Id);
				SharedPerferenceUtil.setIsLocalLogin(LoginActivity.this, false);
				SharedPerferenceUtil.setUserInfo(LoginActivity.this, userInfo);
				// The platform authorization is cleared right after its profile is read, so the
				// next tap on that icon authorizes again.
				switch (fromLogin) {
				case 0:
					startQQZoneLogout();
					break;
				case 1:
					startSinaWeiboLogout();
					break;
				}
			}

			@Override
			public void onFailure(int errCode, String errMsg) {

			}
		});
	}

	private void isExist(final String userId) {
		// The progress dialog opens before the network check, so the no-network path relies on
		// message 102 to close it.
		startProgressDialog();
		if (NetworkUtil.isNetworkConnected(this)) {
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("third_num", userId);
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_judge_third)),
							params);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "third--" + result);
						// The parsed flag is sent as msg.obj of message 2; an empty reply sends
						// message 101 instead.
						boolean isExist = JSONParser.IsThirdExist(result);
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = isExist;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(101);
					}
					Log.i("Tag", "isLogin-" + result);
				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * 跳转到完善信息页面
	 */
	private void toImproveData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.improve_app));
		builder.setTitle(getString(R.string.prompt));
		// Confirm opens the completion screen with request code 101; its RESULT_OK comes back
		// through onActivityResult and closes this screen.
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(LoginActivity.this,
								FinishRegisterActivity.class);
						startActivityForResult(intent, 101);
					}
				});

		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Declining also closes with RESULT_OK; the third-party profile was
						// already saved in userinfo.
						setResult(RESULT_OK);
						LoginActivity.this.finish();
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_btn:
			finish();
			break;
		case R.id.login_forgetpwd_tv:
			Intent intent = new Intent(this, FindPwdActivity.class);
			intent.putExtra("from", 1);
			startActivity(intent);
			break;
		case R.id.login_btn:
			login();
			break;
		case R.id.login_register_btn:
			Intent intent1 = new Intent(this, RegisterActivity.class);
			// A RESULT_OK from registration (request 100) also closes this screen, through
			// onActivityResult.
			startActivityForResult(intent1, 100);
			break;
		case R.id.login_threeqq_img:
			// fromLogin must be set before the login call, because the profile callback reads it.
			fromLogin = 0;
			loginByQQ();
			break;
		case R.id.login_threesina_img:
			fromLogin = 1;
			loginBySina();
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from any request code is passed on and closes this screen; other results
		// keep it open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 注销新浪微博账号
	 */
	private void startSinaWeiboLogout() {
		boolean result = mAuthorization
				.clearAuthorizationInfo(FrontiaAuthorization.MediaType.SINAWEIBO
						.toString());
		// The current Frontia account is reset to null only when clearing the stored authorization
		// succeeds.
		if (result) {
			Frontia.setCurrentAccount(null);
		}
	}

	/**
	 * 注销QQ账号
	 */
	private void startQQZoneLogout() {
		boolean result = mAuthorization
				.clearAuthorizationInfo(FrontiaAuthorization.MediaType.QZONE
						.toString());
		if (result) {
			Frontia.setCurrentAccount(null);
		}
	}

}
