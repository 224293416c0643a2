/*
 * Lets the logged-in user top up a balance by entering a whole-number amount, choosing WeChat or
 * Alipay in a dialog, and starting that payment. One onClick serves the confirm button and both
 * dialog entries, so the amount is read and checked again on every click. On the Alipay path,
 * MallApi first asks for an order, whose reply reaches MyHandler and then PayUtil; on the WeChat
 * path, the request map goes straight to WeChatPayUtil. The screen closes with a result code,
 * either from the Alipay success callback or from an EventBus event with code 5. It registers for
 * the bus in onCreate and unregisters in onDestroy.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.api.RequestConstant;
import com.renrorio.tqw.bean.PayBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.utils.PayUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.wepay.WeChatPayUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 余额充值
 */
public class ReChargerActivity extends StsActivity implements View.OnClickListener {
	private ImageView iv_back;
	private Button btn_ensure_recharge;
	private EditText et_charge_money;
	private AlertDialog alertDialog;

	private MallApi api;
	/**
	 * Filled from the order reply and handed to PayUtil for the Alipay step.
	 */
	private PayBean payBean = new PayBean();

	private String uid;
	private String money;
	private String payment;

	private HashMap<String, String> hashMap;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reacharge);
		EventBus.getDefault().register(this);
		findViews();
		setListener();
		getData();
		doLogic();
	}

	private void setListener() {
		btn_ensure_recharge.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	private void doLogic() {
		api = new MallApi(this, new MyHandler(this));
	}

	private void getData() {
		UserInfo mUserInfo = SharedPerferenceUtil.getUserInfo(this);
		// uid is read once, at creation, and sent with every top-up request.
		uid = mUserInfo.getId();
	}

	private void findViews() {
		btn_ensure_recharge = (Button) this.findViewById(R.id.btn_ensure_recharge);
		et_charge_money = (EditText) findViewById(R.id.et_charge_money);
		iv_back = (ImageView) findViewById(R.id.iv_back);
	}

	@Override
	public void onClick(View v) {
		// 返回不需要校验充值金额
		if (v.getId() == R.id.iv_back) {
			finish();
			return;
		}
		String str = et_charge_money.getText().toString();
		if(TextUtils.isEmpty(str)){
			Toast.makeText(this,"请输入充值金额", Toast.LENGTH_SHORT).show();
			return ; 
		}
		// Text that is not a number, such as a lone ".", counts as 0. Fractions are cut off, so "9.9"
		// becomes 9 and "0.5" becomes 0 and is rejected.
		int intMoney;
		try {
			intMoney = Double.valueOf(str).intValue();
		} catch (NumberFormatException e) {
			intMoney = 0;
		}
		// Only an amount of 0 is stopped here. money keeps the truncated whole number, so "12.8"
		// is sent as "12".
		if(intMoney == 0){
			Toast.makeText(this,"充值金额不能等于0哦", Toast.LENGTH_SHORT).show();
			return; 
		}else{
			money = String.valueOf(intMoney);
		}
		// The confirm button only opens the method dialog. The two dialog entries start the actual
		// payment with the amount just checked.
		switch (v.getId()) {
			case R.id.btn_ensure_recharge:
				showPayMethodDialog();
				break;
			case R.id.weixin_pay:
				// This shared static flag is set only on the WeChat path; the Alipay path leaves
				// it unchanged.
				RequestConstant.ISCHARGER = true;
				payment = "3";
				hashMap = new HashMap<String, String>();
				hashMap.put("uid", uid);//用户id
				hashMap.put("money", money);//金额
				hashMap.put("payment", payment);//支付方式 2.支付宝 3.微信
				WeChatPayUtil weiChatPay = new WeChatPayUtil(this);
				weiChatPay.pay_weixin_charge(hashMap);
				alertDialog.dismiss();
				break;
			case R.id.alipay:
				payment = "2";
				HashMap<String, String> hashMap1 = new HashMap<String, String>();
				hashMap1.put("uid", uid);//用户id
				hashMap1.put("money", money);//金额
				hashMap1.put("payment", payment);//支付方式 2.支付宝 3.微信
				startProgressDialog();
				// No payment starts yet. The order number arrives in MyHandler as code 0, which
				// then calls aliPayCharge.
				api.ReCharge(hashMap1);
				alertDialog.dismiss();
				break;
		}
	}

	/**
	 * Starts Alipay for the order held in payBean, and on success closes the screen with result
	 * code 123.
	 */
	private void aliPayCharge(PayBean payBean) {
		PayUtil payUtil = new PayUtil(ReChargerActivity.this, payBean);
		payUtil.zhiFuBaoPayWithUrl(R.string.url_our_charge_alipay2);
		payUtil.setPayListener(new PayUtil.PaySuccessListener() {
			@Override
			public void success() {
				setResult(123);
				finish();
			}
		});
	}

	private AlertDialog initDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		return builder.create();
	}

	private void showPayMethodDialog() {
		alertDialog = initDialog();
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_charge_method, null);
		alertDialog.setView(contentView);
		// 这里可以设置dialog的高和宽
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int width = getResources().getDisplayMetrics().widthPixels;
		lp.width = width; // 宽度设置为屏幕宽度
		// The height is 300 pixels, so it does not scale with screen density, while the width
		// spans the whole screen.
		lp.height = 300;
		lp.gravity = Gravity.CENTER; // 设置对话框的位置居中
		alertDialog.getWindow().setAttributes(lp);
		// Clicks on these two entries come back to onClick, whose switch tells them apart by view
		// id.
		contentView.findViewById(R.id.weixin_pay).setOnClickListener(this);
		contentView.findViewById(R.id.alipay).setOnClickListener(this);
		alertDialog.show();
	}


	private class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(ReChargerActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ReChargerActivity ac = (ReChargerActivity) mActivity.get();
			super.handleMessage(msg);
			if (mActivity == null) {

			} else {
				switch (msg.what) {
					case 0:
						JSONObject obj = (JSONObject) msg.obj;
						payBean.setName( "示例商城余额充值");
						// The order number and amount come from the server reply, so the price
						// passed to Alipay is the one returned, not the raw text field.
						payBean.setOrderNum(obj.optString("orderNo"));
						payBean.setPrice(obj.optString("money"));

						aliPayCharge(payBean);

						break;
					case 1:
						ac.showToast(msg.obj.toString());
						break;

					case 5:
						ac.showToast(msg.obj.toString());
						break;

					case 100:
						ac.showToast("网络错误，请重试");
						break;
				}
				// Runs for every reply code, closing the spinner opened before the Alipay order
				// request.
				ac.stopProgressDialog();
			}
		}
	}


	/**
	 * Code 5 carries a Boolean, and true closes the screen with result code 321, which a caller
	 * can tell apart from the Alipay code 123. Other codes are ignored.
	 */
	public void onEventMainThread(EventCenter eventCenter) {
		Log.i("onEventMainThread", "=========onEventMainThread========" + eventCenter.getResultCode());
		switch (eventCenter.getResultCode()) {
			case 5:
				boolean isCharge = (Boolean) eventCenter.getMsg();
				if (isCharge) {
					setResult(321);
					finish();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate so the bus drops its reference to this screen.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
