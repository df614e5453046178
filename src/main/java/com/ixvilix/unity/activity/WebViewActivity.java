/*
 * Shows one web page in a WebView with JavaScript on, keeps navigation inside two hosts, and hands
 * every other link to the system. onCreate sets up the WebView, attaches a chrome client that only
 * logs before using the default behaviour, and loads the address returned by HttpManager.toServer.
 * MyWebViewClient decides for each navigation whether the WebView or an outside app opens the
 * link.
 */
package com.ixvilix.unity.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.ixvilix.unity.R;
import com.ixvilix.unity.network.HttpManager;

public class WebViewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView webView = findViewById(R.id.browser);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);        // 启用javascript支持
        settings.setAllowContentAccess(true);       // 设置启用内容提供器
        settings.setAllowFileAccess(true);          // 启用文件访问
        settings.setAllowFileAccessFromFileURLs(false);  // 不允许JavaScript脚本从URL文件访问内容
        settings.setAllowUniversalAccessFromFileURLs(false); // 不允许JavaScript脚本从URL文件访问其他来源的内容
        webView.setWebViewClient(new MyWebViewClient());
        // Both overrides only log and then return the base result, so permission requests and file
        // choosers behave as they do in the plain WebChromeClient.
        webView.setWebChromeClient(new WebChromeClient(){
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Log.d("xiaoyu", "onPermissionRequest");
                super.onPermissionRequest(request);
            }



            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.d("xiaoyu", "onShowFileChooser");
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }
        });
        // The host check in MyWebViewClient passes the same base address through toServer. The two
        // must stay in step, or the loaded page's own links will leave the WebView.
        String url=HttpManager.toServer("http://10.110.50.57:8082/#/sampleRecord?noPlan=true");
        webView.loadUrl(url);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 这两个主机的链接留在 WebView 内加载，其他链接交给系统打开
            if ("login.company.example".equals(Uri.parse(url).getHost())||Uri.parse(HttpManager.toServer("http://10.110.50.57")).getHost().equals(Uri.parse(url).getHost())) {
                return false;
            }

            // 定义 Intent
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // 启动 Activity（没有应用能打开该链接时不处理）
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.d("xiaoyu", "no app for " + url);
            }
            // Returns true even when no app can open the link, so the WebView never loads it; the
            // failure is only logged.
            return true;
        }
    }
}
