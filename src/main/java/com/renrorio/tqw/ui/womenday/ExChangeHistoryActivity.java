/*
 * Shows the signed-in user's gift exchange records in a list. On start it binds an adapter to an
 * empty list and, only if stored user info exists, posts the user id to the exchange record
 * endpoint. A successful reply is parsed into ExchangeHistory objects that replace the list
 * contents in place, and the adapter is told to refresh. Errors show a toast and close the
 * progress dialog.
 */
package com.renrorio.tqw.ui.womenday;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.utils.RequestManager;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExChangeHistoryActivity extends StsActivity implements
		View.OnClickListener {
	private LinearLayout ll_back_btn;
	private UserInfo info;

	/** 兑换记录接口 */
	private String url_history_list = "Taoqiwang/api.php/Taoqi/exchangeRecord";

	/**
	 * 兑换历史列表
	 */
	private ListView elv_history;
	/**
	 * Owned by this activity and shared by reference with the adapter, so it is updated in place
	 * rather than replaced.
	 */
	private List<ExchangeHistory> historyList;
	private ExchangeHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.women_exchange_history_activity);
		initView();
		initData();
	}

	private void initView() {
		ll_back_btn = (LinearLayout) findViewById(R.id.ll_back_btn);
		elv_history = (ListView) findViewById(R.id.elv_history);
		ll_back_btn.setOnClickListener(this);
	}

	private void initData() {
		info = SharedPerferenceUtil.getUserInfo(ExChangeHistoryActivity.this);
		historyList = new ArrayList<ExchangeHistory>();
		adapter = new ExchangeHistoryAdapter(historyList,
				ExChangeHistoryActivity.this);
		elv_history.setAdapter(adapter);
		// Without stored user info no request is made and the list stays empty; getParams would
		// otherwise dereference info.
		if (info != null) {
			startProgressDialog();
			requestHistoryList();
		}
	}

	/** 请求兑换历史 */
	private void requestHistoryList() {
		StringRequest stringRequest = new StringRequest(Method.POST,
				getString(R.string.ip) + url_history_list, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A null result means nothing usable arrived, so the previous rows stay on
						// screen.
						List<ExchangeHistory> list = parseJson(response);
						if (null != list) {
							historyList.clear();
							historyList.addAll(list);
							adapter.notifyDataSetChanged();
						}
						stopProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 发生异常
						showToast("请检查网络连接");
						stopProgressDialog();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", info.getId());
				return map;
			}
		};
		RequestManager.getInstance(ExChangeHistoryActivity.this)
				.addToRequestQueue(stringRequest);
	}

	/**
	 * Returns null for an empty reply, a nonzero RESULT (after showing MSG) or malformed JSON, and
	 * a possibly empty list otherwise.
	 */
	private List<ExchangeHistory> parseJson(String resultJson) {
		if (TextUtils.isEmpty(resultJson)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(resultJson);
			int flag = jsonObject.optInt("RESULT");
			String msg = jsonObject.optString("MSG");
			if (flag == 0) {
				List<ExchangeHistory> tempList = new ArrayList<ExchangeHistory>();
				JSONArray array = jsonObject.optJSONArray("DATA");
				// A missing or non-array DATA gives an empty list, which clears the displayed
				// rows.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject itemObj = array.optJSONObject(i);
					ExchangeHistory exchangeHistory = new ExchangeHistory();
					exchangeHistory.setOrderNum(itemObj.optString("orderNum"));
					// send and claim are read as integers; the adapter uses claim to choose
					// delivery or pick-up and send to choose the status text.
					exchangeHistory.setSend(itemObj.optInt("send"));
					exchangeHistory.setExpress(itemObj.optString("express"));
					exchangeHistory.setTracking_num(itemObj
							.optString("tracking_num"));
					exchangeHistory.setInfo(itemObj.optString("info"));
					exchangeHistory.setClaim(itemObj.optInt("claim"));
					exchangeHistory.setCreateTime(itemObj
							.optString("create_time"));
					exchangeHistory.setFinishTime(itemObj
							.optString("finish_time"));
					// The pick-up address is stored in the address field, which the adapter shows
					// in its tip line.
					exchangeHistory.setAddress(itemObj
							.optString("pickup_address"));
					tempList.add(exchangeHistory);
				}
				return tempList;
			} else {
				showToast(msg);
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		/** 返回按钮 */
		case R.id.ll_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
