/* Server stand-in: the endpoints of start, My and More tabs, push, self-update (issue 10). */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class StartRoutes {

    private StartRoutes() {
    }

    static void register(final StubServer s) {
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
