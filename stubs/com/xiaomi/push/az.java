// Stand-in for the Mi push SDK's device info collector (push service not served): collects nothing.
package com.xiaomi.push;

import android.content.Context;

import java.util.Map;

public class az {

    private static final az INSTANCE = new az();

    public static az a(Context context) {
        return INSTANCE;
    }

    /**
     * @return whether the collector may add device info; it collects none
     */
    public boolean a() {
        return false;
    }

    public void a(Map<String, String> info) {
    }
}
