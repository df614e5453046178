package com.ixvilix.unity.common.logger;

/**
 * The app's log entry point; writes to the platform log.
 */
public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
