// Stand-in for the Mi push SDK's message sender (push service not served): logs the message, sends nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.push.hh;
import com.xiaomi.push.ig;

public class ao {

    private static final ao INSTANCE = new ao();

    public static ao a(Context context) {
        return INSTANCE;
    }

    public void a(ig message, hh type, boolean encrypt, Object extra) {
        Log.d("MiPush", "no push service, not sent: " + type + " " + message);
    }
}
