/*
 * Collects a phone number, verification code, password and optional invitation code, and registers
 * the account through HTTP POSTs run as tasks on manager. Worker runnables never touch views; they
 * post numbered messages to handler, which updates the UI on the main thread and dismisses the
 * progress dialog after every message. Each request also schedules message 100 for 60 seconds
 * later as a timeout toast. The reply and failure branches remove it. With an invitation code,
 * onClick calls api.getInvitecode instead of register, and register runs only after the user
 * confirms the inviter shown for message 4. On success the user info is stored and an optional
 * cropped portrait is uploaded.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.bean.InviteCode;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.UploadFileUtil;
import com.meg7.widget.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends StsActivity implements View.OnClickListener {

	private CircleImageView head_img;
	private EditText phone_et;
	private EditText email_et;
	private EditText user_name_et;
	private EditText password_et;
	private EditText repassword_et;
	private EditText register_vercode_et;
	private EditText register_invite_code_et;
	private Button finish_btn;
	private Button register_getcode_btn;
	private WebView yaoqingma;

	private LinearLayout back_btn;
	private TextView title;

	/**
	 * Portrait returned by PortraitClipActivity; if it stays null, no upload happens after
	 * registration.
	 */
	private Bitmap bm;

	/**
	 * Created fresh for each code request in getTelCode; handler case 3 cancels it.
	 */
	private TimeCount timeCount;

	/**
	 * phone is refreshed on every edit by the TextWatcher and again by checkInfo; the other fields
	 * are set only by checkInfo.
	 */
	private String phone;
	private String email;
	private String verCode;
	private String inviteCode;
	private String userName;
	private String pwd;

	/**
	 * Written on the worker thread in register() before message 1 is posted, then read by handler
	 * case 1.
	 */
	private UserInfo userInfo;

	private PartnerApi api;

	private InviteCode info;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
		// PartnerApi is given the same handler that this class's request runnables post to.
		api = new PartnerApi(this, handler);
		CountUtil.count(this, "注册", 0, null);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initView() {

		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		head_img = (CircleImageView) findViewById(R.id.register_head_img);
		phone_et = (EditText) findViewById(R.id.register_phone_et);
		email_et = (EditText) findViewById(R.id.register_email_et);
		user_name_et = (EditText) findViewById(R.id.register_user_name_et);
		password_et = (EditText) findViewById(R.id.register_password_et);
		repassword_et = (EditText) findViewById(R.id.register_repassword_et);
		register_vercode_et = (EditText) findViewById(R.id.register_vercode_et);
		register_invite_code_et = (EditText) findViewById(R.id.register_invite_code_et);
		finish_btn = (Button) findViewById(R.id.register_finish_btn);
		register_getcode_btn = (Button) findViewById(R.id.register_getcode_btn);
		yaoqingma = (WebView) findViewById(R.id.yqm_wbe);

		WebSettings webSettings = yaoqingma.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		title.setText(getString(R.string.register_title));
		back_btn.setOnClickListener(this);
		head_img.setOnClickListener(this);
		finish_btn.setOnClickListener(this);
		register_getcode_btn.setOnClickListener(this);
		phone_et.addTextChangedListener(new TextWatcher() {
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
				phone = phone_et.getText().toString();
				// Enables the get-code button at exactly 11 characters; checkTelInfo checks the
				// format later. Typing the 10th digit leaves the button disabled, the 11th enables
				// it, and a 12th disables it again.
				if (phone.length() == 11) {
					register_getcode_btn.setEnabled(true);
				} else {
					register_getcode_btn.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getTelCode() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// Timeout guard: unless a reply branch removes it, message 100 shows a timeout toast
			// after 60 s.
			handler.sendEmptyMessageDelayed(100, 60000L);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone", phone);
					String result = MyHttpUtil.doPost((getString(R.string.ip) + getString(R.string.url_register_msg)),params);
					// A null or empty body is treated as a connection failure (101); otherwise the
					// parsed ResultBean goes to case 3.
					if (!TextUtils.isEmpty(result)) {
						ResultBean r = JSONParser.getResult(result);
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = r;
						handler.sendMessage(msg);
					}else {
						handler.sendEmptyMessage(101);
					}
				}
			});

			// The countdown starts at once, without waiting for the reply. It lasts 120000 ms in
			// 1000 ms ticks, and onFinish restores the label and re-enables the button.
			timeCount = new TimeCount(120000, 1000);
			timeCount.start();
		}else {
			// Re-enables the button that onClick disabled before calling this, since no request
			// was sent.
			register_getcode_btn.setEnabled(true);
			handler.sendEmptyMessage(102);
		}
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public void onFinish() {
			register_getcode_btn.setText("获取验证码");
			register_getcode_btn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 5500 ms left shows 5秒.
			register_getcode_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 请求注册
	 */
	private void register() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000L);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					String virturalid = SharedPerferenceUtil.getVirtualId(RegisterActivity.this);
					params.put("tel", phone);
					params.put("code", verCode);
					params.put("passwd", pwd);
					// coupons is sent only when an invitation code was entered.
					if(!TextUtils.isEmpty(inviteCode)){
						params.put("coupons", inviteCode);
					}
					// luid carries the virtual id stored on the device.
					params.put("luid", virturalid);
					String result = MyHttpUtil.doPost(getString(R.string.ip)+getString(R.string.url_register), params);
					// Any non-empty reply goes to case 1, even a rejection; case 1 decides by the
					// result code.
					if(!TextUtils.isEmpty(result)){
						userInfo = JSONParser.getRegisterResult(result);
						handler.sendEmptyMessage(1);
					}else {
						handler.sendEmptyMessage(101);
					}
				}
			});
		}else {
			handler.sendEmptyMessage(102);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_head_img:
			Intent intent = new Intent(this, PortraitClipActivity.class);
			// Request code 100 is matched in onActivityResult; it has nothing to do with handler
			// message 100.
			startActivityForResult(intent, 100);
			break;
		case R.id.register_getcode_btn:
			if (checkTelInfo()) {
				// Disabled before the request so a second tap cannot start another; the countdown
				// or case 3 enables it again.
				register_getcode_btn.setEnabled(false);
				getTelCode();
			}
			break;
		case R.id.register_finish_btn:
			if (checkInfo()) {
				if(TextUtils.isEmpty(inviteCode)){
					register();
				}else {
					api.getInvitecode(inviteCode);
				}
				
			}
			break;
		case R.id.page_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 验证信息
	 */
	private boolean checkInfo() {
		// Reads every field fresh, so checkTelInfo validates the current phone text.
		phone = phone_et.getText().toString();
		verCode = register_vercode_et.getText().toString();
		email = email_et.getText().toString();
		userName = user_name_et.getText().toString();
		pwd = password_et.getText().toString();
		String repwd = repassword_et.getText().toString();
		inviteCode = register_invite_code_et.getText().toString();
		boolean result = false;
		// Rules are checked in order, and only the first failing rule shows a toast.
		if(checkTelInfo()){
			if(TextUtils.isEmpty(verCode)){
				showToast("验证码不能为空");
			}else if(TextUtils.isEmpty(pwd)){
				showToast("密码不能不用");
			}else if(TextUtils.isEmpty(repwd)){
				showToast("确认密码不能不用");
			}else if(!pwd.equals(repwd)){
				showToast("两次输入密码不一致，请重新输入");
			}else if(pwd.length()<6){
				showToast("密码长度须大于6位，请重新输入");
			}else {
				result = true;
			}
		}
		return result;
	}

	public boolean checkTelInfo() {
		boolean result = false;
		if (TextUtils.isEmpty(phone)) {
			showToast("手机号码不能为空");
		} else {
			// Requires exactly 11 digits, starting with 1 and then 3, 4, 5, 7 or 8. The anchors
			// make find() act as a full match, so 13812345678 passes and 12812345678 fails on its
			// second digit.
			Pattern p = Pattern.compile("^[1][34578]\\d{9}$");
			Matcher matcher = p.matcher(phone);
			if (matcher.find()) {
				result = true;
			} else {
				showToast("手机号码输入有误");
			}
		}
		return result;
	}

	public boolean checkEmailInfo() {
		boolean result = false;
		if (TextUtils.isEmpty(email)) {
			showToast("邮箱不能为空");
		} else {
			String rule = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern pattern = Pattern.compile(rule);
			Matcher matcher = pattern.matcher(email);
			if (matcher.find()) {
				result = true;
			} else {
				showToast("邮箱输入有误");
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the portrait request (100) with RESULT_OK is handled; the bitmap comes from the
		// "data" extra.
		if (resultCode == RESULT_OK && requestCode == 100) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bm = (Bitmap) bundle.getParcelable("data");
					head_img.setImageBitmap(bm);
				}
			}
		}
	}

	/**
	 * Message codes: 1 register reply, 2 portrait upload reply, 3 code request reply, 4 invitation
	 * lookup result, 5 a toast text, 100 timeout, 101 empty reply, 102 no network.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.removeMessages(100);
				ResultBean bean = userInfo.getResult();
				if(!TextUtils.isEmpty(bean.getMsg())){
					showToast(bean.getMsg());
				}
				// Only code "0" counts as success. It marks the device registered, starts the
				// upload if a portrait was chosen, saves userInfo and closes with RESULT_OK.
				if("0".equals(bean.getCode())){
					SharedPerferenceUtil.setStateIsRegister(RegisterActivity.this, true);
					if(bm!=null){
						UploadFileUtil util = new UploadFileUtil();
						util.setOnUploadListener(uploadListener);
						// The uid from the registration reply is appended as a query parameter to
						// the upload URL.
						util.uploadFile(bm, getString(R.string.ip)+getString(R.string.url_upload_head)+"?uid="+userInfo.getId());
					}
					SharedPerferenceUtil.setUserInfo(RegisterActivity.this, userInfo);
					SharedPerferenceUtil.isThirdLogin(RegisterActivity.this, true);
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 2:
				ResultBean result = (ResultBean) msg.obj;
				if(result!=null && !TextUtils.isEmpty(result.getMsg())){
					showToast(result.getMsg());
				}
				break;
			/* 此处为获取验证码*/
			case 3:
				removeMessages(100);
				ResultBean r = (ResultBean) msg.obj;
				if(r!=null){
					// A result code other than "0" stops the countdown at once so the user can ask
					// again; on "0" the countdown keeps running.
					if(!TextUtils.equals("0", r.getCode())){
						timeCount.cancel();
						register_getcode_btn.setText("获取验证码");
						register_getcode_btn.setEnabled(true);
					}
					if(!TextUtils.isEmpty(r.getMsg())){
						showToast(r.getMsg());
					}
				}
				break;
			case 4:
				info = (InviteCode) msg.obj;
				confirmInviter(info);
				break;
			case 5:
				showToast(msg.obj.toString());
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
			}
			// Runs after every message, including 100 and 102.
			stopProgressDialog();
		}
	};
	
	UploadFileUtil.OnUploadListener uploadListener = new UploadFileUtil.OnUploadListener() {
		@Override
		public void onUploadDone(int responseCode, String message) {
			// Only HTTP 200 responses are forwarded, as message 2; other codes are dropped.
			if(responseCode==200){
				ResultBean info = JSONParser.getResult(message);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}
	};
	
	private Object getHtmlObject(){  
		   Object insertObj = new Object() {  
	        public void JavacallHtml() {  
	        	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						yaoqingma.loadUrl("javascript: showHtmlcallJava()");
						showToast("isThis");
					}
				}); 
			};  
		   };  
		   return insertObj;
	}
	
	/**
	 * The positive button calls register() to send the form; the negative button only closes the
	 * dialog and leaves the form open.
	 */
	private void confirmInviter(InviteCode info){
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您的邀请人是:"+info.getPhone());
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				startProgressDialog();
				register();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		builder.create().show();
	}

}
