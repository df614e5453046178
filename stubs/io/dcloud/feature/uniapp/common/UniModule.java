// Stand-in for the uni mini-program SDK (host program, not served): base of native modules the host creates per mini-program activity.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class UniModule {
    /** Both point at the instance of the hosting activity; set by the host when it creates the module. */
    public WXSDKInstance mUniSDKInstance;
    public WXSDKInstance mWXSDKInstance;

    /** Handed on by the host activity. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Handed on by the host activity. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
