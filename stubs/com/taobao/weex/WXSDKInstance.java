// Stand-in for the weex runtime inside the uni mini-program SDK (not served): the page instance a module runs in.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    /** The activity hosting the mini-program page. */
    public Context getContext() {
        return context;
    }
}
