/*
 * Shows a list of exchangeable gifts loaded from the server and lets a signed-in user exchange
 * one. requestGiftList posts to the gift-list endpoint, and parseJson turns the reply into
 * WomenGift objects. These refill giftList, the same list object the adapter renders. A row's
 * exchange tap comes back through onExChange and opens an ExchangeDialog. Claim type 1 continues
 * in AddressActivity. Claim type 2 submits an order through getOrderInfo and starts payment with
 * the paybean that parsePayJson filled. A paid order, or an activity result of 100, shows the
 * success dialog, and confirming that dialog reloads the list.
 */
package com.renrorio.tqw.ui.womenday;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.PayBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.LoginActivity;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.config.EventBusResultCode;
import com.renrorio.tqw.ui.womenday.WomenGiftAdapter.OnExChangeListener;
import com.renrorio.tqw.utils.PayUtil;
import com.renrorio.tqw.utils.PayUtil.PaySuccessListener;
import com.renrorio.tqw.utils.RequestManager;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.ExchangeDialog;
import com.renrorio.tqw.view.ExchangeSuccussDialog;
import com.renrorio.tqw.view.ExchangeSuccussDialog.OnSuccessListener;
import com.renrorio.tqw.view.NoScrollListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 妇女节积分兑换
 * 
 */
public class WomenDayActivity extends StsActivity implements
		OnExChangeListener, OnRefreshListener<ScrollView>, OnClickListener {

	private NoScrollListView lv_goods;

	private PullToRefreshScrollView pull_sv;
	/**
	 * This is the same instance handed to the adapter, so it must be refilled in place, never
	 * reassigned.
	 */
	private List<WomenGift> giftList;
	private WomenGiftAdapter giftAdapter;

	/**
	 * Both paths are relative and get appended to the R.string.ip prefix.
	 */
	private String url_gift_list = "api.php/Shop/gift_list";
	private final String url = "api.php/Shop/submitOrder";
	private PayUtil payUtil;
	/**
	 * Written by parsePayJson and read right afterwards by the PayUtil constructor in
	 * getOrderInfo.
	 */
	private PayBean paybean;
	private LinearLayout ll_back_btn;
	private TextView tv_right;
	private ExchangeSuccussDialog success;
	/**
	 * The cached signed-in user, re-read from preferences before each action that needs an id.
	 */
	private UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.women_day_activity);
		// Required for onEventMainThread to receive login events; it is paired with unregister in
		// onDestroy.
		EventBus.getDefault().register(this);
		initView();
		initData();
	}

	private void initView() {
		lv_goods = (NoScrollListView) findViewById(R.id.lv_goods);
		pull_sv = (PullToRefreshScrollView) findViewById(R.id.pull_sv);
		ll_back_btn = (LinearLayout) findViewById(R.id.ll_back_btn);
		tv_right = (TextView) findViewById(R.id.tv_right);
		// Stops the list from taking focus inside the pull-to-refresh scroll view.
		lv_goods.setFocusable(false);
		pull_sv.setOnRefreshListener(this);
		ll_back_btn.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	private void initData() {
		info = SharedPerferenceUtil.getUserInfo(WomenDayActivity.this);
		// The history button is shown only for a stored user with a non-empty id; otherwise it
		// keeps the layout's own visibility until a LOGIN event arrives.
		if ((!TextUtils.isEmpty(info.getId()))) {
			tv_right.setVisibility(View.VISIBLE);
		}

		success = new ExchangeSuccussDialog(this);
		// Confirming the success dialog reloads the gifts behind a progress dialog.
		success.OnSuccessListener(new OnSuccessListener() {
			@Override
			public void onSuccess() {
				startProgressDialog();
				requestGiftList();
			}
		});
		giftList = new ArrayList<WomenGift>();
		giftAdapter = new WomenGiftAdapter(giftList, this);
		lv_goods.setAdapter(giftAdapter);
		giftAdapter.setOnExChangeListener(this);
		startProgressDialog();
		requestGiftList();
	}

	private void requestGiftList() {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				getString(R.string.ip) + url_gift_list, new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A null result keeps the current rows. This happens with an empty reply,
						// a non-zero RESULT, a missing DATA object or malformed JSON. An empty
						// DATA object instead yields an empty list and clears the rows.
						if (parseJson(response) != null) {
							giftList.clear();
							giftList.addAll(parseJson(response));
							giftAdapter.notifyDataSetChanged();
						}
						// Both callbacks end the pull-to-refresh state and dismiss the progress
						// dialog, so this request serves the first load, pull refresh and reloads
						// after success.
						pull_sv.onRefreshComplete();
						stopProgressDialog();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("请检查网络连接");
						stopProgressDialog();
						pull_sv.onRefreshComplete();
					}
				});
		RequestManager.getInstance(this).addToRequestQueue(stringRequest);
	}

	private List<WomenGift> parseJson(String str) {
		List<WomenGift> list = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				// optInt gives 0 when RESULT is missing, so a reply without RESULT counts as
				// success.
				int result = json.optInt("RESULT");
				String msg = json.optString("MSG");
				if (result == 0) {
					list = new ArrayList<WomenGift>();
					JSONObject jsonObject = json.optJSONObject("DATA");
					if (jsonObject != null) {
						// Each value under DATA is one gift and its key is not used. Object key
						// order is not fixed, so the list is sorted afterwards using WomenGift's
						// own ordering.
						Iterator<String> itType = jsonObject.keys();
						while(itType.hasNext()){
							String tyodeKey = itType.next();
							// A value that is not an object throws here, and the catch turns the
							// whole parse into null.
							JSONObject jsonType = jsonObject.getJSONObject(tyodeKey);
							WomenGift womenGift = new WomenGift();
							// Missing fields take the org.json defaults: 0 for optInt, NaN for
							// optDouble and "" for optString.
							womenGift.setCash(jsonType.optDouble("cash"));
							womenGift.setClaim(jsonType.optInt("claim"));
							womenGift.setId(jsonType.optInt("id"));
							womenGift.setInfo(jsonType.optString("info"));
							womenGift.setName(jsonType.optString("name"));
							womenGift.setNumber(jsonType.optInt("number"));
							womenGift.setPrice(jsonType.optDouble("price"));
							womenGift.setTqb(jsonType.optInt("tqb"));
							womenGift.setList_pic(jsonType.optString("list_pic"));
							womenGift.setInfo_pic(jsonType.optString("info_pic"));
							list.add(womenGift);
						}
						Collections.sort(list);
					} else {
						list = null;
					}
					
				} else {
					// The server's MSG text is shown and null is returned, so the list stays
					// unchanged.
					showToast(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

	@Override
	public void onExChange(WomenGift womenGift) {
		final ExchangeDialog exchangeDialog = new ExchangeDialog(this,
				womenGift);
		// Re-read so that a login finished since onCreate is seen here and in the order
		// parameters.
		info = SharedPerferenceUtil.getUserInfo(WomenDayActivity.this);
		exchangeDialog.setCommitBtn(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only claim 1 and claim 2 do anything. For claim 3, for example, the tap leaves
				// the dialog open and nothing happens.
				if (womenGift.getClaim() == 1) {
					Intent intent = new Intent(WomenDayActivity.this,
							AddressActivity.class);
					intent.putExtra("gift", womenGift);
					intent.putExtra("count", exchangeDialog.getGiftCount());
					// Request code 100. onActivityResult checks only the result code, which must
					// also be 100.
					startActivityForResult(intent, 100);
					exchangeDialog.dismiss();
				}
				if (womenGift.getClaim() == 2) {
					getOrderInfo(womenGift, exchangeDialog.getGiftCount());
					exchangeDialog.dismiss();
				}
			}

		});
		// The dialog is built in every case, but it is shown only with a user id; without one the
		// login screen opens instead.
		if ((!TextUtils.isEmpty(info.getId()))) {
			exchangeDialog.show();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 100);
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// A pull refresh reloads without the progress dialog.
		requestGiftList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_btn:
			finish();
			break;
		case R.id.tv_right:
			info = SharedPerferenceUtil.getUserInfo(WomenDayActivity.this);
			if ((!TextUtils.isEmpty(info.getId()))) {
				Intent intent = new Intent(this, ExChangeHistoryActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 100);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is compared, so any started activity that returns 100 shows the success
		// dialog.
		if (resultCode == 100) {
			success.show();
		}
	}

	/**
	 * Submits an exchange order for count units of the gift. When RESULT is 0, it builds paybean
	 * from the reply and starts payment, whose success callback shows the success dialog.
	 */
	private void getOrderInfo(final WomenGift womenGift, final int count) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				getString(R.string.ip) + url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty reply starts no payment and only dismisses the progress dialog.
						if (!TextUtils.isEmpty(response)) {
							Log.i("MSG", response);
							try {
								JSONObject json = new JSONObject(response);
								int result = json.optInt("RESULT");
								// A non-zero RESULT shows the server's MSG and stops before any
								// payment.
								if (result != 0) {
									showToast(json.optString("MSG"));
									return;
								}
								// The return value is ignored; the paybean field it sets is what
								// PayUtil reads.
								parsePayJson(response, womenGift);
							} catch (JSONException e) {
								e.printStackTrace();
								showToast("请检查网络连接");
								return;
							}
							// Runs only once the reply has parsed, with this order's paybean.
							payUtil = new PayUtil(WomenDayActivity.this,
									paybean);
							payUtil.setPayListener(new PaySuccessListener() {
								@Override
								public void success() {
									success.show();
								}
							});
							payUtil.zhiFuBaoPay();
						}
						stopProgressDialog();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showToast("请检查网络连接");
						stopProgressDialog();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it sends the request, so it reads info as it stands then.
				// For example, gift id 12, claim 2 and count 3 send gift_id "12", claim "2" and
				// number "3", with type fixed at "7".
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", info.getId());
				map.put("type", 7 + "");
				map.put("gift_id",
						womenGift.getId() + "");
				map.put("claim",
						womenGift.getClaim() + "");
				map.put("number", count + "");
				return map;
			}
		};
		RequestManager.getInstance(WomenDayActivity.this).addToRequestQueue(
				stringRequest);
	}

	/**
	 * Builds a new PayBean in the field, taking the name from the gift and orderNum and money from
	 * the reply's top level. Missing keys become "". Since the caller has already parsed this
	 * text, the catch only guards the re-parse.
	 */
	private PayBean parsePayJson(String str, WomenGift womenGift) {
		try {
			JSONObject json = new JSONObject(str);
			paybean = new PayBean();
			paybean.setName(womenGift.getName());
			paybean.setOrderNum(json.optString("orderNum"));
			paybean.setPrice(json.optString("money"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paybean;
	}

	/**
	 * Under EventBus's naming rule this runs on the main thread for each posted EventCenter. A
	 * LOGIN result shows the history button.
	 */
	public void onEventMainThread(EventCenter center) {
		if (center.getResultCode() == EventBusResultCode.LOGIN) {
			tv_right.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from keeping and calling this finished activity.
		EventBus.getDefault().unregister(this);
	}
}
