package com.fenterio.chcp.main.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON helpers.
 */
public class JSONUtils {

    /**
     * Top-level keys of the object with their values as strings (nested objects and arrays as JSON text).
     */
    public static Map<String, String> toFlatStringMap(JSONObject jsonObject) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}
