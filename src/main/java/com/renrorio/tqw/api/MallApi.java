/*
 * Posts mall requests on the shared thread pool and reports each outcome to the caller's handler
 * as a Message whose what is a result code. Every request goes through post, which parses the
 * reply as JSON and hands it to a Reply. The helpers ok and list require RESULT 0, while code
 * forwards RESULT itself as what, with MSG as obj. A reply that cannot be parsed sends the
 * request's own failure code with a network-error text. Messages are sent from the worker thread,
 * so the handler's looper decides which thread handles them.
 */
package com.renrorio.tqw.api;

import android.content.Context;
import android.os.Handler;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.bean.SelectAndProduct;
import com.renrorio.tqw.ui.mall.parser.MallParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城接口：结果以Message发给调用者的Handler，what为结果码，obj为数据或服务器的MSG；100为网络错误。
 * 列表接口成功时服务器RESULT为0，密码、验证码类接口的RESULT即为结果码。
 */
public class MallApi {

	private Context context;
	private Handler handler;

	public MallApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** 轮播图：1 List<Advertisement> / 5 */
	public void requestMallIndex() {
		// The failure code 100 given here is sent only when the reply is not JSON; an empty or
		// failed list gives 5 through list.
		post(url(R.string.url_mall_index_recommend), null, 100, new Reply() {
			public void on(JSONObject json) throws JSONException {
				JSONArray data = list(json, 5);
				if (data != null) send(1, MallParser.parseMallIndexBanner(data));
			}
		});
	}

	/** 商品类别：3 List<Category> / 5 */
	public void requestIndexClass() {
		post(url(R.string.url_mall_index_class), null, 100, new Reply() {
			public void on(JSONObject json) throws JSONException {
				JSONArray data = list(json, 5);
				if (data != null) send(3, MallParser.parseMallIndexClass(data));
			}
		});
	}

	/** 首页商品分组，分页：2 List<ProductLevel1> / 5 没有数据 */
	public void requestIndexProduct(int page, int num) {
		post(url(R.string.url_mall_index_pro), page(page, num), 100, new Reply() {
			public void on(JSONObject json) throws JSONException {
				JSONArray data = list(json, 5);
				if (data != null) send(2, MallParser.parseIndexProduct(data));
			}
		});
	}

	/** 某类别的商品（cid, now_page, page_size[, select_id]）：1 SelectAndProduct / 3 没有数据 */
	public void requestProductList(HashMap<String, String> map) {
		post(url(R.string.url_mall_product_list), map, 100, new Reply() {
			public void on(JSONObject json) throws JSONException {
				JSONObject data = json.optJSONObject("DATA");
				// Unlike the other lists, success needs a non-empty "product" array inside the
				// DATA object; the "select" array is optional and is parsed as empty when missing.
				JSONArray product = data == null ? null : data.optJSONArray("product");
				if (json.optInt("RESULT", -1) != 0 || product == null || product.length() == 0) {
					send(3, json.optString("MSG"));
					return;
				}
				SelectAndProduct sp = new SelectAndProduct();
				sp.setProduct(MallParser.parseProductList(product));
				JSONArray select = data.optJSONArray("select");
				sp.setSelect(MallParser.parseSelect(select == null ? new JSONArray() : select));
				send(1, sp);
			}
		});
	}

	/** 商品详情：1 ProductDetail / 5 */
	public void requestProductDetail(String productId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", productId);
		// This URL is taken straight from the string resource, without the server address prefix
		// that url adds.
		post(context.getString(R.string.url_mall_product_detail), map, 100, new Reply() {
			public void on(JSONObject json) throws JSONException {
				if (ok(json, 5)) send(1, MallParser.parseDetail(json.getJSONObject("DATA")));
			}
		});
	}

	/** 当前用户的兑换记录，分页：1 List<ExchangeProduct> / 5 没有数据 */
	public void requestRecordList(int page, int num) {
		Map<String, String> map = page(page, num);
		map.put("uid", uid());
		post(url(R.string.url_mall_record_list), map, 100, new Reply() {
			public void on(JSONObject json) throws JSONException {
				JSONArray data = list(json, 5);
				if (data != null) send(1, MallParser.parseRecordList(data));
			}
		});
	}

	/** 兑换记录详情：1 OrderDetail / 5 */
	public void requestOrderDetail(String orderNo) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid());
		map.put("order_no", orderNo);
		post(url(R.string.url_exchange_detail), map, 100, new Reply() {
			public void on(JSONObject json) throws JSONException {
				if (ok(json, 5)) send(1, MallParser.parseOrderDetail(json.getJSONObject("DATA")));
			}
		});
	}

	/** 提交订单：0 JSONObject{orderNo, money} / 5 MSG / 1 网络错误 */
	public void orderSubmitReQueste(HashMap<String, String> map) {
		// Here an unparseable reply sends 1 rather than 100, so the caller reads 1 as the network
		// error and 0 as success.
		post(url(R.string.url_order_submit), map, 1, new Reply() {
			public void on(JSONObject json) throws JSONException {
				if (ok(json, 5)) send(0, json.getJSONObject("DATA"));
			}
		});
	}

	/** 钱包充值（uid, money, payment）：0 JSONObject{orderNo, money} / 5 */
	public void ReCharge(HashMap<String, String> map) {
		post(url(R.string.url_charge), map, 100, new Reply() {
			public void on(JSONObject json) throws JSONException {
				if (ok(json, 5)) send(0, json.getJSONObject("DATA"));
			}
		});
	}

	/** 刷新余额：6 arg1余额 arg2淘企币 / 10 */
	public void preOrderReQueste(String productId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("product_id", productId);
		map.put("uid", uid());
		post(context.getString(R.string.url_preOrder), map, 10, new Reply() {
			public void on(JSONObject json) throws JSONException {
				if (ok(json, 10)) {
					JSONObject data = json.getJSONObject("DATA");
					// Example: DATA {"cash": 120, "tqb": 30} sends what 6 with arg1 120 and arg2
					// 30; a missing field gives 0.
					handler.obtainMessage(6, data.optInt("cash"), data.optInt("tqb"), "余额已更新").sendToTarget();
				}
			}
		});
	}

	/** 是否设置了支付密码：ConstantUtils.PASSWORD_IS_LOCK / NOT_SET / SET */
	public void judgeIsSetPwd(String uid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		code(url(R.string.url_ishave_pwd), map);
	}

	/** 验证登录密码：1 通过，2-5 MSG */
	public void verifyPassword(String uid, String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("pwd", pwd);
		code(url(R.string.url_verify_pwd), map);
	}

	/** 设置支付密码：1 成功，其余 MSG */
	public void setPayPassword(String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid());
		map.put("pwd", pwd);
		code(url(R.string.url_set_pay_pwd), map);
	}

	/** 余额支付订单：1 成功，其余 MSG */
	public void balancePay(String orderNo, String pwd) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid());
		map.put("order_no", orderNo);
		map.put("pwd", pwd);
		code(url(R.string.url_balance_pay), map);
	}

	/** 获取短信验证码：2 已发送，0/5 MSG */
	public void getYzCode(String phone, String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid());
		map.put("phone", phone);
		map.put("type", type);
		code(url(R.string.url_get_yzcode), map);
	}

	/** 凭短信验证码找回（解锁）支付密码：2 通过，其余 MSG */
	public void reSetPassword(String phone, String code) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid());
		map.put("phone", phone);
		map.put("code", code);
		code(url(R.string.find_pay_pwd), map);
	}

	private interface Reply {
		void on(JSONObject json) throws JSONException;
	}

	/** 子线程中提交，回复交给reply；无回复或无法解析时发fail */
	private void post(final String url, final Map<String, String> params, final int fail, final Reply reply) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				try {
					// Any JSONException, whether from parsing the reply or from inside reply.on,
					// is reported as what = fail with a fixed network-error text.
					reply.on(new JSONObject(MyHttpUtil.doPost(url, params)));
				} catch (JSONException e) {
					send(fail, "网络错误，请重试");
				}
			}
		});
	}

	/** RESULT即结果码，obj为MSG */
	private void code(String url, Map<String, String> params) {
		post(url, params, 100, new Reply() {
			public void on(JSONObject json) {
				// A missing RESULT gives 100, the same code as an unparseable reply. Example:
				// {"RESULT": 2, "MSG": "..."} reaches the handler as what 2 with that MSG.
				send(json.optInt("RESULT", 100), json.optString("MSG"));
			}
		});
	}

	/** RESULT为0时返回true，否则发出what=fail和MSG */
	private boolean ok(JSONObject json, int fail) {
		// A missing RESULT is read as -1 and so counts as failure.
		if (json.optInt("RESULT", -1) == 0) {
			return true;
		}
		send(fail, json.optString("MSG"));
		// Callers test this return value and send nothing more on false, so each request produces
		// exactly one message.
		return false;
	}

	/** 有数据的列表；空列表或失败时发出what=none和MSG，返回null */
	private JSONArray list(JSONObject json, int none) {
		JSONArray data = json.optJSONArray("DATA");
		// Example: RESULT 0 with DATA [] still fails, and the caller gets what = none with the
		// server's MSG.
		if (json.optInt("RESULT", -1) == 0 && data != null && data.length() > 0) {
			return data;
		}
		send(none, json.optString("MSG"));
		return null;
	}

	private Map<String, String> page(int page, int num) {
		Map<String, String> map = new HashMap<String, String>();
		// Numbers are sent as decimal strings; page 2 with num 10 gives now_page "2" and page_size
		// "10".
		map.put("now_page", page + "");
		map.put("page_size", num + "");
		return map;
	}

	private String url(int id) {
		return context.getString(R.string.ip) + context.getString(id);
	}

	private String uid() {
		// The user id is read from the stored user info at the moment each request is built.
		return SharedPerferenceUtil.getUserInfo(context).getId();
	}

	private void send(int what, Object obj) {
		handler.obtainMessage(what, obj).sendToTarget();
	}
}
