package com.ixvilix.unity.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenterio.chcp.main.model.SuggestMenuItem;
import com.fenterio.chcp.main.model.UpdateItem;
import com.ixvilix.unity.bean.AdInfo;
import com.ixvilix.unity.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the portal's JSON replies and the stored JSON into beans. A reply may carry its payload
 * as is or inside a "data" field; both forms are read.
 */
public class ParseHelper {

    /**
     * The user from a login session reply or from the JSON stored under USER_INFO_SP_KEY. Null for
     * "null", an empty text or anything that is not a user object.
     */
    public static UserInfo parseUserInfo(String json) {
        try {
            JSONObject object = payloadObject(json);
            return object == null ? null : object.toJavaObject(UserInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The JSON stored under USER_INFO_SP_KEY; parseUserInfo(String) reads it back.
     */
    public static String parseUserInfo(UserInfo userInfo) {
        return JSON.toJSONString(userInfo);
    }

    /**
     * Adds the profile of /app/user/v1/user (userAccount, userName, picPath) to the login session.
     * An empty reply leaves the session as it is; a reply that can't be read gives null.
     */
    public static UserInfo parseCusUserInfo(UserInfo session, String json) {
        if (session == null) {
            return null;
        }
        if (TextUtils.isEmpty(json)) {
            return session;
        }
        UserInfo profile = parseUserInfo(json);
        if (profile == null) {
            return null;
        }
        if (!TextUtils.isEmpty(profile.getUserAccount())) {
            session.setUserAccount(profile.getUserAccount());
        }
        if (!TextUtils.isEmpty(profile.getUserName())) {
            session.setUserName(profile.getUserName());
        }
        if (!TextUtils.isEmpty(profile.getPicPath())) {
            session.setPicPath(profile.getPicPath());
        }
        return session;
    }

    /**
     * Items of the personal-centre menu; null when the reply is not such a list.
     */
    public static List<SuggestMenuItem> parseSuggestMenu(String json) {
        try {
            JSONArray array = payloadArray(json);
            if (array == null) {
                return null;
            }
            List<SuggestMenuItem> list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                // extraData is handed to new JSONObject(...) when a mini-program is opened.
                String extraData = object.getString("extraData");
                SuggestMenuItem item = new SuggestMenuItem(object.getString("name"), object.getIntValue("linkType"),
                        object.getString("appId"), object.getString("path"), extraData == null ? "{}" : extraData);
                item.setMobileLink(object.getString("mobileLink"));
                list.add(item);
            }
            return list;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The ad list as the launcher stores it (a plain JSON array); empty when there is none.
     */
    public static List<AdInfo> parseNodataAdInfo(String json) {
        ArrayList<AdInfo> list = new ArrayList<>();
        try {
            List<AdInfo> parsed = JSON.parseArray(json, AdInfo.class);
            if (parsed != null) {
                list.addAll(parsed);
            }
        } catch (RuntimeException ignored) {
        }
        return list;
    }

    public static List<UpdateItem> parseUpdateItemUni(String json) {
        return parseUpdateItems(json);
    }

    public static List<UpdateItem> parseUpdateItemH5(String json) {
        return parseUpdateItems(json);
    }

    /**
     * Version list items: appId, downUrl, versionName, versionNumber, md5 and havePermission
     * (true when the reply does not say). Empty when the reply is not such a list.
     */
    private static List<UpdateItem> parseUpdateItems(String json) {
        List<UpdateItem> list = new ArrayList<>();
        try {
            JSONArray array = payloadArray(json);
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.size(); i++) {
                JSONObject object = array.getJSONObject(i);
                UpdateItem item = new UpdateItem();
                item.setAppId(object.getString("appId"));
                item.setDownUrl(object.getString("downUrl"));
                item.setVersionName(object.getString("versionName"));
                item.setVersionNumber(object.getIntValue("versionNumber"));
                item.setMd5(object.getString("md5"));
                item.setHavePermission(!Boolean.FALSE.equals(object.getBoolean("havePermission")));
                list.add(item);
            }
        } catch (RuntimeException e) {
            list.clear();
        }
        return list;
    }

    private static JSONObject payloadObject(String json) {
        Object value = JSON.parse(json);
        if (value instanceof JSONObject && ((JSONObject) value).get("data") instanceof JSONObject) {
            value = ((JSONObject) value).get("data");
        }
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    private static JSONArray payloadArray(String json) {
        Object value = JSON.parse(json);
        if (value instanceof JSONObject) {
            value = ((JSONObject) value).get("data");
        }
        return value instanceof JSONArray ? (JSONArray) value : null;
    }
}
