/*
 * Turns JSON responses for the partner screens into bean objects, with one static method per
 * response shape and no state shared between calls. Object methods copy named keys straight into
 * setters. List methods walk a JSONArray in index order and build one bean per element, so the
 * list keeps the array's order and an empty array gives an empty list. Missing keys never throw:
 * optInt yields 0 and optString yields an empty string, so callers cannot tell an absent field
 * from an empty one. The argument itself must be non-null.
 */
package com.renrorio.tqw.ui.partner.parse;

import android.util.Log;

import com.renrorio.tqw.bean.InviteCode;
import com.renrorio.tqw.ui.partner.bean.Cash;
import com.renrorio.tqw.ui.partner.bean.FeedBackInfo;
import com.renrorio.tqw.ui.partner.bean.Income;
import com.renrorio.tqw.ui.partner.bean.IncomeDetail;
import com.renrorio.tqw.ui.partner.bean.Partner;
import com.renrorio.tqw.ui.partner.bean.PartnerDetail;
import com.renrorio.tqw.ui.partner.bean.PartnerIndexInfo;
import com.renrorio.tqw.ui.partner.bean.PreCash;
import com.renrorio.tqw.ui.partner.bean.PrepayBean;
import com.renrorio.tqw.ui.partner.bean.Protected;
import com.renrorio.tqw.ui.partner.bean.PublicBusiness;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合作人数据解析器
 */
public class PartnerParser {

	/**
	 * 合作人数据解析
	 * @param json
	 * @return
	 */
	public static PartnerIndexInfo parsePartnerInfo(JSONObject json) {
		// Counters use optInt, which coerces strings and truncates decimals, so "12" and 12.9 both
		// become 12. new_enterprise, new_partner, truename, most and remain are read as text
		// instead.
		PartnerIndexInfo info = new PartnerIndexInfo();
		info.setCash(json.optInt("cash"));
		info.setAll_enterprise(json.optInt("all_enterprise"));
		info.setAll_partner(json.optInt("all_partner"));
		info.setAll_profit(json.optInt("all_profit"));
		info.setMonth_partner(json.optInt("month_partner"));
		info.setMonth_profit(json.optInt("month_profit"));
		info.setNew_enterprise(json.optString("new_enterprise"));
		info.setNew_partner(json.optString("new_partner"));
		info.setProfit_ranking(json.optInt("profit_ranking"));
		info.setWait_grant(json.optInt("wait_grant"));
		info.setZj_profit(json.optInt("zj_profit"));
		info.setJj_profit(json.optInt("jj_profit"));
		info.setTruename(json.optString("truename"));
		info.setMost(json.optString("most"));
		info.setRemain(json.optString("remain"));
		return info;
	}
	/**
	 * 公务解析
	 * @param JsonArray
	 * @return
	 */
	public static List<PublicBusiness> parsePublicBusiness(JSONArray JsonArray) {
		List<PublicBusiness> list = new ArrayList<PublicBusiness>();
		// Each array element must be a JSON object, because optJSONObject returns null for
		// anything else and the setters below dereference it.
		for (int i = 0; i < JsonArray.length(); i++) {
			PublicBusiness bus = new PublicBusiness();
			JSONObject json = JsonArray.optJSONObject(i);
			// optInt gives 0 when id is missing or not numeric, so an id of 0 cannot be told apart
			// from a missing one.
			bus.setId(json.optInt("id"));
			bus.setName(json.optString("name"));
			bus.setIndus_name(json.optString("indus_name"));
			bus.setAddress(json.optString("address"));
			list.add(bus);
		}
		return list;
	}
	/**
	 * 保护中公务
	 * @param JsonArray
	 * @return
	 */
	public static List<Protected> parsePrptectedBusiness(JSONArray JsonArray){
		List<Protected> list = new ArrayList<Protected>();
		for(int i=0;i<JsonArray.length();i++){
			Protected pro = new Protected();
			JSONObject json = JsonArray.optJSONObject(i);
			pro.setEnterprise_id(json.optString("enterprise_id"));
			pro.setName(json.optString("name"));
			pro.setIndus_name(json.optString("indus_name"));
			// The JSON key is contacts, plural, while the setter is setContact.
			pro.setContact(json.optString("contacts"));
			pro.setAddress(json.optString("address"));
			pro.setIndus_id(json.optString("indus_id"));
			pro.setState(json.optString("state"));
			pro.setFail_reason(json.optString("fail_reason"));
			pro.setProvince(json.optString("province"));
			pro.setCity(json.optString("city"));
			pro.setCountry(json.optString("country"));
			pro.setDetail(json.optString("detail"));
			pro.setTel(json.optString("tel"));
			pro.setDays_remaining(json.optString("days_remaining"));
			// Position is the element's zero-based index as a string, so the third entry gets "2";
			// it reflects order within this array only.
			pro.setPosition(i+"");
			list.add(pro);
		}
		return list;
	}
	
	/**
	 * Reads only id and content from each element, both as strings. Elements need to be objects
	 * here too, as in the other list parsers.
	 */
	public static List<FeedBackInfo> parseFeedBackList(JSONArray JsonArray) {
		List<FeedBackInfo> list = new ArrayList<FeedBackInfo>();
		for (int i = 0; i < JsonArray.length(); i++) {
			FeedBackInfo back = new FeedBackInfo();
			JSONObject json = JsonArray.optJSONObject(i);
			back.setId(json.optString("id"));
			back.setContent(json.optString("content"));
			list.add(back);
		}
		return list;
	}

	/**
	 * 下级合作人列表
	 * @param JsonArray
	 * @return
	 */
	public static List<Partner> parseLowerPartnerList(JSONArray JsonArray) {
		List<Partner> list = new ArrayList<Partner>();
		for (int i = 0; i < JsonArray.length(); i++) {
			Partner p = new Partner();
			JSONObject json = JsonArray.optJSONObject(i);
			// Every field, including count and the times, is kept as the raw string, so a count of
			// 3 becomes "3" and is not validated.
			p.setCount(json.optString("count"));
			p.setJoin_time(json.optString("join_time"));
			p.setName(json.optString("name"));
			p.setPartner_id(json.optString("partner_id"));
			p.setPhone(json.optString("phone"));
			p.setPhoto(json.optString("photo"));
			p.setRegister_time(json.optString("register_time"));
			p.setIspartner(json.optString("ispartner"));
			list.add(p);
		}
		return list;
	}

	/**
	 * 合作人详情
	 * @param json
	 * @return
	 */
	public static PartnerDetail parsePartnerDetail(JSONObject json) {
		// Profits stay strings, so any arithmetic on parent_profit or partner_profit is left to
		// the caller.
		PartnerDetail info = new PartnerDetail();
		info.setUser_id(json.optString("user_id"));
		info.setTruename(json.optString("truename"));
		info.setCount(json.optString("count"));
		info.setJoin_time(json.optString("join_time"));
		info.setPhoto(json.optString("photo"));
		info.setRegister_time(json.optString("register_time"));
		info.setParent_profit(json.optString("parent_profit"));
		info.setPartner_profit(json.optString("partner_profit"));
		info.setPhone(json.optString("phone"));
		return info;
	}
	/**
	 * 收入列表解析
	 * @param JsonArray
	 * @return
	 */
	public static List<Income> parseIncomeList(JSONArray JsonArray) {
		List<Income> list = new ArrayList<Income>();
		for (int i = 0; i < JsonArray.length(); i++) {
			Income in = new Income();
			JSONObject json = JsonArray.optJSONObject(i);
			// Day, month and year arrive as separate keys and are stored separately; nothing here
			// combines or checks them as a date.
			in.setDay(json.optString("day"));
			in.setId(json.optString("id"));
			in.setMonth(json.optString("month"));
			in.setProfit(json.optString("profit"));
			in.setProject(json.optString("project"));
			in.setType(json.optString("type"));
			in.setYear(json.optString("year"));
			list.add(in);
		}
		return list;
	}
	/**
	 * 合作人充值接口
	 * @param json
	 * @return
	 */
	public static PrepayBean parsePrepayInfo(JSONObject json) {
		PrepayBean info = new PrepayBean();
		// Reads the payment fields from the top level of the response. The key set is identical to
		// parseChargerPrepayInfo, so both give the same bean for the same JSON.
		info.setAppid(json.optString("appid"));
		info.setMch_id(json.optString("mch_id"));
		info.setNonce_str(json.optString("nonce_str"));
		info.setPrepay_id(json.optString("prepay_id"));
		info.setSign(json.optString("sign"));
		info.setTimestamp(json.optString("timestamp"));
		info.setOrderNum(json.optString("orderNum"));
		info.setPrice(json.optString("price"));
		return info;
	}
	
	/**
	 * 购物接口支付返回的参数解析
	 * @param json
	 * @return
	 */
	public static PrepayBean parseMallPrepayInfo(JSONObject json){
		PrepayBean info = new PrepayBean();
		// The mall response uses different keys from the other prepay parsers: orderNo and money
		// at the top level, with the payment fields nested under weixin_return.
		info.setOrderNum(json.optString("orderNo"));
		info.setPrice(json.optString("money"));
		JSONObject obj = json.optJSONObject("weixin_return");
		// When weixin_return is absent or not an object, only order number and price are set, and
		// the payment fields keep whatever a new bean starts with.
		if(obj!=null){
			String appid = obj.optString("appid");
			info.setAppid(appid);
			// The Log.i calls only trace progress under the tag "info"; removing them does not
			// change the returned bean.
			Log.i("info", "======微信充值"+"====appid==="+appid);
			
			String mch_id = obj.optString("mch_id");
			info.setMch_id(mch_id);
			Log.i("info", "======微信充值"+"====mch_id==="+mch_id);
			
			String nonce_str = obj.optString("nonce_str");
			info.setNonce_str(nonce_str);
			Log.i("info", "======微信充值"+"====nonce_str==="+nonce_str);
			
			String prepay_id = obj.optString("prepay_id");
			info.setPrepay_id(prepay_id);
			Log.i("info", "======微信充值"+"====prepay_id===");
			
			String sign = obj.optString("sign");
			info.setSign(sign);
			Log.i("info", "======微信充值"+"====sign==");
			
			String timestamp = obj.optString("timestamp");
			info.setTimestamp(timestamp);
			Log.i("info", "======微信充值"+"====timestamp=="+timestamp);
		}
		return info;
	}
	/**
	 * 购买充值接口预支付信息解析
	 * @param json
	 * @return
	 */
	public static PrepayBean parseChargerPrepayInfo(JSONObject json) {
		PrepayBean info = new PrepayBean();
		// Uses the same flat key layout as parsePrepayInfo, reading appid through price from the
		// top-level object rather than from a nested block.
		info.setAppid(json.optString("appid"));
		info.setMch_id(json.optString("mch_id"));
		info.setNonce_str(json.optString("nonce_str"));
		info.setPrepay_id(json.optString("prepay_id"));
		info.setSign(json.optString("sign"));
		info.setTimestamp(json.optString("timestamp"));
		info.setOrderNum(json.optString("orderNum"));
		info.setPrice(json.optString("price"));
		return info;
	}
	/**
	 * 收入详情
	 * @param json
	 * @return
	 */
	public static IncomeDetail parseIncomeDetail(JSONObject json) {
		IncomeDetail info = new IncomeDetail();
		// Amounts and times are all taken as strings, so money 100 becomes "100", and formatting
		// or sums are left to the caller.
		info.setMoney(json.optString("money"));
		info.setMy_profit(json.optString("my_profit"));
		info.setOrder_time(json.optString("order_time"));
		info.setPartner_name(json.optString("partner_name"));
		info.setPartner_profit(json.optString("partner_profit"));
		info.setPartner_tel(json.optString("partner_tel"));
		info.setProfit_time(json.optString("profit_time"));
		info.setProject(json.optString("project"));
		info.setEnter_name(json.optString("enter_name"));
		return info;
	}
	/**
	 * 提现列表
	 * @param JsonArray
	 * @return
	 */
	public static List<Cash> parseCashList(JSONArray JsonArray) {
		List<Cash> list = new ArrayList<Cash>();
		for (int i = 0; i < JsonArray.length(); i++) {
			Cash cash = new Cash();
			JSONObject json = JsonArray.optJSONObject(i);
			// State is kept as whatever text the server sends; no mapping to a label happens here.
			cash.setState(json.optString("state"));
			cash.setMoney(json.optString("money"));
			cash.setTime(json.optString("time"));
			list.add(cash);
		}
		return list;
	}
	/**
	 * 提现详情
	 * @param json
	 * @return
	 */
	public static PreCash parsePreCash(JSONObject json) {
		PreCash info = new PreCash();
		// Copies money, charges and surplus as independent strings; no relation between the three
		// is computed or checked here.
		info.setMoney(json.optString("money"));
		info.setCharges(json.optString("charges"));
		info.setSurplus(json.optString("surplus"));
		return info;
	}
	/**
	 * 合作人邀请码
	 * @param json
	 * @return
	 */
	public static InviteCode parseInviteCode(JSONObject json){
		// Builds the InviteCode bean from the app's shared bean package rather than a partner
		// bean, with all four keys read as strings.
		InviteCode info = new InviteCode();
		info.setPhone(json.optString("phone"));
		info.setPhoto(json.optString("photo"));
		info.setUser_id(json.optString("user_id"));
		info.setUser_name(json.optString("user_name"));
		return info;
	}
}
