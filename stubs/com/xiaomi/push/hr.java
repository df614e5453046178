// Stand-in for the Mi push SDK's action names (push service not served).
package com.xiaomi.push;

public enum hr {
    ClientInfoUpdate("client_info_update");

    public final String a_4;

    hr(String name) {
        a_4 = name;
    }
}
