/* Server stand-in: the endpoints of the women's-day gift exchange. */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class WomenDayRoutes {

    private WomenDayRoutes() {
    }

    static void register(StubServer s) {
        // the gifts, keyed by "g<id>" (the app reads DATA as an object)
        s.path("/api.php/Shop/gift_list", req -> {
            JsonObject gifts = new JsonObject();
            for (JsonElement e : s.table("gifts")) {
                gifts.add("g" + e.getAsJsonObject().get("id").getAsString(), e);
            }
            return StubServer.data(gifts);
        });
        // an order of a gift: the stock goes down and the order shows in the user's history; its coins are
        // taken when it is paid (WomenDayActivity and AddressActivity post to one path each)
        StubServer.Route submit = req -> {
            JsonObject gift = s.find("gifts", "id", req.param("gift_id"));
            JsonObject user = s.find("users", "user_id", req.param("user_id"));
            int number = Integer.parseInt(req.param("number"));
            if (user == null) {
                return StubServer.result("1", "请先登录");
            } else if (gift == null) {
                return StubServer.result("1", "礼品不存在");
            } else if (number < 1 || number > gift.get("number").getAsInt()) {
                return StubServer.result("1", "库存不足");
            } else if (user.get("money").getAsInt() < gift.get("tqb").getAsInt() * number) {
                return StubServer.result("1", "淘企币不足");
            } else if ("1".equals(req.param("claim")) && req.param("address").isEmpty()) {
                return StubServer.result("1", "请填写收货地址");
            }
            gift.addProperty("number", gift.get("number").getAsInt() - number);
            JsonArray orders = s.table("gift_orders");
            JsonObject order = new JsonObject();
            order.addProperty("orderNum", String.format("WD%04d", orders.size() + 1));
            order.addProperty("user_id", req.param("user_id"));
            order.addProperty("info", gift.get("name").getAsString() + " x" + number);
            order.addProperty("claim", gift.get("claim").getAsInt());
            order.addProperty("send", 2);
            order.addProperty("express", "");
            order.addProperty("tracking_num", "");
            order.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            order.addProperty("finish_time", "");
            order.add("pickup_address", gift.get("pickup_address"));
            for (String k : new String[] {"gift_id", "number", "name", "phone", "address"}) {
                order.addProperty(k, req.param(k));
            }
            order.addProperty("money", String.valueOf(gift.get("cash").getAsDouble() * number));
            order.addProperty("tqb", gift.get("tqb").getAsInt() * number);
            orders.add(order);
            JsonObject reply = StubServer.result("0", "下单成功");
            reply.addProperty("orderNum", order.get("orderNum").getAsString());
            reply.addProperty("money", order.get("money").getAsString());
            return reply;
        };
        s.path("/api.php/Shop/submitOrder", submit);
        s.path("/Taoqiwang/api.php/Taoqi/submitOrder", submit);
        // the user's orders (none: no DATA)
        s.path("/Taoqiwang/api.php/Taoqi/exchangeRecord", req -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.table("gift_orders")) {
                if (e.getAsJsonObject().get("user_id").getAsString().equals(req.param("uid"))) {
                    rows.add(e);
                }
            }
            return rows.size() == 0 ? StubServer.result("0", "") : StubServer.data(rows);
        });
    }

    /** A paid gift order: the gift's coins, times the count, are taken from the user, once. */
    static void paid(StubServer s, JsonObject order) {
        if (!order.has("paid") || !order.get("paid").getAsBoolean()) {
            order.addProperty("paid", true);
            JsonObject user = s.find("users", "user_id", order.get("user_id").getAsString());
            user.addProperty("money", String.valueOf(user.get("money").getAsInt() - order.get("tqb").getAsInt()));
        }
    }
}
