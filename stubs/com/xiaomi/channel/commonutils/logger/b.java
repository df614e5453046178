// Stand-in for the Mi push SDK's logger (push service not served): writes to the Android log.
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

public class b {

    public static void a(Throwable throwable) {
        Log.w("MiPush", throwable);
    }
}
