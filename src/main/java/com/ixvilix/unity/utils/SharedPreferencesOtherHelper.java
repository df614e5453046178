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
        synchronized (SharedPreferencesOtherHelper.class) {
            if (mInstance == null) {
                mInstance = new SharedPreferencesOtherHelper();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        mSharedPref = context.getSharedPreferences("com.evlenor.unity.pro.PREFERENCE_FILE_KEY", Context.MODE_MULTI_PROCESS);
    }

    public void setIntValue(String key, int value) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putInt(key, value);
        // commit blocks until the write finishes; its boolean result is ignored.
        editor.commit();
    }

    public SharedPreferences getSharedPreferences(Context context, String mSharedPreName) {
        // Uses MODE_PRIVATE here, unlike init, and does not need init to have run.
        SharedPreferences sp = context.getSharedPreferences(mSharedPreName, Context.MODE_PRIVATE);
        return sp;
    }

    public int getIntValue(String key) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        // -1 means the key is absent, so a stored -1 looks the same as a missing key.
        int retValue = mSharedPref.getInt(key, -1);
        return retValue;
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
        // A missing key yields the string "null", not a Java null.
        String retValue = mSharedPref.getString(key, "null");
        return retValue;
    }

    public void removeValue(String testKey) {
        if (mSharedPref == null) {
            throw new IllegalStateException("SharedPreferences 未初始化!");
        }
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.remove(testKey);
        editor.commit();
    }
}
