package com.ixvilix.unity.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file (the app's update package) on a worker thread and reports on the main
 * thread, where the callers show their dialogs.
 */
public class DownloadUtil {
    private static DownloadUtil sInstance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadUtil() {
    }

    public static DownloadUtil getInstance() {
        synchronized (DownloadUtil.class) {
            if (sInstance == null) {
                sInstance = new DownloadUtil();
            }
        }
        return sInstance;
    }

    /**
     * Saves url as dir/update+suffix (a new download replaces the last one). onDownloading gets
     * every new whole percentage (0 while the size is unknown), then onDownloadSuccess gets the
     * file path; an HTTP error or an I/O failure gives onDownloadFailed.
     */
    public void download(final String url, final String dir, final String suffix, final OnDownloadListener listener) {
        new Thread(() -> {
            File file = new File(dir, "update" + suffix);
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                long done = 0;
                int lastProgress = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            mainHandler.post(() -> listener.onDownloading(progress));
                        }
                    }
                }
                mainHandler.post(() -> listener.onDownloadSuccess(file.getAbsolutePath()));
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                file.delete();
                mainHandler.post(listener::onDownloadFailed);
            }
        }).start();
    }

    /**
     * Opens the package installer on the APK at path (through the app's FileProvider from Android
     * 7 on).
     */
    public void installAPK(String path, Context context) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".dc.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(String filePath);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
