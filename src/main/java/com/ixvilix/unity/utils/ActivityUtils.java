package com.ixvilix.unity.utils;

import android.content.Context;
import android.content.Intent;

import com.ixvilix.unity.activity.CordovaActivity;

/**
 * Activity相关
 */
public class ActivityUtils {

    /**
     * 跳转到Web界面
     *
     * @param context  上下文
     * @param url      地址
     * @param appTitle 标题
     * @param param    参数
     */
    public static void openWebView(Context context, String url, String appTitle, String param) {
        Intent intent = new Intent(context, CordovaActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("appTitle", appTitle);
        intent.putExtra("param", param);
        context.startActivity(intent);
    }
}
