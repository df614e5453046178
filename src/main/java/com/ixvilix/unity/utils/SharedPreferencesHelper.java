/*
 * Stores ints and strings in one private preferences file through a single shared instance. init
 * must run first with a Context; until then every read, write and remove throws
 * IllegalStateException. Writes use commit, which writes to disk before returning. A missing int
 * reads back as -1 and a missing string as the four-letter text "null", so callers test for those
 * rather than Java null.
 */
package com.ixvilix.unity.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
    private SharedPreferences mSharedPref;
    private static SharedPreferencesHelper mInstance;
    public static final String KEY_LAST_LOGIN_USER_TYPE = "KEY_LAST_LOGIN_USER_TYPE";

    private SharedPreferencesHelper() {
    }

    public static SharedPreferencesHelper getInstance() {
        // Creation is synchronized, so two threads asking at once get the same instance.
        synchronized (SharedPreferencesHelper.class) {
            if (mInstance == null) {
                mInstance = new SharedPreferencesHelper();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        // SharedPreferencesOtherHelper opens the same file name, so both helpers see the same
        // keys.
        mSharedPref = context.getSharedPreferences("com.evlenor.unity.pro.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
    }

    public void setIntValue(String key, int value) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Opens any named file in private mode, apart from init and the stored file.
     */
    public SharedPreferences getSharedPreferences(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public int getIntValue(String key) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        // A stored -1 and an absent key return the same value.
        return mSharedPref.getInt(key, -1);
    }

    public void setStringValue(String key, String value) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getStringValue(String key) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        return mSharedPref.getString(key, "null");
    }

    public void removeValue(String key) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.remove(key);
        editor.commit();
    }
}
