/*
 * Reads two kinds of server replies about user messages. getHasMsg reports whether "RESULT" is the
 * number 0. getMsgs maps each element of the "DATA" array to a MessageInfo. Both print a
 * JSONException and return what they have: false, or the messages parsed before the failure.
 */
package com.renrorio.tqw.parser;

import android.text.TextUtils;

import com.renrorio.tqw.bean.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:解析用户消息<br/>
 * 功能:解析用户消息<br/>
 */
public class ParserUser {

    /**
     * 获取是否有新的消息
     *
     * @param str 消息JSON
     * @return true表示有新的消息, false没有新的消息
     */
    public boolean getHasMsg(String str) {
        boolean flag = false;
        try {
            JSONObject objJson = new JSONObject(str);
            // A JSON null reads back as the text "null", so it and empty text are screened out
            // before getInt. For example "RESULT":0 or "0" gives true and 1 gives false, while a
            // missing or non-numeric RESULT throws and gives false.
            if (!TextUtils.isEmpty(objJson.getString("RESULT")) && !"null".equals(objJson.getString("RESULT"))) {
                if (objJson.getInt("RESULT") == 0) {
                    flag = true;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 获取消息详情
     *
     * @param str JSON
     * @return 返回消息列表详情
     */
    public List<MessageInfo> getMsgs(String str) {
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        try {
            JSONObject objJson = new JSONObject(str);
            JSONArray mJSONArray = objJson.getJSONArray("DATA");
            for (int i = 0; i < mJSONArray.length(); i++) {
                JSONObject mJson = mJSONArray.getJSONObject(i);
                MessageInfo item = new MessageInfo();

                if (mJson.has("id")) {
                    item.setId(mJson.getString("id"));
                }
                if (mJson.has("title")) {
                    // The title goes into the item's name and the content into its intro.
                    item.setName(mJson.getString("title"));
                }
                if (mJson.has("content")) {
                    item.setIntro(mJson.getString("content"));
                }
                // type and state are read without a has() check, so an element lacking either key
                // throws and stops the loop, leaving only the earlier messages in the list.
                if (!TextUtils.isEmpty(mJson.getString("type")) && !"null".equals(mJson.getString("type"))) {
                    item.setType(mJson.getInt("type"));
                }
                if (mJson.has("time")) {
                    item.setTime(mJson.getString("time"));
                }
                if (!TextUtils.isEmpty(mJson.getString("state")) && !"null".equals(mJson.getString("state"))) {
                    item.setState(mJson.getInt("state"));
                }
                if (mJson.has("url")) {
                    item.setUrl(mJson.getString("url"));
                }
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
