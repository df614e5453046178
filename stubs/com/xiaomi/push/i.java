// Stand-in for the Mi push SDK's device identifiers (push service not served): reads no hardware identifier.
package com.xiaomi.push;

import android.content.Context;
import android.os.Process;

public class i {

    /**
     * @return the device identifier; apps may not read it, so null
     */
    public static String c(Context context) {
        return null;
    }

    /**
     * @return the second device identifier; apps may not read it, so null
     */
    public static String e(Context context) {
        return null;
    }

    /**
     * @return the id of the user space the app runs in (uids are 100000 apart per user)
     */
    public static int a() {
        return Process.myUid() / 100000;
    }
}
