/* Server stand-in: the endpoints of the partner programme. */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * A partner's account (balance, withdrawals left today, the most per withdrawal), income, withdrawals
 * (1% fee), lower-level partners and registrations, the companies in protection and their feedback,
 * the public pool they are taken from, the real-name requests (the user's type goes to 4, in review)
 * and the deposit orders (paid by Alipay's or WeChat's notify, which makes the user a partner).
 */
final class PartnerRoutes {

    private static final String DEPOSIT = "1000.00";

    private PartnerRoutes() {
    }

    static void register(final StubServer s) {
        s.route("url_partner_check_realname", r -> {
            JsonObject u = s.find("users", "user_id", part(r, "uid"));
            if (u == null) {
                return StubServer.result("1", "请先登录");
            }
            if (part(r, "front").isEmpty() || part(r, "back").isEmpty()) {
                return StubServer.result("2", "请上传身份证照片");
            }
            JsonObject q = new JsonObject();
            for (String f : new String[] {"uid", "name", "idcard"}) {
                q.addProperty(f, part(r, f));
            }
            q.addProperty("front_bytes", part(r, "front").length());
            q.addProperty("back_bytes", part(r, "back").length());
            s.table("realname_requests").add(q);
            u.addProperty("type", "4");
            return StubServer.result("0", "提交成功");
        });
        s.path("/partner/api.php/Partner/submitOrder", r -> {
            if (s.find("users", "user_id", r.param("uid")) == null) {
                return StubServer.result("1", "请先登录");
            }
            JsonObject o = new JsonObject();
            o.addProperty("orderNum", "P" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (s.table("partner_orders").size() + 1));
            o.addProperty("uid", r.param("uid"));
            o.addProperty("type", r.param("type"));
            o.addProperty("price", DEPOSIT);
            o.addProperty("paid", false);
            s.table("partner_orders").add(o);
            JsonObject d = o.deepCopy();
            // Every WeChat field except prepay_id is an empty string in this stub, and prepay_id
            // is the bare order number. The WeChat notify route strips only a leading "wx", so it
            // still finds this deposit by that number.
            for (String f : new String[] {"appid", "mch_id", "nonce_str", "prepay_id", "sign", "timestamp"}) {
                d.addProperty(f, f.equals("prepay_id") ? o.get("orderNum").getAsString() : "");
            }
            return StubServer.data(d);
        });
        // Alipay's notify for PayUtil.zhiFuBaoPay: the deposit or women's-day order it names is paid
        s.route("url_alipay_callback", r -> {
            JsonObject o = s.find("partner_orders", "orderNum", r.param("out_trade_no"));
            JsonObject gift = s.find("gift_orders", "orderNum", r.param("out_trade_no"));
            if (o != null) {
                depositPaid(s, o);
            } else if (gift != null) {
                WomenDayRoutes.paid(s, gift);
            } else {
                return "fail";
            }
            return "success";
        });
        s.route("url_partner_index", r -> {
            JsonObject a = s.find("partners", "uid", r.param("uid"));
            if (a == null) {
                return StubServer.result("1", "您还不是合伙人");
            }
            JsonObject d = a.deepCopy();
            BigDecimal all = BigDecimal.ZERO, month = BigDecimal.ZERO, zj = BigDecimal.ZERO, jj = BigDecimal.ZERO;
            Calendar now = Calendar.getInstance();
            for (JsonElement i : rows(s, "partner_income", "uid", r.param("uid"))) {
                BigDecimal p = new BigDecimal(text(i, "profit"));
                all = all.add(p);
                if (text(i, "type").equals("1")) {
                    zj = zj.add(p);
                } else {
                    jj = jj.add(p);
                }
                if (text(i, "year").equals(now.get(Calendar.YEAR) + "") && text(i, "month").equals(now.get(Calendar.MONTH) + 1 + "")) {
                    month = month.add(p);
                }
            }
            d.addProperty("all_profit", all);
            d.addProperty("month_profit", month);
            d.addProperty("zj_profit", zj);
            d.addProperty("jj_profit", jj);
            String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
            int partners = 0, monthPartners = 0;
            String newest = "", newestJoin = "";
            for (JsonElement m : rows(s, "partner_members", "parent", r.param("uid"))) {
                if (text(m, "ispartner").equals("1")) {
                    partners++;
                    monthPartners += text(m, "join_time").startsWith(thisMonth) ? 1 : 0;
                    if (text(m, "join_time").compareTo(newestJoin) > 0) {
                        newestJoin = text(m, "join_time");
                        newest = text(m, "name");
                    }
                }
            }
            d.addProperty("all_partner", partners);
            d.addProperty("month_partner", monthPartners);
            d.addProperty("new_partner", newest);
            JsonArray companies = rows(s, "protected", "uid", r.param("uid"));
            d.addProperty("all_enterprise", companies.size());
            d.addProperty("new_enterprise", companies.size() == 0 ? "" : text(companies.get(companies.size() - 1), "name"));
            return StubServer.data(d);
        });
        s.route("url_partner_income_list", r -> {
            JsonArray page = StubServer.page(rows(s, "partner_income", "uid", r.param("uid")), num(r, "page"), num(r, "num"));
            return page.size() == 0 ? StubServer.result("1", "暂无收益记录") : StubServer.data(page);
        });
        s.route("url_partner_income_detail", r -> {
            JsonObject i = s.find("partner_income", "id", r.param("did"));
            if (i == null || !text(i, "uid").equals(r.param("uid"))) {
                return StubServer.result("1", "没有这条收益记录");
            }
            JsonObject d = new JsonObject();
            d.add("money", i.get("money"));
            d.add("my_profit", i.get("profit"));
            d.add("project", i.get("project"));
            d.add("enter_name", i.get("enter_name"));
            String date = text(i, "year") + "-" + text(i, "month") + "-" + text(i, "day");
            d.addProperty("order_time", date);
            d.addProperty("profit_time", date);
            JsonObject m = s.find("partner_members", "partner_id", text(i, "partner_id"));
            if (m != null) {
                d.add("partner_name", m.get("name"));
                d.add("partner_tel", m.get("phone"));
                d.addProperty("partner_profit", new BigDecimal(text(i, "money")).multiply(new BigDecimal("0.05")).stripTrailingZeros().toPlainString());
            }
            return StubServer.data(d);
        });
        s.route("url_pre_apply_cash", r -> {
            JsonObject a = s.find("partners", "uid", r.param("uid"));
            BigDecimal money = amount(r.param("money"));
            if (a == null || money == null || money.compareTo(new BigDecimal(text(a, "cash"))) > 0) {
                return StubServer.result("1", "可提现金额不足");
            }
            BigDecimal charges = money.multiply(new BigDecimal("0.01")).setScale(2, RoundingMode.HALF_UP);
            JsonObject d = new JsonObject();
            d.addProperty("money", money.toPlainString());
            d.addProperty("charges", charges.toPlainString());
            d.addProperty("surplus", money.subtract(charges).toPlainString());
            return StubServer.data(d);
        });
        s.route("url_partner_apply_cash", r -> {
            JsonObject a = s.find("partners", "uid", r.param("uid"));
            BigDecimal money = amount(r.param("money"));
            if (a == null || Integer.parseInt(text(a, "remain")) <= 0) {
                return StubServer.result("1", "本日提现次数已用完");
            }
            if (money == null || money.compareTo(new BigDecimal(text(a, "most"))) > 0
                    || money.compareTo(new BigDecimal(text(a, "cash"))) > 0) {
                return StubServer.result("2", "可提现金额不足");
            }
            a.addProperty("cash", new BigDecimal(text(a, "cash")).subtract(money));
            a.addProperty("remain", Integer.parseInt(text(a, "remain")) - 1 + "");
            JsonObject w = new JsonObject();
            w.addProperty("uid", r.param("uid"));
            w.addProperty("state", "1");
            w.addProperty("money", money.toPlainString());
            w.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            w.addProperty("account", r.param("account"));
            w.addProperty("truename", r.param("truename"));
            s.table("withdrawals").asList().add(0, w);
            return StubServer.result("0", "提现申请已提交");
        });
        s.route("url_partner_apply_cash_record", r -> {
            JsonArray list = rows(s, "withdrawals", "uid", r.param("uid"));
            return list.size() == 0 ? StubServer.result("1", "暂无提现记录") : StubServer.data(list);
        });
        // the lower-level partners (ispartner 1) or registrations (2) of uid, newest first
        s.route("url_partner_lowerpartner", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement m : rows(s, "partner_members", "parent", r.param("uid"))) {
                if (text(m, "ispartner").equals(r.param("ispartner"))) {
                    JsonObject p = m.getAsJsonObject().deepCopy();
                    p.addProperty("count", rows(s, "protected", "uid", text(m, "partner_id")).size() + "");
                    list.add(p);
                }
            }
            return list.size() == 0 ? StubServer.result("1", "暂无数据") : StubServer.data(list);
        });
        s.route("url_partner_partnerdetail", r -> {
            JsonObject m = s.find("partner_members", "partner_id", r.param("uid"));
            if (m == null) {
                return StubServer.result("1", "没有这位合伙人");
            }
            JsonObject d = m.deepCopy();
            d.add("user_id", m.get("partner_id"));
            d.addProperty("count", rows(s, "protected", "uid", text(m, "partner_id")).size() + "");
            return StubServer.data(d);
        });
        s.route("url_partner_protectbusiness", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement p : rows(s, "protected", "uid", r.param("uid"))) {
                JsonObject c = p.getAsJsonObject().deepCopy();
                c.add("enterprise_id", c.get("eid"));
                c.addProperty("address", text(p, "province") + text(p, "city") + text(p, "country") + text(p, "detail"));
                list.add(c);
            }
            return list.size() == 0 ? StubServer.result("1", "保护库中暂无企业") : StubServer.data(list);
        });
        s.route("url_partner_removebusiness", r -> {
            JsonObject p = s.find("protected", "eid", r.param("eid"));
            if (p == null || !text(p, "uid").equals(r.param("uid"))) {
                return StubServer.result("1", "没有这家企业");
            }
            s.table("protected").remove(p);
            return StubServer.result("0", "已移除");
        });
        // the pool, filtered by name and phone where given
        s.route("url_partner_public", r -> {
            JsonArray found = new JsonArray();
            for (JsonElement e : s.table("public_pool")) {
                if (text(e, "name").contains(r.param("name")) && text(e, "tel").contains(r.param("tel"))) {
                    found.add(e);
                }
            }
            JsonArray page = StubServer.page(found, num(r, "page"), num(r, "num"));
            return page.size() == 0 ? StubServer.result("1", "公共库中暂无企业") : StubServer.data(page);
        });
        s.route("url_partner_protectbypublic", r -> r.param("type").equals("1") ? fromPool(s, r) : newCompany(s, r));
        s.route("url_partner_backinfolist", r -> {
            JsonArray list = rows(s, "company_feedback", "eid", r.param("eid"));
            return list.size() == 0 ? StubServer.result("1", "暂无反馈信息") : StubServer.data(list);
        });
        s.route("url_partner_addbackinfo", r -> {
            if (r.param("content").trim().isEmpty()) {
                return StubServer.result("1", "反馈信息不能为空");
            }
            JsonObject f = new JsonObject();
            f.addProperty("id", s.table("company_feedback").size() + 1 + "");
            f.addProperty("eid", r.param("eid"));
            f.addProperty("content", r.param("content"));
            s.table("company_feedback").add(f);
            return StubServer.result("0", "反馈成功");
        });
        // where an invite link leads: the inviter's invite code, to register with
        s.route("url_partner_invite", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            return u == null ? "<html><body>邀请链接无效</body></html>"
                    : "<html><body>注册淘企网时填写邀请码：" + text(u, "coupons") + "</body></html>";
        });
    }

    private static Object fromPool(StubServer s, StubServer.Request r) {
        int added = 0;
        for (String id : r.param("ids").split(",")) {
            JsonObject c = s.find("public_pool", "id", id);
            if (c != null) {
                JsonObject p = company(s, r.param("uid"));
                p.add("name", c.get("name"));
                p.add("indus_name", c.get("indus_name"));
                p.add("tel", c.get("tel"));
                p.add("detail", c.get("address"));
                s.table("public_pool").remove(c);
                added++;
            }
        }
        return added == 0 ? StubServer.result("1", "没有选中的企业") : StubServer.result("0", "已加入保护库，等待审核");
    }

    /** A new company, or with eid a failed one sent again: back to review. */
    private static Object newCompany(StubServer s, StubServer.Request r) {
        JsonObject p = r.param("eid").isEmpty() ? null : s.find("protected", "eid", r.param("eid"));
        if (p == null) {
            p = company(s, r.param("uid"));
        }
        for (String f : new String[] {"name", "tel", "contacts", "indus_id", "province", "city", "country", "detail"}) {
            p.addProperty(f, r.param(f));
        }
        p.addProperty("indus_name", industry(s, r.param("indus_id")));
        p.addProperty("state", "2");
        p.addProperty("fail_reason", "");
        return StubServer.result("0", "提交成功，等待审核");
    }

    /** A new row of the uid's protected companies, in review. */
    private static JsonObject company(StubServer s, String uid) {
        int eid = 0;
        for (JsonElement e : s.table("protected")) {
            eid = Math.max(eid, Integer.parseInt(text(e, "eid")));
        }
        JsonObject p = new JsonObject();
        p.addProperty("eid", eid + 1 + "");
        p.addProperty("uid", uid);
        for (String f : new String[] {"contacts", "indus_id", "province", "city", "country", "days_remaining", "fail_reason"}) {
            p.addProperty(f, "");
        }
        p.addProperty("state", "2");
        s.table("protected").add(p);
        return p;
    }

    private static String industry(StubServer s, String id) {
        for (JsonElement e : s.table("industries")) {
            if (text(e, "id").equals(id)) {
                return text(e, "name");
            }
            for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("list")) {
                if (text(sub, "id").equals(id)) {
                    return text(sub, "name");
                }
            }
        }
        return "";
    }

    /** A paid deposit makes its user a partner (type 1) with a partner's account of its own. */
    static void depositPaid(StubServer s, JsonObject o) {
        o.addProperty("paid", true);
        String uid = text(o, "uid");
        s.find("users", "user_id", uid).addProperty("type", "1");
        if (s.find("partners", "uid", uid) == null) {
            JsonObject request = s.find("realname_requests", "uid", uid);
            JsonObject a = new JsonObject();
            a.addProperty("uid", uid);
            a.addProperty("truename", request == null ? "" : text(request, "name"));
            a.addProperty("cash", 0);
            a.addProperty("wait_grant", 0);
            a.addProperty("profit_ranking", s.table("partners").size() + 1);
            a.addProperty("most", "5000");
            a.addProperty("remain", "3");
            s.table("partners").add(a);
        }
    }

    private static JsonArray rows(StubServer s, String table, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table(table)) {
            if (text(e, field).equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    private static String text(JsonElement row, String field) {
        JsonElement v = row.getAsJsonObject().get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int num(StubServer.Request r, String name) {
        return r.param(name).matches("[0-9]+") ? Integer.parseInt(r.param(name)) : 1;
    }

    private static BigDecimal amount(String text) {
        return text.matches("[0-9]+(\\.[0-9]{1,2})?") ? new BigDecimal(text) : null;
    }

    /** A field of the multipart body (a file's bytes as ISO-8859-1 text), "" when absent. */
    private static String part(StubServer.Request r, String name) {
        if (r.contentType == null || !r.contentType.contains("boundary=")) {
            return r.param(name);
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9);
        for (String p : body.split(Pattern.quote(boundary))) {
            int head = p.indexOf("\r\n\r\n");
            if (head > 0 && p.substring(0, head).contains("name=\"" + name + "\"")) {
                String value = p.substring(head + 4, Math.max(head + 4, p.length() - 2));
                return p.substring(0, head).contains("filename=") ? value
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
