// Stand-in for the Mi push SDK's build switches (push service not served).
package com.xiaomi.push;

public class j {

    /**
     * @return true when this build must not report client info; reporting is allowed here
     */
    public static boolean d_3() {
        return false;
    }
}
