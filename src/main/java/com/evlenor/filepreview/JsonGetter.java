/*
 * Reads optional fields from an org.json JSONObject. When the key is absent or holds JSON null,
 * each getter returns a default (null, 0, 0.0 or false) instead of throwing.
 */
package com.evlenor.filepreview;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonGetter {

    public static String getString(JSONObject json, String name) throws Exception {
        if (json.has(name) && !json.isNull(name)) {
            return json.getString(name);
        }
        return null;
    }


    public static long getLong(JSONObject json, String name) throws Exception {
        if (json.has(name) && !json.isNull(name)) {
            return json.getLong(name);
        }
        return 0;
    }

    public static int getInt(JSONObject json, String name) throws Exception {
        if (json.has(name) && !json.isNull(name)) {
            return json.getInt(name);
        }
        return 0;
    }

    public static double getDouble(JSONObject json, String name) throws Exception {
        if (json.has(name) && !json.isNull(name)) {
            return json.getDouble(name);
        }
        return 0.0;

    }

    /**
     * Uses optBoolean, so a present value that is neither a boolean nor a 'true'/'false' string
     * gives false instead of throwing, unlike the typed getters above.
     */
    public static boolean getBoolean(JSONObject json, String name) throws Exception {
        if (json.has(name) && !json.isNull(name)) {
            return json.optBoolean(name);
        }
        return false;
    }

    public static JSONArray getJSONArray(JSONObject json, String name) throws Exception {
        if (json.has(name) && !json.isNull(name)) {
            return json.getJSONArray(name);
        }
        return null;
    }

}
