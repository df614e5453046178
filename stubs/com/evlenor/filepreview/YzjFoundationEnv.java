// Stand-in for the host framework's environment (host program, not served): getApp() is this app's UnityApplication.
package com.evlenor.filepreview;

import android.app.Application;

import com.ixvilix.unity.UnityApplication;

public class YzjFoundationEnv {

    public static Application getApp() {
        return UnityApplication.getInstance();
    }
}
