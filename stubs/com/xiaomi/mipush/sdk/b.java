// Stand-in for the Mi push SDK's registered client info (push service not served): the app id given at initialize.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class b {

    private static final b INSTANCE = new b();

    static String appId;

    public static b a_4(Context context) {
        return INSTANCE;
    }

    /**
     * @return the app id given to {@link MiPushClient#initialize}
     */
    public String a_5() {
        return appId;
    }
}
