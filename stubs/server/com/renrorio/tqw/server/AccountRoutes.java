/* Server stand-in: the endpoints of accounts. */
package com.renrorio.tqw.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Random;

final class AccountRoutes {

    /** The profile fields that earn coins the first time they are filled (FinishInfoActivity). */
    private static final String[] PROFILE = {"sex", "birthday", "address", "now_address", "industry", "tag", "hobby"};
    private static final int REWARD = 10;
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(final StubServer s) {
        s.route("url_login", r -> {
            JsonObject u = s.find("users", "user_name", r.param("uname"));
            if (u == null) {
                u = s.find("users", "phone", r.param("uname"));
            }
            if (u == null || !u.get("passwd").getAsString().equals(r.param("passwd"))) {
                return StubServer.result("1", "用户名或密码错误");
            }
            JsonObject user = new JsonObject();
            user.add("uid", u.get("user_id"));
            user.add("uname", u.get("user_name"));
            user.add("photo", u.get("photo"));
            JsonObject o = StubServer.result("0", "登录成功");
            o.add("USER", user);
            return o;
        });
        // a third-party account exists when some user carries its number: DATA present
        s.route("url_judge_third", r -> {
            JsonObject u = s.find("users", "third_num", r.param("third_num"));
            return u == null ? StubServer.result("1", "账号未绑定") : StubServer.data(profile(u));
        });
        // sends a code; DATA names the account the phone already has, or is empty
        s.route("url_third_msg", r -> {
            sendCode(s, r.param("phone"));
            JsonObject u = s.find("users", "phone", r.param("phone"));
            JsonObject o = StubServer.result("0", "验证码已发送");
            if (u == null) {
                o.addProperty("DATA", "");
            } else {
                JsonObject known = new JsonObject();
                known.add("user_name", u.get("user_name"));
                known.add("email", u.get("email"));
                o.add("DATA", known);
            }
            return o;
        });
        s.route("url_third_register", r -> {
            if (!checkCode(s, r.param("phone"), r.param("code"))) {
                return StubServer.result("1", "验证码错误");
            }
            JsonObject u = s.find("users", "phone", r.param("phone"));
            if (u == null) {
                u = newUser(s, r.param("phone"), r.param("password"), r.param("third_name"));
            }
            if (!r.param("email").isEmpty()) {
                u.addProperty("email", r.param("email"));
            }
            u.addProperty("third_num", r.param("third_num"));
            return StubServer.result("0", "绑定成功");
        });
        s.route("url_register_msg", r -> {
            if (s.find("users", "phone", r.param("phone")) != null) {
                return StubServer.result("1", "该手机号已注册");
            }
            sendCode(s, r.param("phone"));
            return StubServer.result("0", "验证码已发送");
        });
        s.route("url_register", r -> {
            if (!checkCode(s, r.param("tel"), r.param("code"))) {
                return StubServer.result("1", "验证码错误");
            }
            if (s.find("users", "phone", r.param("tel")) != null) {
                return StubServer.result("1", "该手机号已注册");
            }
            if (!r.param("coupons").isEmpty() && s.find("users", "coupons", r.param("coupons")) == null) {
                return StubServer.result("1", "邀请码不存在");
            }
            JsonObject u = newUser(s, r.param("tel"), r.param("passwd"), r.param("tel"));
            u.addProperty("inviter", r.param("coupons"));
            JsonObject o = StubServer.result("0", "注册成功");
            o.add("ID", u.get("user_id"));
            return o;
        });
        // the owner of an invite code
        s.route("url_getcoupons", r -> {
            JsonObject u = s.find("users", "coupons", r.param("code"));
            if (u == null) {
                return StubServer.result("1", "邀请码不存在");
            }
            JsonObject owner = new JsonObject();
            for (String k : new String[] {"phone", "photo", "user_id", "user_name"}) {
                owner.add(k, u.get(k));
            }
            return StubServer.data(owner);
        });
        // the head picture comes as the raw JPEG body; it is served again under api/head?uid=
        s.route("url_upload_head", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            if (u == null || r.body.length == 0) {
                return StubServer.result("1", "头像上传失败");
            }
            JsonObject head = s.find("heads", "uid", r.param("uid"));
            if (head == null) {
                head = new JsonObject();
                head.addProperty("uid", r.param("uid"));
                s.table("heads").add(head);
            }
            head.addProperty("jpeg", Base64.getEncoder().encodeToString(r.body));
            u.addProperty("photo", s.strings.get("ip") + "api/head?uid=" + r.param("uid"));
            return StubServer.result("0", "头像上传成功");
        });
        s.path("/api/head", r -> {
            JsonObject head = s.find("heads", "uid", r.param("uid"));
            if (head == null) {
                r.status = 404;
                return "";
            }
            r.replyHeaders.put("Content-Type", "image/jpeg");
            return Base64.getDecoder().decode(head.get("jpeg").getAsString());
        });
        s.route("url_tel_getcode", r -> codeToUser(s, "phone", r.param("mobile")));
        s.route("url_email_getcode", r -> codeToUser(s, "email", r.param("email")));
        s.route("url_tel_findpwd", r -> resetPassword(s, "phone", r.param("phone"), r));
        s.route("url_email_findpwd", r -> resetPassword(s, "email", r.param("email"), r));
        s.route("url_get_userinfo", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            return u == null ? StubServer.result("1", "用户不存在") : StubServer.data(profile(u));
        });
        // changes the fields sent non-empty; the first filling of a profile field earns coins
        s.route("url_alter_user_message", r -> {
            JsonObject u = s.find("users", "user_id", r.param("uid"));
            if (u == null) {
                return StubServer.result("1", "用户不存在");
            }
            int reward = 0;
            for (String k : PROFILE) {
                if (!r.param(k).isEmpty()) {
                    if (!u.has(k) || u.get(k).getAsString().isEmpty()) {
                        reward += REWARD;
                    }
                    u.addProperty(k, r.param(k));
                }
            }
            if (!r.param("uname").isEmpty()) {
                u.addProperty("user_name", r.param("uname"));
            }
            if (!r.param("email").isEmpty()) {
                u.addProperty("email", r.param("email"));
            }
            u.addProperty("money", String.valueOf(Integer.parseInt(u.get("money").getAsString()) + reward));
            JsonObject o = StubServer.data(profile(u));
            o.addProperty("MSG", reward > 0 ? "完善成功，获得" + reward + "金币" : "修改成功");
            return o;
        });
        s.route("url_industry_classes", r -> StubServer.data(s.table("industries")));
    }

    /** A user's profile as the replies carry it: the row without its password. */
    static JsonObject profile(JsonObject u) {
        JsonObject p = u.deepCopy();
        p.remove("passwd");
        return p;
    }

    private static JsonObject newUser(StubServer s, String phone, String passwd, String name) {
        JsonArray users = s.table("users");
        int id = 0;
        for (JsonElement e : users) {
            id = Math.max(id, e.getAsJsonObject().get("user_id").getAsInt());
        }
        id++;
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(id));
        u.addProperty("user_name", name);
        u.addProperty("passwd", passwd);
        u.addProperty("phone", phone);
        u.addProperty("email", "");
        u.addProperty("photo", "");
        u.addProperty("money", "0");
        u.addProperty("integral", "0");
        u.addProperty("cash", 0);
        u.addProperty("coupons", String.format("TQ%04d", id));
        for (String k : PROFILE) {
            u.addProperty(k, "");
        }
        users.add(u);
        return u;
    }

    /** Issues a fresh six-digit code to a phone or address (table "codes": to, code). */
    private static void sendCode(StubServer s, String to) {
        JsonObject row = s.find("codes", "to", to);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("to", to);
            s.table("codes").add(row);
        }
        row.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
    }

    /** Whether the code is the one issued to that phone or address; a right code is used up. */
    private static boolean checkCode(StubServer s, String to, String code) {
        JsonObject row = s.find("codes", "to", to);
        if (row == null || !row.get("code").getAsString().equals(code)) {
            return false;
        }
        s.table("codes").remove(row);
        return true;
    }

    private static JsonObject codeToUser(StubServer s, String field, String value) {
        if (value.isEmpty() || s.find("users", field, value) == null) {
            return StubServer.result("1", "该账号不存在");
        }
        sendCode(s, value);
        return StubServer.result("0", "验证码已发送");
    }

    private static JsonObject resetPassword(StubServer s, String field, String value, StubServer.Request r) {
        JsonObject u = s.find("users", field, value);
        if (u == null || !checkCode(s, value, r.param("code"))) {
            return StubServer.result("1", "验证码错误");
        }
        u.addProperty("passwd", r.param("passwd"));
        return StubServer.result("0", "密码修改成功");
    }
}
