// Stand-in for the uni mini-program SDK (host program, not served): the JS callback a module method answers through.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers the JS caller once; the callback is spent afterwards. */
    void invoke(Object data);

    /** Answers the JS caller and keeps the callback for later answers. */
    default void invokeAndKeepAlive(Object data) {
        invoke(data);
    }
}
