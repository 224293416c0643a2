/*
 * Validates an Alipay account and a withdrawal amount, then withdraws in two steps. First
 * preWithdrawCash returns a PreCash quote, and MyHandler shows it in a CashTipsDialog. Confirming
 * that dialog sends applyCash with the stored account, real name and amount. The limits and the
 * holder's name come from the starting Intent in before(). A successful withdrawal posts an
 * EventCenter on EventBus and closes the screen; both requests report to the same handler and are
 * told apart by msg.what.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.bean.PartnerIndexInfo;
import com.renrorio.tqw.ui.partner.bean.PreCash;
import com.renrorio.tqw.view.CashTipsDialog;
import com.renrorio.tqw.view.CashTipsDialog.OnWithdrawCashListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 申请提现界面
 */
@SuppressWarnings("unused")
public class ApplyCashActivity extends StsActivity implements OnClickListener {

	private TextView tv_user_name, tv_user_money, tv_btn_submit, tv_back,
			tv_title, tv_more, tv_protocol, tv_apply_count;
	private EditText et_user_acount, et_user_cash;
	private CheckBox cb_agree;
	PartnerApi api;
	/**
	 * Strings from the starting Intent. most is shown as the per-transaction limit, remain as the
	 * requests left today and cash as the balance; applyCash parses most and cash as doubles.
	 */
	private String most, remain, cash;
	private CashTipsDialog dialog;
	private PartnerIndexInfo info;
	/**
	 * Filled in before() and applyCash, then reused when the confirmation dialog fires, so the
	 * second request sends exactly the values that passed validation.
	 */
	String realName, acount, money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applycash);
		// initView has to run before before(), which writes the Intent values into the views it
		// looks up.
		initView();
		before();
		initData();
	}

	private void before() {
		info = new PartnerIndexInfo();
		Intent intent = getIntent();
		realName = intent.getStringExtra("truename");
		most = intent.getStringExtra("most");
		remain = intent.getStringExtra("remain");
		cash = intent.getStringExtra("cash");//剩余金额
		tv_apply_count.setText("1.每笔限额" + most + "元，本日还可申请"
				+ (rePlace(remain)) + "次");
		tv_user_money.setText(cash + "元");
		tv_user_name.setText(realName);
	}

	/**
	 * Maps the strings "0" to "3" to Chinese numeral words for the daily-count text. Any other
	 * value, including null or empty, gives an empty string.
	 */
	private String rePlace(String remain) {
		if (!TextUtils.isEmpty(remain)) {
			if (remain.equals("0")) {
				return "零";
			} else if (remain.equals("1")) {
				return "一";
			} else if (remain.equals("2")) {
				return "二";
			} else if (remain.equals("3")) {
				return "三";
			}
		}
		return "";
	}

	private void initData() {
		tv_title.setText("申请提现");
		api = new PartnerApi(this, new MyHandler(this));
	}

	private void initView() {
		tv_user_name = (TextView) this.findViewById(R.id.tv_user_name);
		tv_user_money = (TextView) this.findViewById(R.id.tv_user_money);
		tv_btn_submit = (TextView) this.findViewById(R.id.tv_btn_submit);
		tv_back = (TextView) this.findViewById(R.id.tv_back);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		et_user_acount = (EditText) this.findViewById(R.id.et_user_acount);
		et_user_cash = (EditText) this.findViewById(R.id.et_user_cash);
		cb_agree = (CheckBox) this.findViewById(R.id.cb_agree);
		tv_more = (TextView) this.findViewById(R.id.tv_more);
		tv_protocol = (TextView) this.findViewById(R.id.tv_protocol);
		// Underlines the protocol link text by setting the paint flag.
		tv_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_apply_count = (TextView) this.findViewById(R.id.tv_apply_count);
		tv_btn_submit.setOnClickListener(this);
		tv_protocol.setOnClickListener(this);
		tv_more.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_more:
			Intent intent = new Intent(ApplyCashActivity.this,
					CashRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_protocol:
			startActivity(new Intent(ApplyCashActivity.this,
					WithdrawCashProtocolActivity.class));
			break;
		case R.id.tv_btn_submit:
			applyCash();
			break;
		default:
			break;
		}
	}

	/**
	 * 申请提现
	 */
	private void applyCash() {
		acount = et_user_acount.getText().toString().trim();
		money = et_user_cash.getText().toString().trim();
		// Checks run in order and only the first failure is reported. The parseDouble calls are
		// reached only after the amount is known to be non-empty, a number and not to start with "0".
		if (TextUtils.isEmpty(acount)) {
			showToast("请输入支付宝账号");
		} else if (!isPostBox(acount) && !isPhone(acount)) {
			showToast("请输入正确支付宝账号");
		} else if (TextUtils.isEmpty(money)) {
			showToast("请输入提现金额");
		} else if (money.subSequence(0, 1).equals("0") || !money.matches("\\d*\\.?\\d+|\\d+\\.")) {
			showToast("输入提现金额不合法");
		} else if (Double.parseDouble(money) > Double.parseDouble(most)) {
			showToast("提现金额已超过可提现金额");
		} else if (Double.parseDouble(money) > Double.parseDouble(cash)) {
			showToast("提现金额已超过可提现金额");
		} else if (Double.parseDouble(money) < 100) {
			showToast("提现金额不少于100元");
		} else if (!cb_agree.isChecked()) {
			showToast("请先勾选同意淘企网提现服务协议");
		} else {
			startProgressDialog();
			api.preWithdrawCash(money);
		}
	}

	/**
	 * 验证邮箱是否合法
	 */
	private boolean isPostBox(String acount2) {
		// Accepts email-shaped text: an alphanumeric local part with single '-', '|' or '.'
		// separators, then '@', then dot-terminated alphanumeric labels that may each contain one
		// hyphen group, then an alphabetic ending of two or more letters.
		String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(acount2);
		return matcher.matches();
	}

	/**
	 * 验证手机号码是否合法
	 */
	private boolean isPhone(String acount2) {
		// Matches exactly eleven digits that start with 1 and have 3, 4, 5, 7 or 8 as the second
		// digit, for example "13800000000".
		String regExp = "[1][34578]\\d{9}";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(acount2);
		return m.matches();
	}

	/**
	 * Keeps only a WeakReference to the activity, so a reply that arrives after the screen is gone
	 * is ignored.
	 */
	static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(ApplyCashActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ApplyCashActivity ac = (ApplyCashActivity) mActivity.get();
			super.handleMessage(msg);
			if (ac != null) {
				switch (msg.what) {
				//申请提现前置接口
				case 5:
					// The quote's money, surplus and charges are shown together with the validated
					// name and account. The real withdrawal is sent only when the user confirms,
					// which restarts the progress dialog that is stopped below.
					PreCash pre = (PreCash) msg.obj;
					ac.dialog = new CashTipsDialog(ac, ac.realName, ac.acount,
							pre.getMoney(), pre.getSurplus(), pre.getCharges());
					ac.dialog
							.OnWithdrawCashListener(new OnWithdrawCashListener() {

								@Override
								public void onWithdrawCashListener() {
									ac.startProgressDialog();
									//申请提现
									ac.api.applyCash(ac.acount, ac.realName, ac.money);
								}
							});
					ac.dialog.show();
					break;
				//申请提现成功
				case 2:
					ac.showToast(msg.obj.toString());
					// Posts the PartnerIndexInfo created in before() together with 0 on the
					// default EventBus before closing.
					EventBus.getDefault().post(
							new EventCenter(ac.info, 0));
					ac.finish();
					break;
				case 3:
					ac.showToast("本日提现次数已用完");
					break;
				case 100:
					ac.showToast("网络错误，请重试");
					break;
				default:
					break;
				}
				// Runs after every handled message, so the progress dialog closes on success,
				// failure and network error alike.
				ac.stopProgressDialog();
			}
		}
	}
}
