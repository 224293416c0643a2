/* Server stand-in: the endpoints of start, My and More tabs, push, self-update. */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class StartRoutes {

    private StartRoutes() {
    }

    static void register(final StubServer s) {
        // a new id for a visitor who has not logged in
        s.route("url_get_virtural_id", req -> {
            JsonArray ids = s.table("virtual_ids");
            String id = "v" + (ids.size() + 1);
            ids.add(id);
            JsonObject o = new JsonObject();
            o.addProperty("DATA", id);
            return o;
        });
        // the newest version of the app itself
        s.route("url_update", req -> {
            JsonObject v = s.state.getAsJsonObject("app_version").deepCopy();
            v.addProperty("path", s.strings.get("ip") + "files/" + v.remove("file").getAsString());
            return StubServer.data(v);
        });
        // the update's file: the app itself at the newest version
        s.path("/files/" + s.state.getAsJsonObject("app_version").get("file").getAsString(), req -> DownloadRoutes.ranged(req,
                DownloadRoutes.file("com.renrorio.tqw", s.state.getAsJsonObject("app_version").get("version").getAsString())));
        s.route("url_partner_my_index", req -> {
            JsonObject u = s.find("users", "user_id", req.param("uid"));
            return u == null ? StubServer.result("1", "用户不存在") : StubServer.data(AccountRoutes.profile(u));
        });
        // once a day: the streak grows and a coin is earned; a user without a phone must finish registering first
        s.route("url_sign", req -> {
            JsonObject u = s.find("users", "user_id", req.param("uid"));
            if (u == null) {
                return StubServer.result("1", "用户不存在");
            }
            if (!u.has("phone") || u.get("phone").getAsString().isEmpty()) {
                return StubServer.result("1", "完成注册信息才能签到");
            }
            if ("1".equals(u.get("isSign").getAsString())) {
                return StubServer.result("1", "今天已经签到过了");
            }
            u.addProperty("isSign", "1");
            u.addProperty("count", String.valueOf(Integer.parseInt(u.get("count").getAsString()) + 1));
            u.addProperty("money", String.valueOf(Integer.parseInt(u.get("money").getAsString()) + 1));
            JsonObject o = StubServer.result("0", "签到成功");
            o.addProperty("MONEY", "1");
            return o;
        });
        s.route("url_my_collect", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : marks(s, "collects", req.param("uid"))) {
                JsonObject app = s.find("apps", "id", m.get("appid").getAsString());
                if (app != null) {
                    out.add(BrowseRoutes.app(s, app));
                }
            }
            return StubServer.data(out);
        });
        s.route("url_my_concern", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : marks(s, "concerns", req.param("uid"))) {
                JsonObject industry = s.find("industries", "id", m.get("indusid").getAsString());
                if (industry != null) {
                    out.add(industry);
                }
            }
            return StubServer.data(out);
        });
        s.route("url_about_us", req -> s.state.getAsJsonObject("about"));
        s.route("url_questions", req -> StubServer.data(s.table("questions")));
        s.route("url_feedback", req -> {
            if (req.param("content").isEmpty()) {
                return StubServer.result("1", "反馈意见不能为空");
            }
            JsonObject f = new JsonObject();
            f.addProperty("uid", req.param("uid"));
            f.addProperty("content", req.param("content"));
            s.table("feedbacks").add(f);
            return StubServer.result("0", "感谢您的反馈");
        });
        // {"RESULT":0} while the user has an unread (state 2) message
        s.route("url_unread_msg", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("RESULT", messages(s, req.param("uid"), 2).size() > 0 ? 0 : 1);
            return o;
        });
        s.route("url_msg_list", req -> StubServer.data(messages(s, req.param("uid"), 0)));
        s.route("url_alert_msg_state", req -> {
            JsonObject msg = s.find("messages", "id", req.param("id"));
            if (msg == null) {
                return StubServer.result("1", "消息不存在");
            }
            msg.addProperty("state", 1);
            return StubServer.result("0", "");
        });
    }

    /** The rows of a user's favourites or follows. */
    private static java.util.List<JsonObject> marks(StubServer s, String table, String uid) {
        java.util.List<JsonObject> out = new java.util.ArrayList<JsonObject>();
        for (JsonElement e : s.table(table)) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The user's messages; with a state other than 0, only those in that state. */
    private static JsonArray messages(StubServer s, String uid, int state) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("uid").getAsString().equals(uid) && (state == 0 || m.get("state").getAsInt() == state)) {
                out.add(m);
            }
        }
        return out;
    }
}
