/*
 * Provides the same int and string store as SharedPreferencesHelper, over the same file name, but
 * opened in multi-process mode. init must run first, or every read, write and remove throws
 * IllegalStateException. Writes commit to disk before returning, and missing values read back as
 * -1 or the text "null".
 */
package com.ixvilix.unity.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>SharedPreferences操作 <br/>
 */
public class SharedPreferencesOtherHelper {
    private SharedPreferences mSharedPref;
    private static SharedPreferencesOtherHelper mInstance;
    public static final String KEY_LAST_LOGIN_USER_TYPE = "KEY_LAST_LOGIN_USER_TYPE";

    private SharedPreferencesOtherHelper() {
    }

    public static SharedPreferencesOtherHelper getInstance() {
        // Synchronized creation gives concurrent callers one instance.
        synchronized (SharedPreferencesOtherHelper.class) {
            if (mInstance == null) {
                mInstance = new SharedPreferencesOtherHelper();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        // MODE_MULTI_PROCESS asks the framework to reread the file on open if another process
        // changed it. The file name matches SharedPreferencesHelper, so both helpers share keys.
        mSharedPref = context.getSharedPreferences("com.evlenor.unity.pro.PREFERENCE_FILE_KEY", Context.MODE_MULTI_PROCESS);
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
     * Unlike init, this opens the named file in private mode.
     */
    public SharedPreferences getSharedPreferences(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public int getIntValue(String key) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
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
        // A missing key yields the string "null", not Java null.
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
