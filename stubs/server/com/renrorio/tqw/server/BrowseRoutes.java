/* Server stand-in: the endpoints of browsing apps. */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Tables: "apps" (type "2" latest, "4" recommended; indus_id an industry or one of its children),
 * "industries" (with their children in "list"), "ads" (place "1" home, "2" recommended, "3" an
 * industry's (indusid), "c" the home page's middle pair), "comments" {appid, user_name, time,
 * content, score}, "collects" {uid, appid} and "concerns" {uid, indusid}.
 */
final class BrowseRoutes {

    private BrowseRoutes() {
    }

    static void register(final StubServer s) {
        s.route("url_ads", r -> ads(s, r.param("type"), r.param("indusid")));
        s.route("url_cads", r -> ads(s, "c", ""));
        s.route("url_home_industry", r -> StubServer.data(s.table("industries")));
        s.route("url_industry_subclasses", r -> {
            JsonObject i = s.find("industries", "id", r.param("indusid"));
            return StubServer.data(i == null || !i.has("list") ? new JsonArray() : i.getAsJsonArray("list"));
        });
        // home page grids: type 2 latest, 4 recommended
        s.route("url_apk_list1", r -> StubServer.data(apps(s, r.param("type"), "")));
        // type 1: an industry's apps, with its children's, page by page; 2 and 4 as above
        s.route("url_apk_list", r -> {
            JsonArray rows = apps(s, r.param("type"), r.param("indus_id"));
            if (!r.param("now_page").isEmpty()) {
                rows = StubServer.page(rows, Integer.parseInt(r.param("now_page")), Integer.parseInt(r.param("page_num")));
            }
            return StubServer.data(rows);
        });
        s.route("url_search", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("apps")) {
                JsonObject a = e.getAsJsonObject();
                if (!r.param("keyword").isEmpty() && (str(a, "name") + str(a, "intro")).contains(r.param("keyword"))) {
                    out.add(app(s, a));
                }
            }
            return StubServer.data(out);
        });
        // hot searches: the most downloaded apps first
        s.route("url_hot_search", r -> {
            List<JsonElement> all = new ArrayList<JsonElement>();
            s.table("apps").forEach(all::add);
            all.sort((a, b) -> Integer.parseInt(str(b.getAsJsonObject(), "down_num"))
                    - Integer.parseInt(str(a.getAsJsonObject(), "down_num")));
            JsonArray out = new JsonArray();
            all.forEach(out::add);
            return StubServer.data(out);
        });
        s.route("url_industry_isconcern", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("STATE", mark(s, "concerns", "indusid", r.param("uid"), r.param("indusid")) == null ? 0 : 1);
            return o;
        });
        s.route("url_industry_concern", r -> toggle(s, "concerns", "indusid", r, "关注"));
        s.route("url_apk_collect", r -> toggle(s, "collects", "appid", r, "收藏"));
        s.route("url_apk_info", r -> {
            JsonObject a = s.find("apps", "id", r.param("appid"));
            JsonArray out = new JsonArray();
            if (a != null) {
                JsonObject d = app(s, a);
                JsonArray pics = new JsonArray();
                if (a.has("pics")) {
                    for (JsonElement p : a.getAsJsonArray("pics")) {
                        JsonObject pic = new JsonObject();
                        pic.add("pic", p);
                        pics.add(pic);
                    }
                }
                d.add("pic", pics);
                d.addProperty("collect", mark(s, "collects", "appid", r.param("uid"), r.param("appid")) == null ? "0" : "1");
                out.add(d);
            }
            return StubServer.data(out);
        });
        s.route("url_apk_comments", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.table("comments")) {
                if (str(e.getAsJsonObject(), "appid").equals(r.param("appid"))) {
                    out.add(e);
                }
            }
            return StubServer.data(out);
        });
        s.route("url_send_comment", r -> {
            if (s.find("apps", "id", r.param("appid")) == null) {
                return StubServer.result("1", "应用不存在");
            }
            String name = r.param("uname");
            JsonObject u = s.find("users", "user_id", r.param("user_id"));
            if (name.isEmpty()) {
                name = u == null ? "游客" : str(u, "user_name");
            }
            JsonObject c = new JsonObject();
            c.addProperty("appid", r.param("appid"));
            c.addProperty("user_name", name);
            c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            c.addProperty("content", r.param("content"));
            c.addProperty("score", r.param("score"));
            s.table("comments").add(c);
            return StubServer.result("0", "评论成功");
        });
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "";
    }

    private static JsonObject ads(StubServer s, String place, String indusid) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (str(ad, "place").equals(place) && (!"3".equals(place) || str(ad, "indusid").equals(indusid))) {
                out.add(ad);
            }
        }
        return StubServer.data(out);
    }

    /** The apps of a list type: 1 by industry (the industry's own or its children's), else by type. */
    private static JsonArray apps(StubServer s, String type, String indusId) {
        List<String> ids = new ArrayList<String>();
        ids.add(indusId);
        JsonObject industry = s.find("industries", "id", indusId);
        if (industry != null && industry.has("list")) {
            for (JsonElement c : industry.getAsJsonArray("list")) {
                ids.add(str(c.getAsJsonObject(), "id"));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("apps")) {
            JsonObject a = e.getAsJsonObject();
            if ("1".equals(type) ? ids.contains(str(a, "indus_id")) : str(a, "type").equals(type)) {
                out.add(app(s, a));
            }
        }
        return out;
    }

    /** An app as the lists show it: its row, the address of its file and its comment count. */
    static JsonObject app(StubServer s, JsonObject row) {
        JsonObject a = row.deepCopy();
        a.remove("pics");
        a.addProperty("path", DownloadRoutes.downPath(s, row));
        int n = 0;
        for (JsonElement c : s.table("comments")) {
            n += str(c.getAsJsonObject(), "appid").equals(str(row, "id")) ? 1 : 0;
        }
        a.addProperty("comment_count", String.valueOf(n));
        return a;
    }

    /** The row of a user's favourite app or followed industry, or null. */
    private static JsonObject mark(StubServer s, String table, String field, String uid, String id) {
        for (JsonElement e : s.table(table)) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "uid").equals(uid) && str(m, field).equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** action 1 adds the mark, 2 removes it. */
    private static JsonObject toggle(StubServer s, String table, String field, StubServer.Request r, String what) {
        if (s.find("users", "user_id", r.param("uid")) == null) {
            return StubServer.result("1", "请先登录");
        }
        JsonObject m = mark(s, table, field, r.param("uid"), r.param(field));
        if ("1".equals(r.param("action"))) {
            if (m == null) {
                m = new JsonObject();
                m.addProperty("uid", r.param("uid"));
                m.addProperty(field, r.param(field));
                s.table(table).add(m);
            }
            return StubServer.result("0", what + "成功");
        }
        s.table(table).remove(m);
        return StubServer.result("0", "已取消" + what);
    }
}
