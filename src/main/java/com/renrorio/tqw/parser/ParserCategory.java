/*
 * Turns a server JSON reply into a list of IndustryBean categories. Each element of the "DATA"
 * array becomes one bean, and a nested "list" array becomes its sub-categories, which carry only
 * id and name. A key that is absent or holds empty text leaves that field unset. A JSONException
 * is printed and ends parsing, and the beans built up to that point are returned.
 */
package com.renrorio.tqw.parser;

import android.text.TextUtils;

import com.renrorio.tqw.bean.IndustryBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:解析分类列表<br/>
 * 功能:解析分类列表<br/>
 */
public class ParserCategory {

    /**
     * 获取分类列表
     *
     * @param objJson JSON对象
     * @return 返回类表分类列表的集合
     */
    public List<IndustryBean> getCategory(JSONObject objJson) {
        List<IndustryBean> list = new ArrayList<IndustryBean>();
        try {
            // A reply without a "DATA" array throws here, so the method returns an empty list.
            JSONArray mJSONArray = objJson.getJSONArray("DATA");
            for (int i = 0; i < mJSONArray.length(); i++) {
                JSONObject mJson = mJSONArray.getJSONObject(i);
                IndustryBean industry = new IndustryBean();
                if (mJson.has("id") && !TextUtils.isEmpty(mJson.getString("id"))) {
                    industry.setId(mJson.getString("id"));
                }
                if (mJson.has("name") && !TextUtils.isEmpty(mJson.getString("name"))) {
                    industry.setName(mJson.getString("name"));
                }
                if (mJson.has("icon") && !TextUtils.isEmpty(mJson.getString("icon"))) {
                    industry.setIcon(mJson.getString("icon"));
                }
                // indus_count is stored as the bean's look count; for example
                // {"id":"3","name":"Food","indus_count":"12"} yields id 3, name Food and look
                // count 12.
                if (mJson.has("indus_count") && !TextUtils.isEmpty(mJson.getString("indus_count"))) {
                    industry.setLookNum(mJson.getString("indus_count"));
                }

                // Only elements that have a "list" key get a sub-list set, an empty one for [];
                // other elements keep whatever sub-list IndustryBean starts with.
                if (mJson.has("list")) {
                    List<IndustryBean> industryList = new ArrayList<IndustryBean>();
                    JSONArray mJsonArray = mJson.getJSONArray("list");
                    for (int j = 0; j < mJsonArray.length(); j++) {
                        IndustryBean industry_item = new IndustryBean();
                        JSONObject obj = mJsonArray.getJSONObject(j);
                        if (obj.has("id") && !TextUtils.isEmpty(obj.getString("id"))) {
                            industry_item.setId(obj.getString("id"));
                        }
                        if (obj.has("name") && !TextUtils.isEmpty(obj.getString("name"))) {
                            industry_item.setName(obj.getString("name"));
                        }
                        industryList.add(industry_item);
                    }
                    industry.setSubList(industryList);
                }
                list.add(industry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
