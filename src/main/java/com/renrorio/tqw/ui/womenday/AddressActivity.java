/*
 * Lets the user enter recipient name, phone and address for a gift order, submits the order, then
 * starts an Alipay payment for it. The gift and the quantity arrive as intent extras and fix the
 * displayed total. Tapping the pay button validates the fields and, if they pass, posts the order;
 * the order number and amount in the reply feed a PayBean that PayUtil uses to pay. When payment
 * succeeds the screen returns result code 100 and closes.
 */
package com.renrorio.tqw.ui.womenday;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.PayBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.ui.SelectAddressActivity;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.PayUtil;
import com.renrorio.tqw.utils.RequestManager;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends StsActivity implements View.OnClickListener {

	private EditText et_name;
	private EditText et_phone;
	private TextView et_area;
	private EditText et_area_detail;
	private TextView tv_price;
	private TextView tv_gopay;
	private RelativeLayout lay_area;
	private TextView tv_back;
	private UserInfo info;
	private Intent intent;
	private WomenGift gift;
	/**
	 * Falls back to 0 when the "count" extra is missing, which makes both displayed totals 0.
	 */
	private int count = 0;

	private String name;
	private String phone;
	private String area;
	private String area_detail;

	/**
	 * Relative path only; getOrderInfo prefixes it with the R.string.ip resource.
	 */
	private final String url = "Taoqiwang/api.php/Taoqi/submitOrder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Must be read before setDatas, which dereferences gift to build the price text.
		gift = (WomenGift) intent.getSerializableExtra("gift");
		count = intent.getIntExtra("count", 0);
		setContentView(R.layout.activity_address);
		initView();
		setDatas();
	}

	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_area = (TextView) findViewById(R.id.et_area);
		et_area_detail = (EditText) findViewById(R.id.et_area_detail);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_gopay = (TextView) findViewById(R.id.tv_gopay);
		tv_back = (TextView) findViewById(R.id.tv_back);
		lay_area = (RelativeLayout) findViewById(R.id.lay_area);
		tv_back.setOnClickListener(this);
		lay_area.setOnClickListener(this);
		tv_gopay.setOnClickListener(this);

	}

	private void setDatas() {
		// info is loaded here and read later by getParams for user_id, so setDatas must run before
		// any order is sent.
		info = SharedPerferenceUtil.getUserInfo(AddressActivity.this);
		// Both parts scale by count: with tqb 50, cash 10 and count 3 the label reads
		// "150淘企币+30现金".
		tv_price.setText(gift.getTqb() * count + "淘企币+" + gift.getCash()
				* count + "现金");
	}

	private void getDatas() {
		name = et_name.getText().toString().trim();
		phone = et_phone.getText().toString().trim();
		area = et_area.getText().toString().trim();
		area_detail = et_area_detail.getText().toString().trim();
		// Requires 11 digits with a leading 1 and a second digit of 3, 4, 5, 7 or 8: "13812345678"
		// passes, "16812345678" and "1381234567" fail.
		Pattern p = Pattern.compile("^[1][34578]\\d{9}$"); // 验证手机号
		Matcher m = p.matcher(phone);
		// Checks run in this order and only the first failure is shown; no request is sent unless
		// every check passes.
		if (TextUtils.isEmpty(name)) {
			showToast("请输入收件人姓名");
		} else if (TextUtils.isEmpty(phone)) {
			showToast("请输入收件人手机号");
		} else if (!m.find()) {
			showToast("请输入正确的手机号");
		} else if (TextUtils.isEmpty(area)) {
			showToast("请输入收件人地址");
		} else if (TextUtils.isEmpty(area_detail)) {
			showToast("请输入收件人详细地址");
		} else {
			// Checked before the progress dialog opens, so an offline attempt leaves no dialog to
			// close.
			if (!NetworkUtil.isNetworkConnected(AddressActivity.this)) {
				showToast("网络不可用，请检查您的网络");
				return;
			}
			startProgressDialog();
			getOrderInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.lay_area:
			// Reuses the incoming intent, so the gift and count extras travel to the address
			// picker along with "from"; the picked text comes back through onActivityResult.
			intent.setClass(AddressActivity.this, SelectAddressActivity.class);
			intent.putExtra("from", 121);
			startActivityForResult(intent, 101);
			break;
		case R.id.tv_gopay:
			getDatas();
			break;

		default:
			break;
		}

	}

	/**
	 * Posts the order with the fields collected by getDatas; a successful reply is turned into
	 * paybean and handed to PayUtil for Alipay.
	 */
	private void getOrderInfo() {
		StringRequest stringRequest = new StringRequest(Method.POST,
				getString(R.string.ip) + url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (!TextUtils.isEmpty(response)) {
							Log.i("MSG", response);
							try {
								JSONObject json = new JSONObject(response);
								// Any nonzero RESULT is a server refusal: its MSG is shown and
								// payment is not started.
								if (json.optInt("RESULT") != 0) {
									showToast(json.optString("MSG"));
									stopProgressDialog();
									return;
								}
								parseJson(response);
							} catch (JSONException e) {
								e.printStackTrace();
								showToast("请检查网络连接");
								stopProgressDialog();
								return;
							}
							// Reached only after a zero RESULT and a parse without exception, so
							// paybean holds this order's number and amount.
							payUtil = new PayUtil(
									AddressActivity.this, paybean);
							payUtil.setPayListener(new PayUtil.PaySuccessListener() {

								@Override
								public void success() {
									// Result code 100 tells the caller that payment completed.
									setResult(100);
									finish();
								}
							});
							payUtil.zhiFuBaoPay();// 支付宝支付
						}

						// Also runs for an empty response and right after the payment call starts,
						// so the dialog closes in every path of this listener.
						stopProgressDialog();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("请检查网络连接");
						stopProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// These values come from setDatas and getDatas, which run before the request is
				// queued.
				map.put("user_id", info.getId());
				map.put("type", "7");
				map.put("gift_id", gift.getId() + "");
				map.put("claim", gift.getClaim() + "");
				// Joined without a separator: area "A" and detail "B12" are sent as "AB12".
				map.put("address", area + area_detail);
				map.put("phone", phone);
				map.put("name", name);
				map.put("number", count + "");
				return map;
			}
		};
		RequestManager.getInstance(AddressActivity.this).addToRequestQueue(
				stringRequest);

	}

	private PayUtil payUtil;
	private PayBean paybean;

	/**
	 * Stores the PayBean in the paybean field as well as returning it; getOrderInfo reads the
	 * field, not the return value.
	 */
	private PayBean parseJson(String str) {
		JSONObject json;
		try {
			json = new JSONObject(str);
			paybean = new PayBean();
			paybean.setName(gift.getName());
			paybean.setOrderNum(json.optString("orderNum"));
			paybean.setPrice(json.optString("money"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paybean;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; any returned intent with a non-empty "text" extra
		// replaces the area text.
		if (data != null) {
			String text = data.getStringExtra("text");
			if (!TextUtils.isEmpty(text)) {
				et_area.setText(text);
			}
		}
	}

}
