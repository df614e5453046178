// Stand-in for the Mi push SDK client (push service not served): keeps what it is given, reaches no push server.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public class MiPushClient {

    static Context sContext;

    /**
     * Callback of a registration; no push server answers here, so it is never called.
     */
    public interface ICallbackResult {
    }

    /**
     * Keeps the context and the app id; there is no push server to register with.
     */
    public static void initialize(Context context, String appID, String appToken, Object options, String alias, ICallbackResult callback) {
        sContext = context == null ? null : context.getApplicationContext();
        b.appId = appID;
    }

    /**
     * Waking another package's push service is left out: there is no push service here.
     */
    public static void awakePushServiceByPackageInfo(Context context, PackageInfo packageInfo) {
        Log.d("MiPush", "not waking the push service of " + packageInfo.packageName);
    }
}
