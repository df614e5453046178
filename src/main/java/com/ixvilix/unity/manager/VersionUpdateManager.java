/*
 * Reads a version-service reply and, on the main thread, offers a newer app version on the current
 * Activity through a forced or an optional dialog. Either dialog asks for storage permissions,
 * then downloads an .apk into the app's files directory, showing progress in a third dialog and
 * installing the file after a successful download. The three dialogs sit in fields of a lazily
 * created singleton and are rebuilt whenever the target Activity changes. Declining the optional
 * dialog stores "true" under the version code in shared preferences, which keeps that version from
 * being offered optionally again.
 */
package com.ixvilix.unity.manager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixvilix.unity.R;
import com.ixvilix.unity.utils.DownloadUtil;
import com.ixvilix.unity.utils.PermissionsUtils;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.ixvilix.unity.utils.UnityActivityManager;

public class VersionUpdateManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static VersionUpdateManager mVersionUpdateManager;
    /**
     * Forced-update dialog, reused while its owner Activity stays the same.
     */
    private Dialog dialog;
    /**
     * Download progress dialog; it is set only by the first progress callback, and the download
     * listeners use that to decide whether to dismiss and install.
     */
    private Dialog progressDialog;
    /**
     * Optional-update dialog, cached the same way as the forced one.
     */
    private Dialog notMustdialog;

    public static VersionUpdateManager getInstance() {
        if (mVersionUpdateManager == null) {
            mVersionUpdateManager = new VersionUpdateManager();
        }
        return mVersionUpdateManager;
    }

    private VersionUpdateManager() {
    }

    /**
     * Offers the version named by the version service's reply ({"data": {versionNumber, versionName,
     * downUrl, content, forceUpdate}}) on the current screen when it is newer than this app: the
     * forced dialog, or the optional one unless "not now" was chosen for that version.
     */
    public void showIfNewer(String responseBody) {
        // Parsed on the calling thread, so a reply without a "data" object makes the next line
        // throw before anything is posted.
        JSONObject data = JSON.parseObject(responseBody).getJSONObject("data");
        int versionCode = data.getIntValue("versionNumber");
        // Dialog work must run on the main thread, so the check and display are posted there, and
        // the current Activity is looked up when the task runs rather than when the call is made.
        new Handler(Looper.getMainLooper()).post(() -> {
            Activity activity = UnityActivityManager.getInstance().getCurrentActivity();
            try {
                // Example: versionNumber 12 against an installed versionCode of 12 returns here
                // with no dialog; only 13 or higher goes on.
                if (activity == null || versionCode <= activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return;
            }
            // getBooleanValue reads a missing forceUpdate as false, so such replies take the
            // optional path.
            if (data.getBooleanValue("forceUpdate")) {
                showVersionDialog(data.getString("downUrl"), versionCode, activity, data.getString("content"));
            } else if (!"true".equals(SharedPreferencesHelper.getInstance().getStringValue(String.valueOf(versionCode)))) {
                showOptionalVersionDialog(String.valueOf(versionCode), data.getString("downUrl"), activity, data.getString("content"));
            }
        });
    }

    /**
     * Shows the non-cancelable forced dialog with the given content and wires its update button to
     * the permission request and download.
     */
    public void showVersionDialog(String url,int versionCode, Context context,String content) {
        // Built again for a new Activity, as a dialog can't be shown on a destroyed one's window.
        if (dialog == null || dialog.getOwnerActivity() != context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialogTheme);
            builder.setView(R.layout.dialog_version_must);
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.setOwnerActivity((Activity) context);
        }
        // show() can throw, for example on a finishing Activity; the exception is only printed.
        try{
            dialog.show();
        }catch (Exception exception){
            exception.printStackTrace();
        }

        ((TextView)dialog.findViewById(R.id.version_content)).setText(content);

        // Each call sets a fresh listener, replacing any earlier one, so the url and context it
        // captures are those of the latest call.
        dialog.findViewById(R.id.updata_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PermissionsUtils.getInstance().chekPermissions("权限获取说明", "一体化App将在您使用更新功能时,获取您的储存权限",
                        (Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsUtils.IPermissionsResult() {
                            @Override
                            public void passPermissons() {
                                // Closed before downloading so the progress dialog is the only one
                                // on screen.
                                dialog.dismiss();
                                // Saves into the app's internal files directory with an .apk
                                // suffix; outcomes come back through the listener below.
                                DownloadUtil.getInstance().download(url,context.getFilesDir().getPath(), ".apk", new DownloadUtil.OnDownloadListener() {
                                            @Override
                                            public void onDownloadSuccess(String filePath) {
                                                // Since progressDialog is set only by a progress
                                                // callback, a download that reports no progress
                                                // neither dismisses nor installs here.
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                    DownloadUtil.getInstance().installAPK(filePath, context);
                                                }
                                            }

                                            @Override
                                            public void onDownloading(int progress) {
                                                // Each progress report creates or reuses the
                                                // progress dialog and refreshes its percentage.
                                                showProgressDialog(context, progress);
                                            }

                                            @Override
                                            public void onDownloadFailed() {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                                // The update is forced, so its dialog comes back.
                                                dialog.show();
                                            }
                                        });

                            }

                            // On denial or permanent refusal nothing is dismissed, so the
                            // non-cancelable forced dialog stays up.
                            @Override
                            public void forbitPermissons() {

                            }

                            @Override
                            public void refusePermissons() {

                            }


                        });


            }
        });
    }


    /**
     * Shows the progress dialog, building it anew for a new Activity, and sets its text from
     * progress; for example, 40 gives "更新中… 40%".
     */
    public void showProgressDialog(Context context, int progress) {
        if (progressDialog == null || progressDialog.getOwnerActivity() != context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomDialogTheme);
            builder.setView(R.layout.dialog_progress);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.setOwnerActivity((Activity) context);
        }

        // show() on a dialog already showing keeps it in place, so repeated calls only refresh the
        // animation and text.
        progressDialog.show();

        ImageView loadImage = progressDialog.findViewById(R.id.load_image);
        TextView progressView = progressDialog.findViewById(R.id.load_progress);
        // The GIF load is started again on every progress call, with disk caching off.
        Glide.with(context)
                .asGif()
                .load("file:///android_asset/gif_loading.gif")
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(loadImage);

        progressView.setText("更新中… "+progress+"%");


        // Stop the loading animation once the dialog goes away
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Glide.with(context).clear(loadImage);
            }
        });
    }



    /**
     * Same flow as the forced dialog plus a decline button; versionCode is a String because it is
     * used directly as the preferences key.
     */
    public void showOptionalVersionDialog(String versionCode,String url, Context context,String content) {
        if (notMustdialog == null || notMustdialog.getOwnerActivity() != context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context ,R.style.CustomDialogTheme);
            builder.setView(R.layout.dialog_version_not_must);
            builder.setCancelable(false);
            notMustdialog = builder.create();
            notMustdialog.setOwnerActivity((Activity) context);
        }
        notMustdialog.show();


        ((TextView)notMustdialog.findViewById(R.id.not_must_version_content)).setText(content);

        notMustdialog.findViewById(R.id.not_updata_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This stored "true" is what showIfNewer checks to skip the optional dialog for
                // this version.
                SharedPreferencesHelper.getInstance().setStringValue(versionCode,"true");
                notMustdialog.dismiss();
            }
        });

        notMustdialog.findViewById(R.id.updata_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsUtils.getInstance().chekPermissions("权限获取说明", "一体化App将在您使用更新功能时,获取您的储存权限",
                        (Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsUtils.IPermissionsResult() {
                            @Override
                            public void passPermissons() {

                                notMustdialog.dismiss();
                                DownloadUtil.getInstance().download(url,context.getFilesDir().getPath(), ".apk", new DownloadUtil.OnDownloadListener() {

                                    @Override
                                            public void onDownloadSuccess(String filePath) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                    DownloadUtil.getInstance().installAPK(filePath, context);
                                                }
                                            }

                                            @Override
                                            public void onDownloading(int progress) {
                                                showProgressDialog(context, progress);
                                            }

                                            // Unlike the forced flow, a failure only closes the
                                            // progress dialog; the optional offer is not shown
                                            // again.
                                            @Override
                                            public void onDownloadFailed() {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }
                                        });

                            }

                            @Override
                            public void forbitPermissons() {

                            }

                            @Override
                            public void refusePermissons() {

                            }


                        });
            }
        });
    }
}
