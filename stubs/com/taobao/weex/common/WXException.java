// Stand-in for the weex runtime inside the uni mini-program SDK (not served): a refused module registration.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
