/* Server stand-in: the endpoints of the points mall. */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Products, categories, banner; orders paid from the balance (with the pay password, locked after three
 * wrong tries) or by Alipay or WeChat (their notifies); top-ups by Alipay or WeChat; the paid orders as
 * exchange records. WeChat's notify also pays a partner's deposit.
 * Coins count 1:1 against yuan, up to the product's tqb_limit per item; postage follows the shipping rules.
 */
final class MallRoutes {

    private static final Random RANDOM = new Random();

    private MallRoutes() {
    }

    static void register(final StubServer s) {
        s.route("url_mall_index_recommend", r -> StubServer.data(s.table("mall_banner")));
        s.route("url_mall_index_class", r -> StubServer.data(s.table("mall_categories")));
        // product blocks, a page of blocks at a time
        s.route("url_mall_index_pro", r -> {
            JsonArray blocks = new JsonArray();
            for (JsonElement b : page(s.table("mall_blocks"), r)) {
                JsonObject block = b.getAsJsonObject().deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement p : s.table("mall_products")) {
                    if (text(p, "block").equals(text(b, "id"))) {
                        items.add(brief(p.getAsJsonObject()));
                    }
                }
                block.add("product", items);
                blocks.add(block);
            }
            return list(blocks, "暂无商品");
        });
        // a category's products, paged, optionally in a price range (select_id)
        s.route("url_mall_product_list", r -> {
            JsonObject range = s.find("mall_selects", "id", r.param("select_id"));
            JsonArray rows = new JsonArray();
            for (JsonElement p : s.table("mall_products")) {
                double price = num(p, "pricex");
                if (text(p, "category_id").equals(r.param("cid"))
                        && (range == null || num(range, "min") <= price && price < num(range, "max"))) {
                    rows.add(brief(p.getAsJsonObject()));
                }
            }
            JsonObject data = new JsonObject();
            data.add("product", page(rows, r));
            data.add("select", s.table("mall_selects"));
            JsonObject o = StubServer.data(data);
            o.addProperty("MSG", "暂无商品");
            return o;
        });
        s.route("url_mall_product_detail", r -> {
            JsonObject p = s.find("mall_products", "product_id", r.param("product_id"));
            return p == null ? StubServer.result("1", "商品不存在") : StubServer.data(p);
        });
        // the buyer's balances, the product's coin limit and its shipping
        s.route("url_preOrder", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            JsonObject p = s.find("mall_products", "product_id", r.param("product_id"));
            if (u == null || p == null) {
                return StubServer.result("1", u == null ? "请先登录" : "商品不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("cash", (int) num(u, "cash"));
            data.addProperty("tqb", (int) num(u, "money"));
            data.add("tqb_limit", p.get("tqb_limit"));
            data.add("shipping", s.table("mall_shipping"));
            return StubServer.data(data);
        });
        // the delivery methods with the postage of one item
        s.route("url_deliver", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.table("mall_shipping")) {
                JsonObject m = new JsonObject();
                m.add("express", e.getAsJsonObject().get("express"));
                m.addProperty("price", String.valueOf(postage(e.getAsJsonObject(), 1)));
                m.add("type", e.getAsJsonObject().get("type"));
                m.addProperty("address", text(e, "address"));
                rows.add(m);
            }
            return StubServer.data(rows);
        });
        // an order, unpaid until the balance or Alipay (notify) pays it
        s.route("url_order_submit", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            JsonObject p = s.find("mall_products", "product_id", r.param("gid"));
            JsonObject ship = s.find("mall_shipping", "express", r.param("express"));
            int n = r.param("num").matches("\\d+") ? Integer.parseInt(r.param("num")) : 0;
            if (u == null || p == null) {
                return StubServer.result("1", u == null ? "请先登录" : "商品不存在");
            } else if (n < 1 || n > p.get("count").getAsInt()) {
                return StubServer.result("1", "库存不足");
            } else if (ship == null) {
                return StubServer.result("1", "请选择配送方式");
            }
            BigDecimal total = new BigDecimal(text(p, "pricex")).multiply(BigDecimal.valueOf(n));
            int tqb = "1".equals(r.param("type")) ? Math.min(p.get("tqb_limit").getAsInt() * n, (int) num(u, "money")) : 0;
            int post = postage(ship, n);
            JsonObject o = new JsonObject();
            o.addProperty("order_no", "M" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (s.table("mall_orders").size() + 1));
            for (String k : new String[] {"uid", "gid", "num", "payment", "type", "name", "phone", "address", "claim", "express", "remark", "pid"}) {
                o.addProperty(k, r.param(k));
            }
            o.add("property", r.param("property").isEmpty() ? new JsonArray() : com.google.gson.JsonParser.parseString(r.param("property")));
            o.addProperty("postage", String.valueOf(post));
            o.addProperty("total", plain(total));
            o.addProperty("tqb", String.valueOf(tqb));
            o.addProperty("money", plain(total.subtract(BigDecimal.valueOf(tqb)).add(BigDecimal.valueOf(post))));
            o.addProperty("status", "0");
            s.table("mall_orders").add(o);
            return prepay(o, r.param("payment"));
        });
        s.route("url_balance_pay", r -> {
            JsonObject o = s.find("mall_orders", "order_no", r.param("order_no"));
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            JsonObject pwd = s.find("mall_paypwd", "uid", r.param("uid"));
            if (o == null || u == null || !text(o, "uid").equals(text(u, "user_id")) || !"0".equals(text(o, "status"))) {
                return StubServer.result("5", "订单不存在或已支付");
            } else if (pwd == null) {
                return StubServer.result("5", "请先设置支付密码");
            } else if (pwd.get("wrong").getAsInt() >= 3) {
                return StubServer.result("2", "支付密码已锁定，请找回密码");
            } else if (!text(pwd, "pwd").equals(r.param("pwd"))) {
                int wrong = pwd.get("wrong").getAsInt() + 1;
                pwd.addProperty("wrong", wrong);
                return wrong >= 3 ? StubServer.result("2", "支付密码已锁定，请找回密码")
                        : StubServer.result("3", "支付密码错误，还可输入" + (3 - wrong) + "次");
            }
            pwd.addProperty("wrong", 0);
            BigDecimal cash = new BigDecimal(text(u, "cash"));
            BigDecimal money = new BigDecimal(text(o, "money"));
            if (cash.compareTo(money) < 0) {
                return StubServer.result("4", "余额不足");
            }
            u.addProperty("cash", cash.subtract(money));
            paid(s, o);
            return StubServer.result("1", "支付成功");
        });
        // Alipay's notify of a paid order: paid when the amount is the order's
        s.route("url_our_buy_alipay1", r -> {
            JsonObject o = s.find("mall_orders", "order_no", r.param("out_trade_no"));
            if (o == null || !"0".equals(text(o, "status")) || !same(o, r)) {
                return "fail";
            }
            paid(s, o);
            return "success";
        });
        // a top-up of the wallet, paid by Alipay (notify)
        s.route("url_charge", r -> {
            if (s.find("users", "user_id", r.param("uid")) == null) {
                return StubServer.result("1", "请先登录");
            }
            JsonObject c = new JsonObject();
            c.addProperty("order_no", "C" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (s.table("mall_charges").size() + 1));
            c.addProperty("uid", r.param("uid"));
            c.addProperty("money", r.param("money"));
            c.addProperty("status", "0");
            s.table("mall_charges").add(c);
            return prepay(c, r.param("payment"));
        });
        s.route("url_our_charge_alipay2", r -> {
            JsonObject c = s.find("mall_charges", "order_no", r.param("out_trade_no"));
            if (c == null || !"0".equals(text(c, "status")) || !same(c, r)) {
                return "fail";
            }
            toppedUp(s, c);
            return "success";
        });
        // WeChat's notify of a paid prepay ("wx" + the number of an unpaid order or top-up, or a deposit's number)
        s.path("/wxpay/notify", r -> {
            String no = r.param("prepay_id").replaceFirst("^wx", "");
            JsonObject o = s.find("mall_orders", "order_no", no);
            JsonObject c = s.find("mall_charges", "order_no", no);
            JsonObject deposit = s.find("partner_orders", "orderNum", no);
            if (o != null && "0".equals(text(o, "status"))) {
                paid(s, o);
            } else if (c != null && "0".equals(text(c, "status"))) {
                toppedUp(s, c);
            } else if (deposit != null) {
                PartnerRoutes.depositPaid(s, deposit);
            } else {
                return "fail";
            }
            return "success";
        });
        // the pay password: 2 locked, 3 none, 4 set
        s.route("url_ishave_pwd", r -> {
            JsonObject pwd = s.find("mall_paypwd", "uid", r.param("uid"));
            return pwd == null ? StubServer.result("3", "未设置支付密码")
                    : pwd.get("wrong").getAsInt() >= 3 ? StubServer.result("2", "支付密码已锁定") : StubServer.result("4", "");
        });
        // the login password, checked before a pay password is set
        s.route("url_verify_pwd", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            return u == null ? StubServer.result("5", "用户不存在")
                    : text(u, "passwd").equals(r.param("pwd")) ? StubServer.result("1", "验证成功") : StubServer.result("3", "密码错误");
        });
        s.route("url_set_pay_pwd", r -> {
            if (s.find("users", "user_id", r.param("uid")) == null || !r.param("pwd").matches("\\d{6}")) {
                return StubServer.result("2", "支付密码为6位数字");
            }
            s.table("mall_paypwd").remove(s.find("mall_paypwd", "uid", r.param("uid")));
            JsonObject pwd = new JsonObject();
            pwd.addProperty("uid", r.param("uid"));
            pwd.addProperty("pwd", r.param("pwd"));
            pwd.addProperty("wrong", 0);
            s.table("mall_paypwd").add(pwd);
            return StubServer.result("1", "支付密码设置成功");
        });
        // an SMS code to the account's phone; again within 60 s: 0
        s.route("url_get_yzcode", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            if (u == null || !text(u, "phone").equals(r.param("phone"))) {
                return StubServer.result("5", "手机号与账号不符");
            }
            JsonObject code = s.find("mall_codes", "phone", r.param("phone"));
            if (code != null && System.currentTimeMillis() - code.get("time").getAsLong() < 60000) {
                return StubServer.result("0", "验证码已发送，请稍后再试");
            }
            s.table("mall_codes").remove(code);
            code = new JsonObject();
            code.addProperty("phone", r.param("phone"));
            code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            code.addProperty("time", System.currentTimeMillis());
            s.table("mall_codes").add(code);
            return StubServer.result("2", "验证码已发送");
        });
        // the right code clears the (locked) pay password, to be set anew
        s.route("find_pay_pwd", r -> {
            JsonObject code = s.find("mall_codes", "phone", r.param("phone"));
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            if (code == null || u == null || !text(u, "phone").equals(r.param("phone")) || !text(code, "code").equals(r.param("code"))) {
                return StubServer.result("5", "验证码错误");
            }
            s.table("mall_codes").remove(code);
            s.table("mall_paypwd").remove(s.find("mall_paypwd", "uid", r.param("uid")));
            return StubServer.result("2", "验证成功，请设置新的支付密码");
        });
        // the user's paid orders, newest first
        s.route("url_mall_record_list", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.table("mall_orders")) {
                JsonObject o = e.getAsJsonObject();
                if (text(o, "uid").equals(r.param("uid")) && !"0".equals(text(o, "status"))) {
                    JsonObject p = s.find("mall_products", "product_id", text(o, "gid"));
                    JsonObject rec = new JsonObject();
                    for (String k : new String[] {"order_no", "money", "total", "tqb", "claim", "postage"}) {
                        rec.add(k, o.get(k));
                    }
                    rec.add("order_id", o.get("order_no"));
                    JsonObject g = new JsonObject();
                    g.add("gid", o.get("gid"));
                    g.add("num", o.get("num"));
                    rec.add("gids", single(g));
                    rec.add("product", single(item(p, o)));
                    rows.add(rec);
                }
            }
            JsonArray newest = new JsonArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                newest.add(rows.get(i));
            }
            return list(page(newest, r), "暂无兑换记录");
        });
        s.route("url_exchange_detail", r -> {
            JsonObject o = s.find("mall_orders", "order_no", r.param("order_no"));
            if (o == null || !text(o, "uid").equals(r.param("uid"))) {
                return StubServer.result("1", "订单不存在");
            }
            JsonObject d = o.deepCopy();
            JsonObject ship = s.find("mall_shipping", "express", text(o, "express"));
            d.addProperty("tel", text(o, "phone"));
            d.addProperty("take_address", ship == null ? "" : text(ship, "address"));
            JsonObject item = item(s.find("mall_products", "product_id", text(o, "gid")), o);
            item.add("num", o.get("num"));
            d.add("product", single(item));
            return StubServer.data(d);
        });
    }

    /** The reply to a new order or top-up: its number and amount, and for WeChat (payment 3) the prepay fields. */
    private static JsonObject prepay(JsonObject order, String payment) {
        JsonObject data = new JsonObject();
        data.add("orderNo", order.get("order_no"));
        data.add("money", order.get("money"));
        if ("3".equals(payment)) {
            JsonObject wx = new JsonObject();
            // The app id and merchant id are fixed placeholder strings in this stub. A real WeChat
            // Pay unified order returns the merchant's own values, and the prepay id comes from
            // WeChat, not from the order number.
            wx.addProperty("appid", "YOUR_APP_ID");
            wx.addProperty("mch_id", "YOUR_MCH_ID");
            wx.addProperty("prepay_id", "wx" + text(order, "order_no"));
            wx.addProperty("nonce_str", Integer.toHexString(RANDOM.nextInt()));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is a fixed string in this stub. WeChat Pay signs the fields that go to the
            // app with the merchant's key, so code that checks the signature will not accept this
            // one.
            wx.addProperty("sign", "stand-in");
            data.add("weixin_return", wx);
        }
        return StubServer.data(data);
    }

    /** A paid order: the coins it used are spent, the stock goes down, the sales up; it shows as a record. */
    private static void paid(StubServer s, JsonObject o) {
        o.addProperty("status", "1");
        o.addProperty("pay_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        JsonObject u = s.find("users", "user_id", text(o, "uid"));
        u.addProperty("money", String.valueOf((int) num(u, "money") - Integer.parseInt(text(o, "tqb"))));
        JsonObject p = s.find("mall_products", "product_id", text(o, "gid"));
        int n = Integer.parseInt(text(o, "num"));
        p.addProperty("count", p.get("count").getAsInt() - n);
        p.addProperty("sale", p.get("sale").getAsInt() + n);
    }

    /** A paid top-up: the money goes to the user's balance. */
    private static void toppedUp(StubServer s, JsonObject c) {
        c.addProperty("status", "1");
        JsonObject u = s.find("users", "user_id", text(c, "uid"));
        u.addProperty("cash", new BigDecimal(text(u, "cash")).add(new BigDecimal(text(c, "money"))));
    }

    /** Postage of n items: tiers (express_type 1), first + continued (2), else (pickup) none. */
    private static int postage(JsonObject ship, int n) {
        if ("1".equals(text(ship, "express_type"))) {
            int fee = 0;
            for (JsonElement t : ship.getAsJsonArray("price")) {
                JsonObject tier = t.getAsJsonObject();
                if (tier.get("begin").getAsInt() <= n && n <= tier.get("end").getAsInt()) {
                    fee = tier.get("fee").getAsInt();
                }
            }
            return fee;
        }
        return "2".equals(text(ship, "express_type")) ? ship.get("first").getAsInt() + (n - 1) * ship.get("continue").getAsInt() : 0;
    }

    private static boolean same(JsonObject order, StubServer.Request r) {
        return r.param("total_fee").matches("[0-9.]+") && new BigDecimal(r.param("total_fee")).compareTo(new BigDecimal(text(order, "money"))) == 0;
    }

    /** A product as lists show it. */
    private static JsonObject brief(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"count", "headpic", "name", "pricex", "pricey", "product_id", "sale"}) {
            o.add(k, p.get(k));
        }
        return o;
    }

    /** The product of an order, with the properties chosen. */
    private static JsonObject item(JsonObject p, JsonObject order) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"headpic", "name", "pricex", "product_id"}) {
            o.add(k, p.get(k));
        }
        o.add("property", order.get("property"));
        return o;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonArray page(JsonArray rows, StubServer.Request r) {
        return StubServer.page(rows, Integer.parseInt(r.param("now_page")), Integer.parseInt(r.param("page_size")));
    }

    /** A list reply; the message tells why a page is empty. */
    private static JsonObject list(JsonArray rows, String empty) {
        JsonObject o = StubServer.data(rows);
        o.addProperty("MSG", rows.size() == 0 ? empty : "");
        return o;
    }

    private static String text(JsonElement row, String field) {
        JsonElement v = row.getAsJsonObject().get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static double num(JsonElement row, String field) {
        String v = text(row, field);
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static String plain(BigDecimal d) {
        return d.stripTrailingZeros().toPlainString();
    }
}
