package com.fenterio.chcp.main.updater;

import android.content.Context;
import android.net.Uri;

import com.fenterio.chcp.main.bean.UniDownloadInfo;
import com.fenterio.chcp.main.events.UniReleaseFinishedEvent;
import com.fenterio.chcp.main.events.UpdateIsReadyToInstallEvent;
import com.fenterio.chcp.main.model.PluginFilesStructure;
import com.ixvilix.unity.UnityApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import io.dcloud.feature.sdk.DCUniMPSDK;

/**
 * Installation of downloaded updates: a downloaded release becomes the app's current one, kept as
 * "current_release_version_name" in the "config_json" of its "chcp_plugin_config_pref_&lt;appId&gt;"
 * preferences, which the update check compares against. A web package is already in its release
 * folder; a uni '.wgt' is first released through the mini-program SDK, which sets the app's
 * download state (1 ready, 2 failed) and posts a {@link UniReleaseFinishedEvent}, on the main thread
 * as the download screen expects.
 */
public class UpdatesInstaller {

    private static final UpdatesInstaller INSTANCE = new UpdatesInstaller();

    /**
     * The download workers put a web package into its release folder themselves, so no separate
     * installation ever runs in this app.
     *
     * @return {@code true} while an installation is in progress
     */
    public static boolean isInstalling() {
        return false;
    }

    /**
     * Installs the updates downloaded from now on.
     */
    public static void start() {
        if (!EventBus.getDefault().isRegistered(INSTANCE)) {
            EventBus.getDefault().register(INSTANCE);
        }
    }

    /**
     * @return the start page of the current release of a web package, or {@code page} when none
     * was released
     */
    public static String releasedPage(Context context, String appId, String page) {
        String release;
        try {
            release = new JSONObject(context.getSharedPreferences("chcp_plugin_config_pref_" + appId, Context.MODE_PRIVATE)
                    .getString("config_json", "{}")).optString("current_release_version_name");
        } catch (JSONException e) {
            return page;
        }
        File index = new File(new PluginFilesStructure(context, appId, release).getContentFolder(), "www/index.html");
        return index.isFile() ? Uri.fromFile(index).toString() : page;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateIsReadyToInstallEvent event) {
        UnityApplication app = (UnityApplication) UnityApplication.getInstance();
        String appId = (String) event.data().get("appId");
        UniDownloadInfo uni = event.uniDownloadInfo();
        if (uni == null) {
            setCurrentRelease(app, appId, event.applicationConfig().getContentConfig().getReleaseVersion());
            return;
        }
        DCUniMPSDK.getInstance().releaseWgtToRunPath(appId, uni.getLocalPath(), (code, pArgs) -> {
            if (code == 1) {
                setCurrentRelease(app, appId, uni.getVersion());
            }
            app.addUniDownLoad(appId, code == 1 ? 1 : 2);
            UniReleaseFinishedEvent released = new UniReleaseFinishedEvent(null);
            released.data().put("appId", appId);
            released.data().put("result", code == 1 ? "success" : "failed");
            EventBus.getDefault().post(released);
        });
    }

    private static void setCurrentRelease(Context context, String appId, String release) {
        try {
            context.getSharedPreferences("chcp_plugin_config_pref_" + appId, Context.MODE_PRIVATE).edit()
                    .putString("config_json", new JSONObject().put("current_release_version_name", release).toString()).apply();
        } catch (JSONException ignored) {
        }
    }
}
