package com.renrorio.tqw.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.parse.PartnerParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The partner programme's server calls: each runs on the thread pool and answers the caller's handler with what + obj. */
public class PartnerApi {

	private Context context;
	private Handler handler;

	public PartnerApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** Looks up an invite code: 4 with the InviteCode of its owner, 5 with the server's message, 100 without a reply. */
	public void getInvitecode(String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		post(context.getString(R.string.ip) + context.getString(R.string.url_getcoupons), params, 4, 5,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parseInviteCode(r.getJSONObject("DATA"));
					}
				});
	}

	/** What a successful reply hands to the screen: the parsed DATA; MSG (null) hands the server's MSG. */
	private interface Parse {
		Object parse(JSONObject reply) throws JSONException;
	}

	/**
	 * MSG is null, so parse == MSG is a null check: passing MSG hands over the server's MSG text
	 * instead of parsing DATA.
	 */
	private static final Parse MSG = null;

	/** The signed-in user's id as "uid", plus the given name/value pairs. */
	private HashMap<String, String> uid(String... pairs) {
		// A new map each call, so pairs added for one request never reach another.
		HashMap<String, String> map = new HashMap<String, String>();
		// The id is read on the caller's thread when the request is built, before it is queued.
		map.put("uid", SharedPerferenceUtil.getUserInfo(context).getId());
		// Pairs go name, value, name, value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last name. A later name replaces an earlier one, "uid" included.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** Posts on the pool: RESULT 0 answers ok with the parsed reply, another RESULT fail with MSG, no JSON reply 100. */
	private void post(final String url, final Map<String, String> params, final int ok, final int fail, final Parse parse) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// url is posted exactly as given; nothing is prepended here, so callers pass the
				// whole address.
				String result = MyHttpUtil.doPost(url, params);
				try {
					// An empty reply skips to the 100 below.
					if (!TextUtils.isEmpty(result)) {
						JSONObject reply = new JSONObject(result);
						// A missing RESULT reads as -1, so it counts as a failure, not a success.
						if (reply.optInt("RESULT", -1) != 0) {
							// optString gives "" when MSG is absent, so fail never carries null.
							handler.obtainMessage(fail, reply.optString("MSG")).sendToTarget();
						} else {
							// A JSONException from parse, such as DATA missing or of the wrong
							// type, ends in 100, not fail.
							handler.obtainMessage(ok, parse == MSG ? reply.optString("MSG") : parse.parse(reply)).sendToTarget();
						}
						// Without this return the 100 below would follow every answered reply.
						return;
					}
				} catch (JSONException e) {
					// a reply that is not JSON counts as a network error
				}
				handler.sendEmptyMessage(100);
			}
		});
	}

	/**
	 * 2 with the parsed partner info, 3 with MSG.
	 */
	public void requestPartnerIndex() {
		post(context.getString(R.string.url_partner_index), uid(), 2, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parsePartnerInfo(r.getJSONObject("DATA"));
					}
				});
	}

	/**
	 * 5 on success, 3 on failure. Numbers go as decimal strings: incomeList(2, 10) sends page "2"
	 * and num "10".
	 */
	public void incomeList(int page, int pageNum) {
		post(context.getString(R.string.url_partner_income_list), uid("page", page + "", "num", pageNum + ""), 5, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parseIncomeList(r.getJSONArray("DATA"));
					}
				});
	}

	public void incomDetail(String did, String type) {
		post(context.getString(R.string.url_partner_income_detail), uid("did", did, "type", type), 2, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parseIncomeDetail(r.getJSONObject("DATA"));
					}
				});
	}

	/**
	 * 5 on success, 3 on failure.
	 */
	public void preWithdrawCash(String money) {
		post(context.getString(R.string.ip) + context.getString(R.string.url_pre_apply_cash), uid("money", money), 5, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parsePreCash(r.getJSONObject("DATA"));
					}
				});
	}

	/**
	 * Success hands MSG, not DATA, under 2.
	 */
	public void applyCash(String account, String realName, String money) {
		post(context.getString(R.string.url_partner_apply_cash),
				uid("account", account, "truename", realName, "money", money), 2, 3, MSG);
	}

	public void applyCashRecord() {
		post(context.getString(R.string.url_partner_apply_cash_record), uid(), 2, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parseCashList(r.getJSONArray("DATA"));
					}
				});
	}

	/**
	 * The map is sent as given; no uid is added here.
	 */
	public void lowerLevelPartner(HashMap<String, String> map) {
		post(context.getString(R.string.url_partner_lowerpartner), map, 2, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parseLowerPartnerList(r.getJSONArray("DATA"));
					}
				});
	}

	public void partnerDetail(HashMap<String, String> map) {
		post(context.getString(R.string.url_partner_partnerdetail), map, 2, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parsePartnerDetail(r.getJSONObject("DATA"));
					}
				});
	}

	public void protectBusiness() {
		post(context.getString(R.string.url_partner_protectbusiness), uid(), 2, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parsePrptectedBusiness(r.getJSONArray("DATA"));
					}
				});
	}

	public void removePartner(String eid) {
		// Success answers 4, not 2, with MSG.
		post(context.getString(R.string.url_partner_removebusiness), uid("eid", eid), 4, 3, MSG);
	}

	/** Page pageNum-sized page "page" of the public pool, filtered by name and tel where not "". */
	public void requestPublicBusiness(int pageNum, int page, String name, String tel) {
		post(context.getString(R.string.url_partner_public),
				uid("num", pageNum + "", "page", page + "", "name", name, "tel", tel), 2, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parsePublicBusiness(r.getJSONArray("DATA"));
					}
				});
	}

	/**
	 * type 1: the pool companies with these comma-separated ids; type 2: a new company from the
	 * other fields, or, with eid, a failed one sent again.
	 */
	public void addBusinessToPtotect(int type, String ids, String name, String tel, String contacts,
			String indus_id, String province, String city, String country, String detail, String eid) {
		// Every field is sent for both types, including the ones that type doesn't use; success is
		// 5 with MSG.
		post(context.getString(R.string.url_partner_protectbypublic),
				uid("type", type + "", "ids", ids, "name", name, "tel", tel, "contacts", contacts, "indus_id",
						indus_id, "province", province, "city", city, "country", country, "detail", detail, "eid", eid),
				5, 3, MSG);
	}

	public void backInfoList(String eid) {
		// Success answers 1, not 2.
		post(context.getString(R.string.url_partner_backinfolist), uid("eid", eid), 1, 3,
				new Parse() {
					public Object parse(JSONObject r) throws JSONException {
						return PartnerParser.parseFeedBackList(r.getJSONArray("DATA"));
					}
				});
	}

	public void addBackInfo(String eid, String content) {
		post(context.getString(R.string.url_partner_addbackinfo), uid("eid", eid, "content", content), 2, 3, MSG);
	}
}
