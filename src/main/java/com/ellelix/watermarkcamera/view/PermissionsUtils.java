/*
 * Runs Android runtime permission checks for an activity through one lazily created shared
 * instance. chekPermissions stores the result callback and passes at once below API 23 or when
 * every permission is already held; otherwise it shows a non-cancelable prompt whose agree button
 * requests the whole array with code 100. The activity must forward its onRequestPermissionsResult
 * here, where any denial leads to the settings dialog or to forbitPermissons, depending on
 * showSystemSetting. The callback and the cached dialogs are instance state shared by all callers,
 * so a new check replaces the callback of one still pending.
 */
package com.ellelix.watermarkcamera.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ellelix.watermarkcamera.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {
    /**
     * Built by the first getInstance call and then kept, so the callback and dialogs below are
     * shared by every caller.
     */
    private static PermissionsUtils permissionsUtils;

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    /**
     * Set by each chekPermissions call and read later by onRequestPermissionsResult and the
     * settings dialog buttons.
     */
    private IPermissionsResult mPermissionsResult;

    /**
     * Static and public, so it affects all callers: true sends a denial to the settings dialog,
     * false reports forbitPermissons straight away.
     */
    public static boolean showSystemSetting = true;
    /**
     * Passed to requestPermissions; onRequestPermissionsResult ignores any other code, so results
     * of other requests in the activity never reach the callback.
     */
    private final int mRequestCode = 100;
    /**
     * 权限检测
     */
    public void chekPermissions(String title, String content, Activity activity, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 permissions are granted at install, so no check or prompt is needed.
            permissionsResult.passPermissons();
            return;
        }

        List<String> unAuthorizedPermissionsList = new ArrayList<>();
        // Collects the permissions not yet granted; with camera granted and storage not, the list
        // holds only storage.
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                unAuthorizedPermissionsList.add(permissions[i]);
            }
        }
        if (unAuthorizedPermissionsList.size() > 0) {
            // The list only decides whether to prompt; the full array is what the prompt later
            // requests.
            showPermissionDialogDialog(title, content, activity, permissions);
        } else {
            permissionsResult.passPermissons();
        }

    }

    /**
     * 请求权限后回调的方法
     *
     * @param requestCode  是我们自己定义的权限请求码
     * @param permissions  是我们请求的权限名称数组
     * @param grantResults 是我们在弹出页面后是否允许权限的标识数组，数组的长度对应着权限
     *                     名称数组的长度，数组的数据0表示允许权限，-1表示我们点击了禁止权限
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults (an interrupted request) grants nothing, so it is not a pass.
        boolean isAllGranted = grantResults.length > 0;
        // 判断是否所有的权限都已经授予了
        if (mRequestCode == requestCode) {
            // A single DENIED entry fails the whole set; results {0, -1} leave isAllGranted false.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isAllGranted = false;
                }
            }
            if (isAllGranted) {
                mPermissionsResult.passPermissons();
            } else {
                if (showSystemSetting) {
                    showSystemPermissionsSettingDialog(activity);
                } else {
                    mPermissionsResult.forbitPermissons();
                }
            }
        }
    }

    /**
     * Settings dialog shown after a denial when showSystemSetting is true.
     */
    AlertDialog mPermissionDialog;//系统设置dialog

    private void showSystemPermissionsSettingDialog(final Activity context) {
        // Used to build a package: URI that opens this app's details page in system settings.
        final String mPackName = context.getPackageName();//获得包名
        // Built once and reused until cancelPermissionDialog or the back key clears it, so it
        // stays tied to the activity it was first built with.
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(context)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismissed and cleared before leaving, so no dialog stays attached to
                            // the activity that finishes below.
                            cancelPermissionDialog();
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            //Android原生系统包含了关于系统应用所有信息的程序的名称
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            context.startActivity(intent);
                            // Finishing the activity here means this path calls neither
                            // passPermissons nor forbitPermissons.
                            context.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // Taking 取消 reports a denial to the callback of the latest check.
                            mPermissionsResult.forbitPermissons();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The back key closes it as 取消 does.
                            mPermissionDialog = null;
                            mPermissionsResult.forbitPermissons();
                        }
                    })
                    .create();
        }
        // A cached dialog is shown again as built, still bound to its first activity.
        mPermissionDialog.show();
    }

    /**
     * 关闭系统dialog
     */
    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
            mPermissionDialog = null;
        }
    }

    /**
     * Custom prompt shown before the system permission request.
     */
    private Dialog permissionDialog;
    /**
     * 自定义的提示
     */
    public void showPermissionDialogDialog(String title, String content, Activity activity, String[] permissions) {
        // Kept while it shows and shown again by calls meanwhile; either button clears it, so the
        // next call builds one for its own activity.
        if (permissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
            builder.setView(R.layout.dialog_permissions_must);
            builder.setCancelable(false);
            permissionDialog = builder.create();
        }
        // The layout's views are created when the dialog is shown, so the lookups below must
        // follow show.
        permissionDialog.show();
        TextView tv_permissions_content = permissionDialog.findViewById(R.id.permissions_content);
        TextView tv_permissions_title = permissionDialog.findViewById(R.id.permissions_title);
        tv_permissions_title.setText(title);
        tv_permissions_content.setText(content);

        // Listeners are set again on each call so they capture this call's activity and
        // permissions rather than an earlier one's.
        permissionDialog.findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }
        });
        permissionDialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                permissionDialog = null;
                //dialog消失后再请求系统权限
                ActivityCompat.requestPermissions(activity, permissions, mRequestCode);
            }
        });
    }


    private Dialog permissionSettingDialog;
    /**
     * Shows a prompt with caller text and reports the choice to the given listener instead of
     * requesting permissions.
     */
    public void showPermissionSettingDialog(String title, String content, Activity activity,PermissionSettingListener permissionSettingListener) {
        // Uses the same layout as the permission prompt but keeps its own cached dialog, cleared
        // by either button as that one is.
        if (permissionSettingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
            builder.setView(R.layout.dialog_permissions_must);
            builder.setCancelable(false);
            permissionSettingDialog = builder.create();
        }
        permissionSettingDialog.show();
        TextView tv_permissions_content = permissionSettingDialog.findViewById(R.id.permissions_content);
        TextView tv_permissions_title = permissionSettingDialog.findViewById(R.id.permissions_title);
        tv_permissions_title.setText(title);
        tv_permissions_content.setText(content);

        permissionSettingDialog.findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionSettingDialog.dismiss();
                permissionSettingDialog = null;
                // The listener runs after the dialog is dismissed and cleared, so it can open a
                // new one.
                permissionSettingListener.refuse();
            }
        });
        permissionSettingDialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionSettingDialog.dismiss();
                permissionSettingDialog = null;
                // Same order as refuse: dismiss, clear, then notify.
                permissionSettingListener.agree();
            }
        });
    }
    /**
     * Receives the button choice of showPermissionSettingDialog.
     */
    public interface PermissionSettingListener{
        void refuse();
        void agree();
    }

    /**
     * 权限检测的接口
     */
    public interface IPermissionsResult {
        /**
         * Called when every permission is granted, or at once below API 23.
         */
        void passPermissons();

        /**
         * Called on denial when showSystemSetting is false, or when the settings dialog is
         * cancelled by 取消 or the back key.
         */
        void forbitPermissons();
    }
}
