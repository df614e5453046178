/*
 * Builds the app's user-agent string. A fixed prefix of client and device fields is computed once
 * when the class loads, and the language and installed version name are added on every call.
 */
package com.ixvilix.unity.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.utils.DeviceIDManager;

public class UserAgent {
    /**
     * Static, so the device id and build fields are read once per process.
     */
    private static String mUserAgent = "Qing/" + "0.9.86" + ";Android " + "10.1.8" + ";" + Build.BRAND + ";" + Build.MODEL +
            ";deviceId:" + DeviceIDManager.getInstance().getDeviceId() + ";deviceName:" + Build.BRAND + " " + Build.MODEL + ";clientId:10201;" +
            ";os:Android " + "10.1.8" + ";brand:" + Build.BRAND + ";model:" + Build.MODEL + ";";

    public static String getUserAgent() {
        // Appends lang, ver and redVer in that order, each ending in a semicolon.
        return mUserAgent + "lang:" + getDeviceLanguage() + ";ver:" + getVersionName() + ";redVer:1.0;";
    }

    public static String getVersionName() {
        PackageManager manager = UnityApplication.getInstance().getPackageManager();
        // This value is returned if the package lookup fails.
        String name = "3.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(UnityApplication.getInstance().getPackageName(), 0);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    public static String getDeviceLanguage() {
        return "zh-CN";
    }
}
