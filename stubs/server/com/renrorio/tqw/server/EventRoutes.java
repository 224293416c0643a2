/* Server stand-in: the endpoints of events and lotteries. */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;

final class EventRoutes {

    private static final Random RANDOM = new Random();
    /** Scratches for points (url_guajiang) each user has. */
    private static final int SCRATCHES = 1;

    private EventRoutes() {
    }

    static void register(final StubServer s) {
        s.route("url_action_list", r -> StubServer.data(StubServer.page(s.table("events"),
                Integer.parseInt(r.param("page")), Integer.parseInt(r.param("pagesize")))));
        // the games of the lottery hub: state 2 = open
        s.route("url_action_lottery", r -> StubServer.data(s.table("games")));
        s.route("url_count_num", r -> {
            if (s.find("games", "id", r.param("action_id")) == null) {
                return StubServer.result("1", "活动不存在");
            }
            if (find(s, "participants", r.param("action_id"), r.param("phone")) == null) {
                s.table("participants").add(row(r.param("action_id"), r.param("phone")));
            }
            return StubServer.result("0", "");
        });
        s.route("url_turntable_data", r -> StubServer.data(prizes(s, r.param("action_id"))));
        s.route("url_lottery", r -> {
            JsonObject prize = draw(s, r.param("action_id"), r.param("phone"));
            return prize == null ? StubServer.result("1", "未中奖") : StubServer.data(prize);
        });
        // the shake game is the third game of the hub; flag 0 = a prize, 1 = none
        s.route("url_action_shake", r -> {
            String game = s.table("games").get(2).getAsJsonObject().get("id").getAsString();
            JsonObject prize = draw(s, game, r.param("phone"));
            JsonObject o = StubServer.result("0", "");
            o.addProperty("flag", prize != null && prize.get("type").getAsInt() != 0 ? 0 : 1);
            return o;
        });
        // sign-up for the event: the code is a user's invite code
        s.route("url_action_registration", r -> {
            if (s.find("users", "coupons", r.param("code")) == null) {
                return StubServer.result("1", "邀请码不存在");
            }
            if (s.find("registrations", "phone", r.param("phone")) != null) {
                return StubServer.result("1", "该手机号已签到");
            }
            JsonObject reg = new JsonObject();
            reg.addProperty("phone", r.param("phone"));
            reg.addProperty("code", r.param("code"));
            s.table("registrations").add(reg);
            return StubServer.result("0", "签到成功");
        });
        // scratch for points: a draw from scratch_points, doubled for users with doubling "1"
        s.route("url_guajiang", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            if (u == null) {
                return StubServer.result("1", "请先登录");
            }
            int used = 0;
            for (JsonElement e : s.table("scratches")) {
                used += e.getAsJsonObject().get("uid").getAsString().equals(r.param("uid")) ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            if (used >= SCRATCHES) {
                o.addProperty("name", "次数已用完");
                return o;
            }
            JsonArray table = s.table("scratch_points");
            int points = table.get(RANDOM.nextInt(table.size())).getAsJsonObject().get("points").getAsInt();
            JsonObject scratch = new JsonObject();
            scratch.addProperty("uid", r.param("uid"));
            scratch.addProperty("points", points);
            s.table("scratches").add(scratch);
            int won = u.has("doubling") && "1".equals(u.get("doubling").getAsString()) ? points * 2 : points;
            u.addProperty("integral", String.valueOf(u.get("integral").getAsInt() + won));
            o.addProperty("name", points == 0 ? "谢谢参与" : points + "积分");
            return o;
        });
        // points to coins, ten points a coin
        s.route("url_exchange", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            if (u == null) {
                return StubServer.result("1", "请先登录");
            }
            int points = Integer.parseInt(r.param("integral"));
            int have = u.get("integral").getAsInt();
            if (points <= 0 || points % 10 != 0) {
                return StubServer.result("1", "请输入要兑换的积分");
            }
            if (points > have) {
                return StubServer.result("1", "积分不足");
            }
            u.addProperty("integral", String.valueOf(have - points));
            u.addProperty("money", String.valueOf(u.get("money").getAsInt() + points / 10));
            return StubServer.result("0", "兑换成功，获得" + points / 10 + "淘企币");
        });
    }

    private static JsonArray prizes(StubServer s, String game) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("prizes")) {
            if (e.getAsJsonObject().get("action_id").getAsString().equals(game)) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * One draw for a signed-up phone in an open game, at most one per phone and game: a random
     * prize among those in stock, or null.
     */
    private static JsonObject draw(StubServer s, String game, String phone) {
        JsonObject g = s.find("games", "id", game);
        if (g == null || g.get("state").getAsInt() != 2 || s.find("registrations", "phone", phone) == null
                || find(s, "draws", game, phone) != null) {
            return null;
        }
        JsonArray stocked = new JsonArray();
        for (JsonElement e : prizes(s, game)) {
            if (e.getAsJsonObject().get("stock").getAsInt() > 0) {
                stocked.add(e);
            }
        }
        JsonObject draw = row(game, phone);
        s.table("draws").add(draw);
        if (stocked.size() == 0) {
            return null;
        }
        JsonObject prize = stocked.get(RANDOM.nextInt(stocked.size())).getAsJsonObject();
        prize.addProperty("stock", prize.get("stock").getAsInt() - 1);
        draw.add("prize_id", prize.get("id"));
        return prize;
    }

    private static JsonObject row(String game, String phone) {
        JsonObject o = new JsonObject();
        o.addProperty("action_id", game);
        o.addProperty("phone", phone);
        return o;
    }

    private static JsonObject find(StubServer s, String table, String game, String phone) {
        for (JsonElement e : s.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("action_id").getAsString().equals(game) && o.get("phone").getAsString().equals(phone)) {
                return o;
            }
        }
        return null;
    }
}
