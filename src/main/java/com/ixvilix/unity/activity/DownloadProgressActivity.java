/*
 * Wait screen that downloads one mini-program by appId, shows its progress, and opens it once it
 * is unpacked. onCreate reads appId, an optional param JSON and a path from the intent, registers
 * with EventBus, and asks HotFixUtil to download. The three event handlers act only on events
 * whose appId matches. Progress events update the bar and text, an error event shows a toast and
 * closes the page, and a successful release opens the mini-program through UniHelper and then
 * closes. Without an appId extra nothing is registered or started, and the page just shows its
 * layout.
 */
package com.ixvilix.unity.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvilix.unity.R;
import com.ixvilix.unity.hotfix.HotFixUtil;
import com.ixvilix.unity.utils.UniHelper;
import com.fenterio.chcp.main.events.DownloadProgressEvent;
import com.fenterio.chcp.main.events.UniReleaseFinishedEvent;
import com.fenterio.chcp.main.events.UpdateDownloadErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadProgressActivity extends AppCompatActivity {

    private String mAppId;//appid
    private JSONObject param;
    private String paramStr;
    private String path;
    private ProgressBar pb_progress;
    private TextView tv_progress;
    private int progress = 0;
    /**
     * Last percentage shown. Because it starts at 0, a first progress event of 0 causes no UI
     * update.
     */
    private int preProgress = 0;
    private ImageView load_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_progress);
        // path starts empty, so it has a value even when no path extra is given.
        path = "";
        if (getIntent() != null && getIntent().hasExtra("appId")) {
            mAppId = getIntent().getStringExtra("appId");
            if (getIntent().hasExtra("param")) {
                paramStr = getIntent().getStringExtra("param");
                if (!TextUtils.isEmpty(paramStr)) {
                    try {
                        // Bad JSON is only printed; param then stays null and is passed to
                        // UniHelper as null.
                        param = new JSONObject(paramStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (getIntent().hasExtra("path")) {
                path = getIntent().getStringExtra("path");
            }
            tv_progress = findViewById(R.id.tv_progress);
            pb_progress = findViewById(android.R.id.progress);
            load_image = findViewById(R.id.load_image);
            Glide.with(getApplicationContext()).asGif()
                    .load("file:///android_asset/gif_loading.gif")
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(load_image);
            // Registration comes before the download starts, so progress or error events posted
            // for this appId once it begins are delivered.
            EventBus.getDefault().register(this);
            HotFixUtil.getInstance().downSingleUni(this, mAppId);
        }
    }

    @Subscribe
    public void onEvent(UpdateDownloadErrorEvent event) {
        // Errors for other appIds are ignored. Subscribers run on the posting thread by default,
        // which is why the toast and finish go through runOnUiThread.
        if (!TextUtils.isEmpty(mAppId)) {
            if (mAppId.equals(event.data().get("appId"))) {//下载uniApp出错，关闭当前页面，提示错误原因
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "网络异常，更新小程序" + mAppId + "失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }
    }

    @Subscribe
    public void onEvent(UniReleaseFinishedEvent event) {
        if (!TextUtils.isEmpty(mAppId)) {
            if (mAppId.equals(event.data().get("appId"))) {
                if ("success".equals(event.data().get("result"))) {//uni发布成功
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //启动uniapp
                            UniHelper.openUniApp(DownloadProgressActivity.this, mAppId, param, path);
                            finish();
                        }
                    });
                } else if ("failed".equals(event.data().get("result"))) {
                    if (tv_progress != null) {
                        tv_progress.setText("解析失败！");
                    }
                }
            }

        }
    }

    @Subscribe
    public void onEvent(DownloadProgressEvent event) {
        if (!TextUtils.isEmpty(mAppId)) {
            if (mAppId.equals(event.data().get("appId"))) {
                // The value is unboxed from an Integer. The UI changes only when the percentage
                // differs from the last one: the values 40, 40, 41 cause two updates.
                progress = (int) event.data().get("progress");
                if (preProgress != progress) {
                    preProgress = progress;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (tv_progress != null) {
                                tv_progress.setText("更新中… " + progress + "%");
                            }
                            if (pb_progress != null) {
                                pb_progress.setProgress(progress);
                            }
                            // At 100 the text switches to the unpacking message; the page opens
                            // the mini-program only when the release event arrives.
                            if (progress == 100) {
                                if (tv_progress != null) {
                                    tv_progress.setText("下载完成解压中… ");
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The back key does nothing, so the page closes only through the finish calls in the error and
     * success handlers.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // The check is needed because onCreate registers only when an appId extra is present, so
        // an unregistered instance is never unregistered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
