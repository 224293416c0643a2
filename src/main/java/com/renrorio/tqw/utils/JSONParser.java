/*
 * Turns JSON reply text into the app's bean objects: lists of ads, industries, apps, comments and
 * versions, and single results for registration, login, user profile, signing in, app detail and
 * similar replies. Most methods create a fresh bean or list, parse the text with org.json, and
 * copy a field only when its key exists and its string form is non-empty, so absent keys leave the
 * bean's own defaults untouched. Every method catches JSONException, prints it and returns
 * whatever it had filled before the failure. getApkList also asks the local download database and
 * ApkUtil for each app's display state, and getUserInfo records a third-party-login flag through
 * SharedPerferenceUtil; apart from these calls the methods share no state and need no call order.
 */
package com.renrorio.tqw.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrorio.tqw.bean.AboutBean;
import com.renrorio.tqw.bean.AdBean;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.CommentBean;
import com.renrorio.tqw.bean.FinishInfoBean;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.bean.SignResult;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.bean.VersionBean;
import com.renrorio.tqw.db.DBOperate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Every method except getFinishInfo is static, so only that one needs an instance
 * of this class before it can be called.
 */
public class JSONParser {
    /**
     * 解析轮播广告图
     * 
     * @param josn
     * @return
     */
    public static List<AdBean> getAds(String josn) {
        // The list is created before parsing so that a caller always gets a list back; on bad text
        // or a missing DATA array it is simply empty.
        List<AdBean> ads = new ArrayList<AdBean>();
        try {
            JSONObject obj = new JSONObject(josn);
            // getJSONArray throws when DATA is absent or is not an array, which jumps to the catch
            // and returns the empty list.
            JSONArray array = obj.getJSONArray("DATA");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.getJSONObject(i);
                AdBean bean = new AdBean();
                // Each field test reads the value as a string first, so numbers and booleans also
                // pass the emptiness check; only a missing key or an empty string is skipped.
                if (jb.has("id") && !TextUtils.isEmpty(jb.getString("id"))) {
                    bean.setId(jb.getString("id"));
                }
                if (jb.has("apkid") && !TextUtils.isEmpty(jb.getString("apkid"))) {
                    bean.setApkId(jb.getString("apkid"));
                }
                if (jb.has("name") && !TextUtils.isEmpty(jb.getString("name"))) {
                    bean.setName(jb.getString("name"));
                }
                if (jb.has("pic") && !TextUtils.isEmpty(jb.getString("pic"))) {
                    bean.setPath(jb.getString("pic"));
                }
                // The emptiness test uses the string form, but the value is then read with getInt,
                // which also accepts numeric strings such as "3" and yields 3.
                if (jb.has("type") && !TextUtils.isEmpty(jb.getString("type"))) {
                    // If type holds text that is not a number, getInt throws; the catch then ends
                    // the whole loop, so ads already added are returned and this one and all later
                    // ones are lost.
                    bean.setType(jb.getInt("type"));
                }
                if (jb.has("url") && !TextUtils.isEmpty(jb.getString("url"))) {
                    bean.setLinkPath(jb.getString("url"));
                }
                // The bean is added even when none of its keys were present, so the list length
                // always equals the DATA array length when parsing succeeds.
                ads.add(bean);
            }
        }
        catch (JSONException e) {
            // The exception is only printed; callers cannot tell a failed parse from an empty DATA
            // array.
            e.printStackTrace();
        }
        
        return ads;
        
    }
    
    /**
     * 解析行业列表
     * 
     * @param json
     * @return
     */
    public static List<IndustryBean> getIndustries(String json) {
        List<IndustryBean> industries = new ArrayList<IndustryBean>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("DATA");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.getJSONObject(i);
                IndustryBean bean = new IndustryBean();
                // Both id and class_id feed the same setter, and class_id is applied second, so it
                // wins when both are present.
                if (jb.has("id") && !TextUtils.isEmpty(jb.getString("id"))) {
                    bean.setId(jb.getString("id"));
                }
                if (jb.has("class_id")
                        && !TextUtils.isEmpty(jb.getString("class_id"))) {
                    // Example: an entry {"id":"5","class_id":"12"} ends with id "12"; an entry
                    // with only id "5" keeps "5".
                    bean.setId(jb.getString("class_id"));
                }
                if (jb.has("name") && !TextUtils.isEmpty(jb.getString("name"))) {
                    bean.setName(jb.getString("name"));
                }
                if (jb.has("icon") && !TextUtils.isEmpty(jb.getString("icon"))) {
                    bean.setIcon(jb.getString("icon"));
                }
                // indus_count is stored through setLookNum as a string, unchanged from the reply.
                if (jb.has("indus_count")
                        && !TextUtils.isEmpty(jb.getString("indus_count"))) {
                    bean.setLookNum(jb.getString("indus_count"));
                }
                industries.add(bean);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return industries;
    }
    
    /**
     * 解析行业列表
     * 
     * @param json
     * @return
     */
    public static List<IndustryBean> getIndustryClasses(String json) {
        // Same top-level parsing as getIndustries, but class_id is not read here and each entry
        // may carry a nested list of sub-industries.
        List<IndustryBean> industries = new ArrayList<IndustryBean>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("DATA");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.getJSONObject(i);
                IndustryBean bean = new IndustryBean();
                if (jb.has("id") && !TextUtils.isEmpty(jb.getString("id"))) {
                    bean.setId(jb.getString("id"));
                }
                if (jb.has("name") && !TextUtils.isEmpty(jb.getString("name"))) {
                    bean.setName(jb.getString("name"));
                }
                if (jb.has("icon") && !TextUtils.isEmpty(jb.getString("icon"))) {
                    bean.setIcon(jb.getString("icon"));
                }
                if (jb.has("indus_count")
                        && !TextUtils.isEmpty(jb.getString("indus_count"))) {
                    bean.setLookNum(jb.getString("indus_count"));
                }
                // has only checks that the key exists; if list is present but not an array,
                // getJSONArray throws and the catch ends the outer loop with the entries added so
                // far.
                if (jb.has("list")) {
                    List<IndustryBean> childs = new ArrayList<IndustryBean>();
                    JSONArray children = jb.getJSONArray("list");
                    for (int j = 0; j < children.length(); j++) {
                        // Sub-entries copy only id and name; icon and count are not read at this
                        // level.
                        IndustryBean ib = new IndustryBean();
                        JSONObject object = children.getJSONObject(j);
                        if (object.has("id")
                                && !TextUtils.isEmpty(object.getString("id"))) {
                            ib.setId(object.getString("id"));
                        }
                        if (object.has("name")
                                && !TextUtils.isEmpty(object.getString("name"))) {
                            ib.setName(object.getString("name"));
                        }
                        childs.add(ib);
                    }
                    // The sub-list is attached only when list is present, so entries without it
                    // keep whatever sub-list IndustryBean starts with.
                    bean.setSubList(childs);
                }
                industries.add(bean);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return industries;
    }
    
    /**
     * 解析首页apk列表
     * 
     * @param json
     * @return
     */
    public static List<ApkBean> getHomeApkList(Context context, String json) {
        // Reads only id, name, icon and down_num per entry; the context parameter is not used in
        // the body.
        List<ApkBean> apkBeans = new ArrayList<ApkBean>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("DATA");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.getJSONObject(i);
                ApkBean bean = new ApkBean();
                if (jb.has("id") && !TextUtils.isEmpty(jb.getString("id"))) {
                    bean.setId(jb.getString("id"));
                }
                if (jb.has("name") && !TextUtils.isEmpty(jb.getString("name"))) {
                    bean.setName(jb.getString("name"));
                }
                if (jb.has("icon") && !TextUtils.isEmpty(jb.getString("icon"))) {
                    bean.setIcon(jb.getString("icon"));
                }
                if (jb.has("down_num")
                        && !TextUtils.isEmpty(jb.getString("down_num"))) {
                    bean.setDownCount(jb.getString("down_num"));
                }
                apkBeans.add(bean);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return apkBeans;
    }
    
    /**
     * 解析搜索或行业结果
     * 
     * @param json
     * @return
     */
    public static List<ApkBean> getApkList(Context context, String json) {
        // The database helper is obtained once for the whole list and used to look up each app's
        // local download record by id.
        DBOperate dbHelper = DBOperate.instance(context);
        List<ApkBean> apkBeans = new ArrayList<ApkBean>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("DATA");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.getJSONObject(i);
                ApkBean bean = new ApkBean();
                if (jb.has("id") && !TextUtils.isEmpty(jb.getString("id"))) {
                    bean.setId(jb.getString("id"));
                }
                if (jb.has("name") && !TextUtils.isEmpty(jb.getString("name"))) {
                    bean.setName(jb.getString("name"));
                }
                if (jb.has("icon") && !TextUtils.isEmpty(jb.getString("icon"))) {
                    bean.setIcon(jb.getString("icon"));
                }
                // pic and ad_pic are stored separately, as the home picture and the ad picture of
                // the same app.
                if (jb.has("pic") && !TextUtils.isEmpty(jb.getString("pic"))) {
                    bean.setHomePic(jb.getString("pic"));
                }
                if (jb.has("ad_pic")
                        && !TextUtils.isEmpty(jb.getString("ad_pic"))) {
                    bean.setAdPic(jb.getString("ad_pic"));
                }
                if (jb.has("intro")
                        && !TextUtils.isEmpty(jb.getString("intro"))) {
                    bean.setIntro(jb.getString("intro"));
                }
                if (jb.has("size") && !TextUtils.isEmpty(jb.getString("size"))) {
                    bean.setSize(jb.getString("size"));
                }
                if (jb.has("indusname")
                        && !TextUtils.isEmpty(jb.getString("indusname"))) {
                    bean.setIndustryName(jb.getString("indusname"));
                }
                if (jb.has("path") && !TextUtils.isEmpty(jb.getString("path"))) {
                    bean.setDownPath(jb.getString("path"));
                }
                if (jb.has("version")
                        && !TextUtils.isEmpty(jb.getString("version"))) {
                    bean.setVersion(jb.getString("version"));
                }
                if (jb.has("comment_count")
                        && !TextUtils.isEmpty(jb.getString("comment_count"))) {
                    bean.setCommentNum(jb.getString("comment_count"));
                }
                if (jb.has("score")
                        && !TextUtils.isEmpty(jb.getString("score"))) {
                    bean.setScore(jb.getString("score"));
                }
                if (jb.has("down_num")
                        && !TextUtils.isEmpty(jb.getString("down_num"))) {
                    bean.setDownCount(jb.getString("down_num"));
                }
                if (jb.has("look_num")
                        && !TextUtils.isEmpty(jb.getString("look_num"))) {
                    bean.setLookCount(jb.getString("look_num"));
                }
                if (jb.has("look_address")
                        && !TextUtils.isEmpty(jb.getString("look_address"))) {
                    bean.setLookPath(jb.getString("look_address"));
                }
                if (jb.has("isbelive")
                        && !TextUtils.isEmpty(jb.getString("isbelive"))) {
                    bean.setIsBelieve(jb.getString("isbelive"));
                }
                // State codes set in this loop: -1 no local record, 1 downloaded and judged
                // installed, 0 downloaded but not judged installed, 3 a local record with any
                // state other than 1, 4 currently downloading.
                bean.setState("-1");// 默认无任何状态
                if (dbHelper != null) {
                    // The lookup uses the id just parsed; if the entry had no id, the bean's
                    // default id is passed instead.
                    String state = dbHelper.queryState(bean.getId());// 判断是否已下载
                    if (!TextUtils.isEmpty(state)) {
                        if ("1".equals(state)) {// 1为下载完成
                            // The full stored record is needed because the install check works on
                            // its package name, which the reply itself does not carry.
                            ApkBean b = dbHelper.queryByID(bean.getId(),
                                    context);// 根据aid查询是否已安装
                            // A missing stored record is treated like an uninstalled one and gives
                            // state 0.
                            if (b != null
                                    && ApkUtil.judge(context,
                                            b.getPackageName())) {
                                bean.setState("1");// 1安装成功，0未安装
                            }
                            else {
                                bean.setState("0");// 1安装成功，0未安装
                            }
                        }
                        else {
                            bean.setState("3");
                        }
                    }
                }
                // This test runs after the database checks and overrides them, so an app
                // downloaded earlier but downloading again shows 4.
                if (ApkUtil.isDowning(bean.getId())) {
                    bean.setState("4");// 正在下载中
                }
                apkBeans.add(bean);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // The helper is closed after the loop and after any JSONException, so the whole list
        // shares one open helper.
        dbHelper.close();
        return apkBeans;
    }
    
    /**
     * 解析热搜词
     * 
     * @param json
     * @return
     */
    public static List<ApkBean> getHotSearchResult(String json) {
        // Hot search words are returned as ApkBean objects holding only id, name and icon.
        List<ApkBean> hotSearchs = new ArrayList<ApkBean>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("DATA");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.getJSONObject(i);
                ApkBean bean = new ApkBean();
                if (jb.has("id") && !TextUtils.isEmpty(jb.getString("id"))) {
                    bean.setId(jb.getString("id"));
                }
                if (jb.has("name") && !TextUtils.isEmpty(jb.getString("name"))) {
                    bean.setName(jb.getString("name"));
                }
                if (jb.has("icon") && !TextUtils.isEmpty(jb.getString("icon"))) {
                    bean.setIcon(jb.getString("icon"));
                }
                hotSearchs.add(bean);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return hotSearchs;
    }
    
    /**
     * Reads the top-level RESULT and MSG as strings; when either is missing or empty the
     * ResultBean keeps its own default for it.
     */
    public static ResultBean getResult(String json) {
        ResultBean result = new ResultBean();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("RESULT")
                    && !TextUtils.isEmpty(obj.getString("RESULT"))) {
                result.setCode(obj.getString("RESULT"));
            }
            if (obj.has("MSG") && !TextUtils.isEmpty(obj.getString("MSG"))) {
                result.setMsg(obj.getString("MSG"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    /**
     * 解析注册结果
     * 
     * @param json
     * @return
     */
    public static UserInfo getRegisterResult(String json) {
        // The ResultBean is built separately and attached to the user, so callers read the status
        // through the user object.
        UserInfo user = new UserInfo();
        ResultBean result = new ResultBean();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("RESULT")
                    && !TextUtils.isEmpty(obj.getString("RESULT"))) {
                result.setCode(obj.getString("RESULT"));
            }
            if (obj.has("MSG") && !TextUtils.isEmpty(obj.getString("MSG"))) {
                result.setMsg(obj.getString("MSG"));
            }
            // The result is attached before ID is read, so a reply without ID still returns its
            // status; only a parse failure leaves the user without it.
            user.setResult(result);
            if (obj.has("ID") && !TextUtils.isEmpty(obj.getString("ID"))) {
                user.setId(obj.getString("ID"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return user;
    }
    
    /**
     * 第三方登录返回
     * 
     * @param json
     * @return
     */
    public static UserInfo getLoginResult(String json) {
        // Unlike getRegisterResult, the user's fields come from a nested USER object with keys
        // uid, uname and photo.
        UserInfo user = new UserInfo();
        ResultBean result = new ResultBean();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("RESULT")
                    && !TextUtils.isEmpty(obj.getString("RESULT"))) {
                result.setCode(obj.getString("RESULT"));
            }
            if (obj.has("MSG") && !TextUtils.isEmpty(obj.getString("MSG"))) {
                result.setMsg(obj.getString("MSG"));
            }
            // Attaching the result first matters here: if USER is missing, getJSONObject throws,
            // and the returned user still carries RESULT and MSG but no id, name or photo.
            user.setResult(result);
            JSONObject jb = obj.getJSONObject("USER");
            if (jb.has("uid") && !TextUtils.isEmpty(jb.getString("uid"))) {
                user.setId(jb.getString("uid"));
            }
            if (jb.has("uname") && !TextUtils.isEmpty(jb.getString("uname"))) {
                user.setName(jb.getString("uname"));
            }
            if (jb.has("photo") && !TextUtils.isEmpty(jb.getString("photo"))) {
                user.setHeadImg(jb.getString("photo"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return user;
    }
    
    /**
     * 解析用户资料
     * 
     * @param json
     * @return
     */
    public static UserInfo getUserInfo(String json, Context context) {
        // Reads the status from the top level and the profile from a nested DATA object; a missing
        // DATA leaves only the status filled and skips the login flag below.
        UserInfo user = new UserInfo();
        ResultBean result = new ResultBean();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("RESULT")
                    && !TextUtils.isEmpty(obj.getString("RESULT"))) {
                result.setCode(obj.getString("RESULT"));
            }
            if (obj.has("MSG") && !TextUtils.isEmpty(obj.getString("MSG"))) {
                result.setMsg(obj.getString("MSG"));
            }
            user.setResult(result);
            JSONObject jb = obj.getJSONObject("DATA");
            // optString gives an empty string when type is absent instead of throwing, so type is
            // always set once DATA exists.
            user.setType(jb.optString("type"));
            if (jb.has("doubling")
                    && !TextUtils.isEmpty(jb.getString("doubling"))) {
                user.setDoubling(jb.getString("doubling"));
            }
            // The flag depends only on whether the user_id key exists, even if its value is empty,
            // while the id itself is set further down only when non-empty.
            if (jb.has("user_id")) {
                
                SharedPerferenceUtil.isThirdLogin(context, true);
                
            }
            else {
                SharedPerferenceUtil.isThirdLogin(context, false);
                
            }
            // optInt returns 0 when cash is missing or not numeric, so cash is never left unset
            // once DATA exists.
            user.setCash(jb.optInt("cash"));
            if (jb.has("user_id") && !TextUtils.isEmpty(jb.getString("user_id"))) {
                user.setId(jb.getString("user_id"));
            }
            if (jb.has("user_name")
                    && !TextUtils.isEmpty(jb.getString("user_name"))) {
                user.setName(jb.getString("user_name"));
            }
            if (jb.has("email") && !TextUtils.isEmpty(jb.getString("email"))) {
                user.setEmail(jb.getString("email"));
            }
            if (jb.has("photo") && !TextUtils.isEmpty(jb.getString("photo"))) {
                user.setHeadImg(jb.getString("photo"));
            }
            if (jb.has("money") && !TextUtils.isEmpty(jb.getString("money"))) {
                user.setMoney(jb.getString("money"));
            }
            // The count value is stored as the number of signed days, and coupons is stored as the
            // invite code.
            if (jb.has("count") && !TextUtils.isEmpty(jb.getString("count"))) {
                user.setDayOfSign(jb.getString("count"));
            }
            if (jb.has("isSign") && !TextUtils.isEmpty(jb.getString("isSign"))) {
                user.setIsSign(jb.getString("isSign"));
            }
            if (jb.has("coupons")
                    && !TextUtils.isEmpty(jb.getString("coupons"))) {
                user.setInviteCode(jb.getString("coupons"));
            }
            if (jb.has("integral")
                    && !TextUtils.isEmpty(jb.getString("integral"))) {
                user.setIntegral(jb.getString("integral"));
            }
            // isPrize becomes true only for the exact string "1"; any other non-empty value such
            // as "0" or "2" gives false, and a missing key leaves the default.
            if (jb.has("isPrize")
                    && !TextUtils.isEmpty(jb.getString("isPrize"))) {
                String prize = jb.getString("isPrize");
                if ("1".equals(prize)) {
                    user.setPrize(true);
                }
                else {
                    user.setPrize(false);
                }
            }
            // showtrue becomes true when any of the seven profile fields sex, birthday, address,
            // now_address, industry, tag or hobby is missing or empty.
            boolean showtrue = false;
            // Example: sex and hobby filled but birthday empty gives showtrue true; all seven
            // filled gives false, as long as the id check below passes.
            if (jb.has("sex") && !TextUtils.isEmpty(jb.getString("sex"))) {
                user.setSex(jb.getString("sex"));
            }
            else {
                showtrue = true;
            }
            if (jb.has("birthday")
                    && !TextUtils.isEmpty(jb.getString("birthday"))) {
                user.setBirthday(jb.getString("birthday"));
            }
            else {
                showtrue = true;
            }
            if (jb.has("address")
                    && !TextUtils.isEmpty(jb.getString("address"))) {
                user.setAddress(jb.getString("address"));
            }
            else {
                showtrue = true;
                // Only this branch logs, and only under the tag "Tag".
                Log.i("Tag", "showtrue=2");
            }
            if (jb.has("now_address")
                    && !TextUtils.isEmpty(jb.getString("now_address"))) {
                user.setNowAddress(jb.getString("now_address"));
            }
            else {
                showtrue = true;
            }
            if (jb.has("industry")
                    && !TextUtils.isEmpty(jb.getString("industry"))) {
                user.setIndustry(jb.getString("industry"));
            }
            else {
                showtrue = true;
            }
            if (jb.has("tag") && !TextUtils.isEmpty(jb.getString("tag"))) {
                user.setTag(jb.getString("tag"));
            }
            else {
                showtrue = true;
            }
            if (jb.has("hobby") && !TextUtils.isEmpty(jb.getString("hobby"))) {
                user.setHobby(jb.getString("hobby"));
            }
            else {
                showtrue = true;
            }
            // A JSON null read through getString comes back as the text "null", so that text is
            // treated like a missing id; without a usable id the flag is always cleared.
            if (TextUtils.isEmpty(user.getId()) || "null".equals(user.getId())) {
                showtrue = false;
            }
            // The flag is stored only when parsing reaches this point; a JSONException earlier
            // leaves the bean's default.
            user.setShow(showtrue);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return user;
    }
    
    /**
     * Reads user_name and email from the top level of the reply, not from a DATA object, and fills
     * nothing else.
     */
    public static UserInfo getDataInfo(String json) {
        UserInfo user = new UserInfo();
        try {
            JSONObject jb = new JSONObject(json);
            
            if (jb.has("user_name")
                    && !TextUtils.isEmpty(jb.getString("user_name"))) {
                user.setName(jb.getString("user_name"));
            }
            if (jb.has("email") && !TextUtils.isEmpty(jb.getString("email"))) {
                user.setEmail(jb.getString("email"));
            }
            
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return user;
    }
    
    /**
     * 解析签到回参
     * 
     * @param json
     * @return
     */
    public static SignResult getSignMoney(String json) {
        // Same RESULT and MSG handling as getResult, plus the top-level MONEY value stored as a
        // string amount.
        SignResult signResult = new SignResult();
        ResultBean result = new ResultBean();
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("RESULT")
                    && !TextUtils.isEmpty(obj.getString("RESULT"))) {
                result.setCode(obj.getString("RESULT"));
            }
            if (obj.has("MSG") && !TextUtils.isEmpty(obj.getString("MSG"))) {
                result.setMsg(obj.getString("MSG"));
            }
            // The result is attached before MONEY is read, so a reply without MONEY still carries
            // its status.
            signResult.setResult(result);
            if (obj.has("MONEY") && !TextUtils.isEmpty(obj.getString("MONEY"))) {
                signResult.setAmount(obj.getString("MONEY"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return signResult;
    }
    
    /**
     * 解析关注回参
     * 
     * @param json
     */
    public static int getConcernState(String json) {
        // Returns 0 when the text does not parse, when STATE is missing or empty, or when STATE is
        // not a number.
        int state = 0;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("STATE") && !TextUtils.isEmpty(obj.getString("STATE"))) {
                // getInt accepts a number or a numeric string; for any other text it throws before
                // the assignment, so state stays 0.
                state = obj.getInt("STATE");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return state;
    }
    
    /**
     * 解析apk详细
     * 
     * @param json
     * @return
     */
    public static ApkBean getApkDetail(String json) {
        // Reads only the first entry of the DATA array; further entries are ignored.
        ApkBean apk = new ApkBean();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray jbs = obj.getJSONArray("DATA");
            // An empty DATA array makes getJSONObject(0) throw, and the caller gets a bean with no
            // fields set.
            JSONObject jb = jbs.getJSONObject(0);
            // From here the returned bean is the new one, so anything set later is kept even if a
            // later step throws.
            apk = new ApkBean();
            if (jb.has("name") && !TextUtils.isEmpty(jb.getString("name"))) {
                apk.setName(jb.getString("name"));
            }
            if (jb.has("icon") && !TextUtils.isEmpty(jb.getString("icon"))) {
                apk.setIcon(jb.getString("icon"));
            }
            if (jb.has("intro") && !TextUtils.isEmpty(jb.getString("intro"))) {
                apk.setIntro(jb.getString("intro"));
            }
            if (jb.has("developer")
                    && !TextUtils.isEmpty(jb.getString("developer"))) {
                apk.setPublisher(jb.getString("developer"));
            }
            if (jb.has("size") && !TextUtils.isEmpty(jb.getString("size"))) {
                apk.setSize(jb.getString("size"));
            }
            if (jb.has("path") && !TextUtils.isEmpty(jb.getString("path"))) {
                apk.setDownPath(jb.getString("path"));
            }
            // The pic key is read with getJSONArray, so unlike the other fields it is required: if
            // it is missing or not an array the method stops here, and the pictures and every
            // field after them stay unset while name through path are kept.
            ArrayList<String> pics = new ArrayList<String>();
            JSONArray pbs = jb.getJSONArray("pic");
            for (int i = 0; i < pbs.length(); i++) {
                JSONObject pb = pbs.getJSONObject(i);
                // Each picture entry is an object with its own pic key; entries without one are
                // skipped, so the list can be shorter than the array.
                if (pb.has("pic")
                        && !TextUtils.isEmpty(pb.getString("pic"))) {
                    pics.add(pb.getString("pic"));
                }
            }
            apk.setPics(pics);
            if (jb.has("score")
                    && !TextUtils.isEmpty(jb.getString("score"))) {
                apk.setScore(jb.getString("score"));
            }
            if (jb.has("down_num")
                    && !TextUtils.isEmpty(jb.getString("down_num"))) {
                apk.setDownCount(jb.getString("down_num"));
            }
            if (jb.has("look_num")
                    && !TextUtils.isEmpty(jb.getString("look_num"))) {
                apk.setLookCount(jb.getString("look_num"));
            }
            if (jb.has("look_address")
                    && !TextUtils.isEmpty(jb.getString("look_address"))) {
                apk.setLookPath(jb.getString("look_address"));
            }
            if (jb.has("isbelive")
                    && !TextUtils.isEmpty(jb.getString("isbelive"))) {
                apk.setIsBelieve(jb.getString("isbelive"));
            }
            if (jb.has("comment_count")
                    && !TextUtils.isEmpty(jb.getString("comment_count"))) {
                apk.setCommentNum(jb.getString("comment_count"));
            }
            if (jb.has("indusname")
                    && !TextUtils.isEmpty(jb.getString("indusname"))) {
                apk.setIndustryName(jb.getString("indusname"));
            }
            if (jb.has("version")
                    && !TextUtils.isEmpty(jb.getString("version"))) {
                apk.setVersion(jb.getString("version"));
            }
            // collect is stored as a string, and time is stored as the upload time.
            if (jb.has("collect")
                    && !TextUtils.isEmpty(jb.getString("collect"))) {
                apk.setIsCollect(jb.getString("collect"));
            }
            if (jb.has("time")
                    && !TextUtils.isEmpty(jb.getString("time"))) {
                apk.setUploadTime(jb.getString("time"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return apk;
    }
    
    /**
     * 解析评论列表
     * 
     * @param josn
     * @return
     */
    public static List<CommentBean> getCommentBeans(String josn) {
        // Each comment takes user_name, time, content and score as strings; a failing entry ends
        // the loop and keeps the comments already added.
        List<CommentBean> comments = new ArrayList<CommentBean>();
        try {
            JSONObject obj = new JSONObject(josn);
            JSONArray array = obj.getJSONArray("DATA");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.getJSONObject(i);
                CommentBean bean = new CommentBean();
                if (jb.has("user_name")
                        && !TextUtils.isEmpty(jb.getString("user_name"))) {
                    bean.setName(jb.getString("user_name"));
                }
                if (jb.has("time") && !TextUtils.isEmpty(jb.getString("time"))) {
                    bean.setTime(jb.getString("time"));
                }
                if (jb.has("content")
                        && !TextUtils.isEmpty(jb.getString("content"))) {
                    bean.setContent(jb.getString("content"));
                }
                if (jb.has("score")
                        && !TextUtils.isEmpty(jb.getString("score"))) {
                    bean.setScore(jb.getString("score"));
                }
                comments.add(bean);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return comments;
        
    }
    
    /**
     * 解析版本号
     * 
     * @param json
     * @return
     */
    public static List<VersionBean> getVersionInfo(String json) {
        // Parses a list of versions from the DATA array; intro is stored as the update text.
        List<VersionBean> versions = new ArrayList<VersionBean>();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("DATA");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jb = array.getJSONObject(i);
                VersionBean bean = new VersionBean();
                if (jb.has("id") && !TextUtils.isEmpty(jb.getString("id"))) {
                    bean.setId(jb.getString("id"));
                }
                if (jb.has("version")
                        && !TextUtils.isEmpty(jb.getString("version"))) {
                    bean.setVersion(jb.getString("version"));
                }
                if (jb.has("path") && !TextUtils.isEmpty(jb.getString("path"))) {
                    bean.setDownPath(jb.getString("path"));
                }
                if (jb.has("size") && !TextUtils.isEmpty(jb.getString("size"))) {
                    bean.setSize(jb.getString("size"));
                }
                if (jb.has("intro")
                        && !TextUtils.isEmpty(jb.getString("intro"))) {
                    bean.setUpdateContent(jb.getString("intro"));
                }
                // Every parsed version gets state -1 here, whatever the reply contains.
                bean.setState("-1");
                versions.add(bean);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return versions;
    }
    
    /**
     * 解析同乡网最新版本
     * 
     * @param json
     * @return
     */
    public static VersionBean getTQWVersion(String json) {
        // Unlike getVersionInfo, DATA here is a single object rather than an array; if it is an
        // array or missing, the catch returns a bean with nothing set.
        VersionBean bean = new VersionBean();
        try {
            JSONObject obj = new JSONObject(json);
            JSONObject jb = obj.getJSONObject("DATA");
            if (jb.has("version")
                    && !TextUtils.isEmpty(jb.getString("version"))) {
                bean.setVersion(jb.getString("version"));
            }
            if (jb.has("path") && !TextUtils.isEmpty(jb.getString("path"))) {
                bean.setDownPath(jb.getString("path"));
            }
            if (jb.has("size") && !TextUtils.isEmpty(jb.getString("size"))) {
                bean.setSize(jb.getString("size"));
            }
            if (jb.has("intro") && !TextUtils.isEmpty(jb.getString("intro"))) {
                bean.setUpdateContent(jb.getString("intro"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return bean;
    }
    
    /**
     * 解析关于本机详细信息
     * 
     * @param json
     * @return
     */
    public static AboutBean getAboutInfo(String json) {
        // These keys are copied without the emptiness check, so empty strings are stored as they
        // are, and a JSON null arrives as the text "null".
        AboutBean about = new AboutBean();
        try {
            JSONObject obj = new JSONObject(json);
            // All keys are read from the top level of the reply rather than from a DATA object.
            if (obj.has("details")) {
                about.setIntro(obj.getString("details"));
            }
            if (obj.has("kf_tel")) {
                about.setTel(obj.getString("kf_tel"));
            }
            if (obj.has("tel")) {
                about.setHottel(obj.getString("tel"));
            }
            if (obj.has("web")) {
                about.setWeb(obj.getString("web"));
            }
            if (obj.has("address")) {
                about.setAddress(obj.getString("address"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return about;
    }
    
    /**
     * 解析虚拟币兑换编号
     * 
     * @param json
     * @return
     */
    public static String getVirturalId(String json) {
        // Returns an empty string when DATA is missing or empty or the text does not parse.
        String id = "";
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("DATA")
                    && !TextUtils.isEmpty(obj.getString("DATA"))) {
                // getString also accepts non-string values and returns their text; a nested object
                // or array comes back as its JSON text.
                id = obj.getString("DATA");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return id;
    }
    
    /**
     * 判断用户是否存在
     * 
     * @param json
     * @return
     */
    public static boolean IsThirdExist(String json) {
        // The answer depends only on whether the DATA key exists; its value is never read, so DATA
        // holding null, an empty string or an empty array still gives true.
        boolean isExist = false;
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("DATA")) {
                isExist = true;
            }
            else {
                isExist = false;
            }
        }
        catch (JSONException e) {
            // A parse failure leaves the initial false, so bad text reads as a user that does not
            // exist.
            e.printStackTrace();
        }
        
        return isExist;
    }
    
    /**
     * 解析完善信息返回
     * 
     * @param josn
     * @return
     */
    public FinishInfoBean getFinishInfo(String josn) {
        // Reads every field from the top level of the reply; age and third_num are stored as
        // strings like the rest.
        FinishInfoBean bena = new FinishInfoBean();
        try {
            JSONObject jb = new JSONObject(josn);
            if (jb.has("user_id") && !TextUtils.isEmpty(jb.getString("user_id"))) {
                bena.setUserId(jb.getString("user_id"));
            }
            if (jb.has("user_name")
                    && !TextUtils.isEmpty(jb.getString("user_name"))) {
                bena.setUserName(jb.getString("user_name"));
            }
            if (jb.has("phone") && !TextUtils.isEmpty(jb.getString("phone"))) {
                bena.setPhone(jb.getString("phone"));
            }
            if (jb.has("email") && !TextUtils.isEmpty(jb.getString("email"))) {
                bena.setEmail(jb.getString("email"));
            }
            if (jb.has("photo") && !TextUtils.isEmpty(jb.getString("photo"))) {
                bena.setPhoto(jb.getString("photo"));
            }
            
            if (jb.has("sex") && !TextUtils.isEmpty(jb.getString("sex"))) {
                bena.setSex(jb.getString("sex"));
            }
            if (jb.has("birthday")
                    && !TextUtils.isEmpty(jb.getString("birthday"))) {
                bena.setBirthday(jb.getString("birthday"));
            }
            if (jb.has("address")
                    && !TextUtils.isEmpty(jb.getString("address"))) {
                bena.setAddress(jb.getString("address"));
            }
            
            if (jb.has("age") && !TextUtils.isEmpty(jb.getString("age"))) {
                bena.setAge(jb.getString("age"));
            }
            if (jb.has("third_num")
                    && !TextUtils.isEmpty(jb.getString("third_num"))) {
                bena.setThirdNum(jb.getString("third_num"));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return bena;
    }
    
    /**
     * 解析刮刮乐结果
     * 
     * @param json
     * @return
     */
    public static String getGuajiangResult(String json) {
        // Returns the top-level name value, or an empty string when it is missing, empty or the
        // text does not parse.
        String msg = "";
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.has("name")
                    && !TextUtils.isEmpty(obj.getString("name"))) {
                msg = obj.getString("name");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return msg;
    }
    
    public static int getShakeState(String json) {
        // The default of 1 is returned when the text does not parse, when flag is missing or
        // empty, or when flag is the text "null".
        int type = 1;
        try {
            JSONObject obj = new JSONObject(json);
            // The "null" test is needed because a JSON null read through getString comes back as
            // the text "null", which passes the emptiness check.
            if (obj.has("flag")&&!TextUtils.isEmpty(obj.getString("flag"))&&!"null".equals(obj.getString("flag"))) {
                // Example: {"flag":"2"} and {"flag":2} both give 2; a non-numeric flag makes
                // getInt throw before the assignment, so 1 is returned.
                type=obj.getInt("flag");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        
        return type;
    }
    
}
