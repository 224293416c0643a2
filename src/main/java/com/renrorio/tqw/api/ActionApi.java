package com.renrorio.tqw.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ActionInfo;
import com.renrorio.tqw.bean.ActionLotteryInfo;
import com.renrorio.tqw.bean.LotteryBean;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests of the events and their lottery games. Each reply goes to the handler as what + obj:
 * 1 = list or result, 2 = a lottery draw, 100 = server or connection error.
 */
public class ActionApi {

	private Context context;
	private Handler handler;

	public ActionApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** One page of events: 1 + List&lt;ActionInfo&gt;, an empty list when there are no more. */
	public void getAction(String page, String pageSize) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page);
		params.put("pagesize", pageSize);
		post(R.string.url_action_list, params, 1, new Parser() {
			public Object parse(JSONObject obj) throws JSONException {
				List<ActionInfo> list = new ArrayList<ActionInfo>();
				// getJSONArray throws when DATA is missing, so the handler gets 100 rather than an
				// empty list.
				JSONArray data = obj.getJSONArray("DATA");
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					ActionInfo info = new ActionInfo();
					// optString turns missing fields into empty strings, so one incomplete event
					// does not fail the page.
					info.setName(item.optString("name"));
					info.setIntro(item.optString("intro"));
					info.setUrl(item.optString("url"));
					info.setImg(item.optString("img"));
					list.add(info);
				}
				return list;
			}
		});
	}

	/** The three games and whether each is open (state 2): 1 + List&lt;ActionLotteryInfo&gt;. */
	public void getLotteryState() {
		post(R.string.url_action_lottery, new HashMap<String, String>(), 1, new Parser() {
			public Object parse(JSONObject obj) throws JSONException {
				List<ActionLotteryInfo> list = new ArrayList<ActionLotteryInfo>();
				JSONArray data = obj.getJSONArray("DATA");
				for (int i = 0; i < data.length(); i++) {
					JSONObject item = data.getJSONObject(i);
					ActionLotteryInfo info = new ActionLotteryInfo();
					info.setId(item.getString("id"));
					// getString and getInt throw on a missing field, so one bad entry makes the
					// whole reply 100.
					info.setState(item.getInt("state"));
					list.add(info);
				}
				return list;
			}
		});
	}

	/**
	 * Tells the server that the phone joined a game. Nothing is posted: the caller's handler takes
	 * what 1 as the game list.
	 */
	public void countParticipaterNum(String actionId, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action_id", actionId);
		params.put("phone", phone);
		// With no parser, post returns after the request. The reply is dropped and no message
		// reaches the handler.
		post(R.string.url_count_num, params, 0, null);
	}

	/** The prizes of a game: 1 + List&lt;LotteryBean&gt;. */
	public void getTurntableData(String actionId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action_id", actionId);
		post(R.string.url_turntable_data, params, 1, new Parser() {
			public Object parse(JSONObject obj) throws JSONException {
				List<LotteryBean> list = new ArrayList<LotteryBean>();
				JSONArray data = obj.getJSONArray("DATA");
				for (int i = 0; i < data.length(); i++) {
					list.add(lottery(data.getJSONObject(i)));
				}
				return list;
			}
		});
	}

	/** One draw of a game for the phone: 2 + LotteryBean, or 2 + null when nothing is won. */
	public void getLottery(String actionId, String phone) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action_id", actionId);
		params.put("phone", phone);
		post(R.string.url_lottery, params, 2, new Parser() {
			public Object parse(JSONObject obj) throws JSONException {
				// A missing or non-object DATA yields null (nothing won), not error 100.
				JSONObject data = obj.optJSONObject("DATA");
				return data == null ? null : lottery(data);
			}
		});
	}

	/** Signs the phone up for the event with an invite code: 1 + ResultBean. */
	public void registration(String phone, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		post(R.string.url_action_registration, params, 1, new Parser() {
			public Object parse(JSONObject obj) {
				return JSONParser.getResult(obj.toString());
			}
		});
	}

	/**
	 * A prize missing id, name or type throws, so the reply becomes 100.
	 */
	private static LotteryBean lottery(JSONObject item) throws JSONException {
		LotteryBean bean = new LotteryBean();
		bean.setId(item.getString("id"));
		bean.setName(item.getString("name"));
		bean.setType(item.getInt("type"));
		return bean;
	}

	private interface Parser {
		Object parse(JSONObject obj) throws JSONException;
	}

	/** Posts on a worker thread; with a parser, sends what + the parsed reply, or 100. */
	private void post(final int urlId, final Map<String, String> params, final int what,
			final Parser parser) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// The address is the server base (R.string.ip) followed by the endpoint resource.
				String result = MyHttpUtil.doPost(context.getString(R.string.ip)
						.concat(context.getString(urlId)), params);
				if (parser == null) {
					return;
				}
				// The message starts as 100. what changes only after the parse succeeds, so an
				// empty reply or a JSONException sends 100 with a null obj.
				Message msg = handler.obtainMessage(100);
				if (!TextUtils.isEmpty(result)) {
					try {
						msg.obj = parser.parse(new JSONObject(result));
						msg.what = what;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent from the worker thread. The handler delivers it on its own looper.
				handler.sendMessage(msg);
			}
		});
	}
}
