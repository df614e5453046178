// Stand-in for the Mi push SDK's hash helper (push service not served).
package com.xiaomi.push;

import org.apache.commons.codec.digest.DigestUtils;

public class bo {

    /**
     * @return md5 (hex) of the text
     */
    public static String a(String text) {
        return DigestUtils.md5Hex(text);
    }
}
