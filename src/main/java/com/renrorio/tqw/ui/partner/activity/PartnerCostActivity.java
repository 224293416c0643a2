/*
 * Partner deposit payment screen: shows the agreement page from a local asset in a WebView and
 * starts one of two payment flows once the agreement box is ticked and a connection exists. The
 * tv_alipay path posts an order request through Volley, turns the returned prepay data into a
 * PayBean and hands it to PayUtil, whose success callback closes the screen with RESULT_OK. The
 * tv_wxpay path calls WeChatPayUtil.pay directly with the user id, and its outcome arrives later
 * as an EventBus EventCenter; result code 5 also closes with RESULT_OK. EventBus registration in
 * onCreate and unregistration in onDestroy bound when that event can be received.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.PayBean;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.bean.PrepayBean;
import com.renrorio.tqw.ui.partner.parse.PartnerParser;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.PayUtil;
import com.renrorio.tqw.utils.RequestManager;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.wepay.WeChatPayUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合伙人缴纳保证金
 *
 */
public class PartnerCostActivity extends StsActivity implements View.OnClickListener{

	private TextView tv_back;
	private TextView tv_title;
	private TextView tv_cost;
	private CheckBox cb_agree;
	private WebView webview;
	private TextView tv_alipay;
	private TextView tv_wxpay;
	private String uid;
	/**
	 * Text-size level from 1 (smallest) to 5 (largest), written only by initWebView from the
	 * WebView settings.
	 */
	private int fontSize = 1;
	private WebSettings setting;
	private PayUtil alipay;
	private WeChatPayUtil wxpay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_cost);
		// uid must be numeric text, because the tv_wxpay branch passes it through
		// Integer.parseInt, while getOrder sends it as a form string.
		uid = SharedPerferenceUtil.getUserInfo(this).getId();
		wxpay = new WeChatPayUtil(this);
		// From here until onDestroy, every EventCenter posted on the default bus reaches
		// onEventMainThread.
		EventBus.getDefault().register(this);
		initView();	
	}
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps EventBus from holding and calling into a
		// finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	private void initView(){
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_cost = (TextView) findViewById(R.id.tv_cost);
		webview = (WebView) findViewById(R.id.webview);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		tv_alipay = (TextView) findViewById(R.id.tv_alipay);
		tv_wxpay = (TextView) findViewById(R.id.tv_wxpay);
		tv_back.setOnClickListener(this);
		tv_alipay.setOnClickListener(this);
		tv_wxpay.setOnClickListener(this);
		tv_title.setText("合伙人保证金");
		webview.setHorizontalScrollBarEnabled(false);
		// Kept as a field because initWebView reads it, so it must be assigned before that call.
		setting = webview.getSettings();
		setting.setSupportZoom(true);
		initWebView();
		webview.loadUrl("file:///android_asset/rule_reson.html");
	}
	/*
	 * 获取当前webview字体大小
	 */
	private void initWebView(){
		// Maps the WebView TextSize enum to a level, e.g. NORMAL gives 3; if no branch matches,
		// fontSize keeps its previous value, initially 1.
		if (setting.getTextSize() == WebSettings.TextSize.SMALLEST) {
			fontSize = 1;
		} else if (setting.getTextSize() == WebSettings.TextSize.SMALLER) {
			fontSize = 2;
		} else if (setting.getTextSize() == WebSettings.TextSize.NORMAL) {
			fontSize = 3;
		} else if (setting.getTextSize() == WebSettings.TextSize.LARGER) {
			fontSize = 4;
		} else if (setting.getTextSize() == WebSettings.TextSize.LARGEST) {
			fontSize = 5;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// Back reports RESULT_OK to the caller, the same result as a completed payment.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.tv_alipay:
			// Both payment buttons require the agreement checkbox and a network connection before
			// anything is sent.
			if(!cb_agree.isChecked()){
				showToast("请先勾选同意该协议");
				return;
			}
			if(!NetworkUtil.isNetworkConnected(this)){
				showToast("网络错误，请检查呢您的网络");
				return;
			}
			// Every outcome in getOrder (RESULT 0, other RESULT, JSON failure, Volley error)
			// dismisses this dialog.
			startProgressDialog();// 弹出加载层
			getOrder();
			break;
		case R.id.tv_wxpay:
			if(!cb_agree.isChecked()){
				showToast("请先勾选同意该协议");
				return;
			}
			if(!NetworkUtil.isNetworkConnected(this)){
				showToast("网络错误，请检查呢您的网络");
				return;
			}
			// No progress dialog on this path; completion is reported through onEventMainThread
			// with result code 5.
			wxpay.pay(Integer.parseInt(uid));
			break;
		default:
			break;
		}
	}
	private void getOrder(){
		// Volley delivers both listeners on the main thread, so views and the dialog can be
		// touched directly; the form body comes from getParams.
		StringRequest request = new StringRequest(Request.Method.POST, getString(R.string.ip) + "partner/api.php/Partner/submitOrder", new Response.Listener<String>() {
			@Override
			public void onResponse(String str) {
				Log.i("MyLog", str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					int result = jsonObject.optInt("RESULT");
					String msg = jsonObject.optString("MSG");
					// RESULT 0 continues to payment; any other value shows the server's MSG as a
					// toast.
					if(result==0){
						JSONObject dataObj = jsonObject.optJSONObject("DATA");
						PrepayBean bean = PartnerParser.parsePrepayInfo(dataObj);
						// When the parser yields null, no payment starts and only the dialog is
						// dismissed below.
						if(bean!=null){
							PayBean paybean = new PayBean();
							paybean.setName("合伙人保证金");
							paybean.setOrderNum(bean.getOrderNum());
							paybean.setPrice(bean.getPrice());
							// The order number and price come from the server response, not from
							// local state.
							alipay = new PayUtil(PartnerCostActivity.this, paybean);
							alipay.setPayListener(new PayUtil.PaySuccessListener() {
								@Override
								public void success() {
									setResult(Activity.RESULT_OK);
									finish();
								}
							});
							alipay.zhiFuBaoPay();
						}
						stopProgressDialog();
					}else{
						stopProgressDialog();
						Toast.makeText(PartnerCostActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					stopProgressDialog();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgressDialog();
				Toast.makeText(PartnerCostActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String,String> getParams()
					throws AuthFailureError {
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("uid", uid + "");
				// type is always sent as "1" for this order request.
				map.put("type", "1");
				return map;
			};
		};
		// Queuing is asynchronous, so getOrder returns at once and the result arrives in the
		// listeners above.
		RequestManager.getInstance(this).addToRequestQueue(request);
	}
	/**
	 * Called on the main thread for every EventCenter posted while registered; only result code 5
	 * closes the screen, other codes are ignored.
	 */
	public void onEventMainThread(EventCenter event){
		if(event.getResultCode()==5){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
