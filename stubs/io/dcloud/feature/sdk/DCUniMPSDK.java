// Stand-in for the uni mini-program SDK (host program, not served): releases .wgt packages into run folders and opens mini-programs in UniMPHostActivity.
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

/**
 * One shared instance keeps the application context, the start-up config and the two callbacks.
 * initialize must run first, because isExistsApp and releaseWgtToRunPath check the context, and
 * UniMPHostActivity reads the config and the callbacks through the package getters. Released
 * packages go to files/unimp/<appid>. initialize answers its callback at once with true. openUniMP
 * only starts UniMPHostActivity with the appid, path and extraData as intent extras, whereas the
 * real SDK loads and runs the mini-program's code.
 */
public class DCUniMPSDK {

    public interface InitCallback {
        void onInitFinished(boolean isSuccess);
    }

    public interface MenuButtonClickCallBack {
        void onClick(String appid, String id);
    }

    public interface UniMPEventCallBack {
        void onUniMPEventReceive(String event, String appid, Object data, UniJSCallback callback);
    }

    /** code 1: released, pArgs is the run folder; code -1: failed, pArgs is the reason. */
    public interface ReleaseCallBack {
        void onCallBack(int code, Object pArgs);
    }

    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();

    private Context context;
    private DCSDKInitConfig config;
    private MenuButtonClickCallBack menuCallBack;
    private UniMPEventCallBack eventCallBack;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, DCSDKInitConfig config, InitCallback callback) {
        this.context = context.getApplicationContext();
        this.config = config;
        if (callback != null) {
            callback.onInitFinished(true);
        }
    }

    public boolean isInitialize() {
        return context != null;
    }

    /** True when a released package of the app is in its run folder. */
    public boolean isExistsApp(String appid) {
        if (context == null) {
            return false;
        }
        String[] files = runFolder(appid).list();
        return files != null && files.length > 0;
    }

    /** Unzips the .wgt at wgtPath into the app's run folder, replacing an earlier release. */
    public void releaseWgtToRunPath(String appid, String wgtPath, ReleaseCallBack callBack) {
        if (context == null) {
            callBack.onCallBack(-1, "not initialized");
            return;
        }
        File folder = runFolder(appid);
        try {
            delete(folder);
            unzip(new File(wgtPath), folder);
            callBack.onCallBack(1, folder.getAbsolutePath());
        } catch (IOException e) {
            delete(folder);
            callBack.onCallBack(-1, e.getMessage());
        }
    }

    public IUniMP openUniMP(Context context, final String appid, UniMPOpenConfiguration configuration) {
        Intent intent = new Intent(context, UniMPHostActivity.class)
                .putExtra(UniMPHostActivity.EXTRA_APPID, appid);
        if (configuration != null) {
            intent.putExtra(UniMPHostActivity.EXTRA_PATH, configuration.redirectPath);
            if (configuration.extraData != null) {
                intent.putExtra(UniMPHostActivity.EXTRA_DATA, configuration.extraData.toString());
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return new IUniMP() {
            @Override
            public boolean closeUniMP() {
                return UniMPHostActivity.close(appid);
            }
        };
    }

    public void setDefMenuButtonClickCallBack(MenuButtonClickCallBack callBack) {
        this.menuCallBack = callBack;
    }

    public void setOnUniMPEventCallBack(UniMPEventCallBack callBack) {
        this.eventCallBack = callBack;
    }

    DCSDKInitConfig getConfig() {
        return config;
    }

    MenuButtonClickCallBack getMenuCallBack() {
        return menuCallBack;
    }

    UniMPEventCallBack getEventCallBack() {
        return eventCallBack;
    }

    private File runFolder(String appid) {
        return new File(context.getFilesDir(), "unimp" + File.separator + appid);
    }

    private static void unzip(File zip, File folder) throws IOException {
        String root = folder.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(folder, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the run folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
