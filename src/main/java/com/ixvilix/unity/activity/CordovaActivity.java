/*
 * Hosts a Cordova web view for a page named in the intent, with plugins from config.xml, and is
 * the Activity those plugins reach. onCreate builds the URL, parses config.xml and wires a
 * CordovaInterfaceImpl to a new web view through createWebView. Activity results and permission
 * results are then relayed to that interface so plugins receive them. It also serves the watermark
 * features: drawing a user-and-time watermark over the page, and returning a watermark camera
 * photo through the bridge's stored callback. createWebView, drawWatermark and sendWatermarkPhoto
 * are static and package-visible so other activities can reuse them.
 */
package com.ixvilix.unity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.utils.PermissionsUtils;
import com.ixvilix.unity.utils.TimeUtil;
import com.ixvilix.unity.view.Watermark;

import cordova.plugin.bgybridge.BGYBridge;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内置浏览器：在 Cordova web view 中打开 extra "url"（"param" 非空时以 "?param" 追加），
 * 插件来自 res/xml/config.xml。它是插件看到的 cordova.getActivity()。
 */
public class CordovaActivity extends BaseActivity {
    /** 水印相机的请求码（BgyIntegrationBaseCallback.openWatermarkCamera） */
    static final int WATERMARK_CAMERA_REQUEST_CODE = 2005;

    /**
     * Created in onCreate and used by the result callbacks below to relay results to the plugins.
     */
    CordovaInterfaceImpl cordovaInterface;
    CordovaWebView appView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String param = getIntent().getStringExtra("param");
        // Example: url "page.html" and param "a=1" give "page.html?a=1"; an empty or absent param
        // leaves the url unchanged.
        if (!TextUtils.isEmpty(param)) {
            url = url + "?" + param;
        }
        String appTitle = getIntent().getStringExtra("appTitle");
        if (!TextUtils.isEmpty(appTitle)) {
            setTitle(appTitle);
        }
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        cordovaInterface = new CordovaInterfaceImpl(this);
        appView = createWebView(this, cordovaInterface, parser);
        setContentView(appView.getView());
        appView.loadUrl(url);
    }

    /**
     * 显示/隐藏水印（isShow 1 显示，0 隐藏），top、bottom 为上下留白
     */
    public void showWatermark(int isShow, int top, int bottom) {
        // Posted to the UI thread because the watermark touches views and this method may be
        // called from any thread.
        runOnUiThread(() -> drawWatermark(this, isShow, top, bottom));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The watermark camera's result is answered here and is still passed on to Cordova below.
        if (requestCode == WATERMARK_CAMERA_REQUEST_CODE) {
            sendWatermarkPhoto(data);
        }
        // Passed on for every request code so plugins that started an activity get their result.
        cordovaInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the app's permission helper and the Cordova plugins receive each permission result.
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down the web view and its plugins before the activity itself is destroyed.
        appView.handleDestroy();
        super.onDestroy();
    }

    /**
     * 建一个 Cordova web view，带 config.xml 里的插件，由 cordovaInterface 运行（MainActivity 同用）
     */
    static CordovaWebView createWebView(AppCompatActivity activity, CordovaInterfaceImpl cordovaInterface, ConfigXmlParser parser) {
        CordovaWebView webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
        webView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        // Called after init so the interface gets the plugin manager holding the config.xml
        // plugins, which it uses to route results to them.
        cordovaInterface.onCordovaInit(webView.getPluginManager());
        return webView;
    }

    /**
     * 水印内容：用户名+账号、当前时间，盖在整个页面上
     */
    static void drawWatermark(Activity activity, int isShow, int top, int bottom) {
        List<String> text = new ArrayList<>();
        if (UserHelper.getInstance().getUserInfo() != null) {
            // Name and account are joined with no separator, e.g. "name" and "acct" become
            // "nameacct"; the line is left out when no user is known.
            text.add(UserHelper.getInstance().getUserInfo().getUserName() + UserHelper.getInstance().getUserInfo().getUserAccount());
        }
        text.add(TimeUtil.dateFormat(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
        Watermark.getInstance().show(activity, text, android.R.id.content, isShow, top, bottom);
    }

    /**
     * 水印相机拍好的照片（extra imagePath）以 base64 回给发起 openWatermarkCamera 的页面
     */
    static void sendWatermarkPhoto(Intent data) {
        // With no result data or no pending bridge callback there is nowhere to reply, so nothing
        // is sent.
        if (data == null || BGYBridge.openWatermarkcallback == null) {
            return;
        }
        try {
            byte[] bytes = FileUtils.readFileToByteArray(new File(data.getStringExtra("imagePath")));
            JSONObject result = new JSONObject();
            result.put("code", 200);
            // message is the four-letter string "null", not a JSON null.
            result.put("message", "null");
            result.put("data", new JSONObject().put("imageData", Base64.encodeToString(bytes, Base64.NO_WRAP)));
            BGYBridge.openWatermarkcallback.success(result);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
