// Stand-in for the Mi push SDK's message id source (push service not served).
package com.xiaomi.push.service;

import java.util.UUID;

public class bd {

    /**
     * @return a new message id
     */
    public static String a() {
        return UUID.randomUUID().toString();
    }
}
