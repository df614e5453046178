package com.ixvilix.unity.env;

import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.SharedPreferencesHelper;

/**
 * Holds the signed-in user. The same UserInfo object is handed out until it is replaced or
 * cleared, so callers may edit it in place (HttpManager does for refreshed tokens). It is kept as
 * JSON under USER_INFO_SP_KEY; only logout removes that entry.
 */
public class UserHelper {
    public static final String USER_INFO_SP_KEY = "USER_INFO_SP_KEY";

    private static UserHelper sInstance;
    private UserInfo mUserInfo;

    private UserHelper() {
    }

    public static UserHelper getInstance() {
        synchronized (UserHelper.class) {
            if (sInstance == null) {
                sInstance = new UserHelper();
            }
        }
        return sInstance;
    }

    /**
     * Null when no user is signed in. After a process restart the user is read back from the
     * stored JSON once.
     */
    public synchronized UserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = ParseHelper.parseUserInfo(SharedPreferencesHelper.getInstance().getStringValue(USER_INFO_SP_KEY));
        }
        return mUserInfo;
    }

    /**
     * A user is also stored as JSON. Null only drops the copy in memory (the next getUserInfo
     * reads the stored entry again); the stored entry stays until logout.
     */
    public synchronized void saveUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        if (userInfo != null) {
            SharedPreferencesHelper.getInstance().setStringValue(USER_INFO_SP_KEY, ParseHelper.parseUserInfo(userInfo));
        }
    }

    public synchronized void logout() {
        mUserInfo = null;
        SharedPreferencesHelper.getInstance().removeValue(USER_INFO_SP_KEY);
    }
}
