// Stand-in for the Mi push SDK's service starter (push service not served): there is no service to start.
package com.xiaomi.push;

import android.content.Context;
import android.util.Log;

public class dn {

    public static void a(Context context) {
        Log.d("MiPush", "no push service to start");
    }
}
