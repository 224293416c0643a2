/*
 * Starts a WeChat payment in two steps: it posts an order form to the app's server, then turns the
 * server's reply into a PayReq and sends it through the WeChat API made in the constructor. The
 * three public methods differ only in the endpoint and the form, and all of them go through
 * prepay. Each call returns at once, because the reply arrives later on Volley's callbacks. If the
 * reply's RESULT is not 0, the server's MSG is shown and nothing is sent to WeChat.
 */
package com.renrorio.tqw.utils.wepay;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.RequestManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：先向服务器下单取得预支付信息，再交给微信支付；结果由wxapi.WXPayEntryActivity接收
 */
public class WeChatPayUtil {

	private Activity activity;
	private IWXAPI api;

	public WeChatPayUtil(Activity activity) {
		this.activity = activity;
		// This instance is bound to Constants.APP_ID, and every request that prepay sends goes
		// through it.
		api = WXAPIFactory.createWXAPI(activity, Constants.APP_ID);
	}

	/** 合伙人保证金 */
	public void pay(int uid) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The uid is sent as a decimal string, so 42 becomes "42".
		map.put("uid", uid + "");
		map.put("type", "2");
		prepay(activity.getString(R.string.ip) + "partner/api.php/Partner/submitOrder", map);
	}

	/** 商城订单，map为订单信息 */
	public void pay_weixin(HashMap<String, String> map) {
		prepay(activity.getString(R.string.ip) + activity.getString(R.string.url_order_submit), map);
	}

	/** 钱包充值 */
	public void pay_weixin_charge(HashMap<String, String> map) {
		prepay(activity.getString(R.string.ip) + activity.getString(R.string.url_charge), map);
	}

	/**
	 * Posts params to url and, on a successful reply, hands the prepay fields to WeChat; on any
	 * failure it only shows a Toast.
	 */
	private void prepay(String url, final Map<String, String> params) {
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					JSONObject json = new JSONObject(s);
					// optInt defaults to -1, so a missing or non-numeric RESULT counts as a
					// failure; only an explicit 0 goes on.
					if (json.optInt("RESULT", -1) != 0) {
						Toast.makeText(activity, json.optString("MSG"), Toast.LENGTH_SHORT).show();
						return;
					}
					// 商城和充值的预支付信息在weixin_return里，合伙人的直接在DATA里
					JSONObject data = json.optJSONObject("DATA");
					// If there is no weixin_return object, the fields are read from DATA itself.
					JSONObject wx = data.optJSONObject("weixin_return");
					if (wx == null) {
						wx = data;
					}
					PayReq req = new PayReq();
					req.appId = wx.optString("appid");
					req.partnerId = wx.optString("mch_id");
					req.prepayId = wx.optString("prepay_id");
					// Unlike the other fields, this one is a fixed literal and is not read from
					// the reply.
					req.packageValue = "Sign=WXPay";
					req.nonceStr = wx.optString("nonce_str");
					req.timeStamp = wx.optString("timestamp");
					req.sign = wx.optString("sign");
					api.sendReq(req);
				} catch (JSONException e) {
					// Reached when the body is not valid JSON.
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A timeout, a lost connection or an error status all show this same message.
				Toast.makeText(activity, "请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// 未填的项按空串发送
				Map<String, String> form = new HashMap<String, String>();
				// getParams runs when Volley builds the body, so the map is read then and not when
				// prepay is called.
				for (Map.Entry<String, String> e : params.entrySet()) {
					form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
				return form;
			}
		};
		// Queues the request on the shared RequestManager queue.
		RequestManager.getInstance(activity).addToRequestQueue(request);
	}
}
