/*
 * Reaches app-wide services through the UnityApplication instance; getAndroidId reads the device's
 * ANDROID_ID setting through that context's content resolver.
 */
package com.evlenor.filepreview;

import android.content.Context;
import android.provider.Settings;

import com.ixvilix.unity.UnityApplication;

public class AndroidUtils {

    /**
     * 应用的 Application（UnityApplication.onCreate 之后可用）
     */
    public static Context appCtx() {
        return UnityApplication.getInstance();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(appCtx().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
