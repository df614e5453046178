/*
 * Keeps one app-private SharedPreferences file behind a process-wide singleton, so callers can
 * store and read int and string values by key. getInstance creates the single object under a class
 * lock. init must then run with a Context and file name before any get, set, remove or clear call,
 * and each of those throws IllegalStateException until it does. Writes use apply, which returns
 * before the data reaches disk; clearAll uses commit instead.
 */
package com.ixvilix.unity.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class WebSharedPreferencesHelper {

    /**
     * Created lazily inside the synchronized block in getInstance and never replaced afterwards.
     */
    private static WebSharedPreferencesHelper mInstance = null;
    private SharedPreferences mSharedPref;

    private WebSharedPreferencesHelper() {
    }

    public static WebSharedPreferencesHelper getInstance() {
        synchronized (WebSharedPreferencesHelper.class) {
            if (mInstance == null)
                mInstance = new WebSharedPreferencesHelper();
        }
        return mInstance;
    }

    /**
     * Calling init again points every later call at the newly named file; values in the earlier
     * file stay where they are.
     */
    public void init(Context context, String prefName) {
        mSharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void setIntValue(String key, int value) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Opens any named file without touching mSharedPref, so it works before init and does not
     * change the file that init set.
     */
    public SharedPreferences getSharedPreferences(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public int getIntValue(String key) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        // Returns -1 for a missing key, so a stored -1 cannot be told apart from an absent entry.
        return mSharedPref.getInt(key, -1);
    }

    public void setStringValue(String key, String value) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getStringValue(String key) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        // Returns an empty string for a missing key.
        return mSharedPref.getString(key, "");
    }

    public void removeValue(String key) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clearAll() {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.clear();
        editor.commit(); // apply() is not sync
    }
}
