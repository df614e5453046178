/*
 * Runs a full runtime permission request in steps that span an activity callback. chekPermissions
 * records the caller's callback and, if any permission is missing on Android 6.0 or later, shows
 * an explanation dialog; agreeing there asks the system for all given permissions under request
 * code 100. The activity must forward its own onRequestPermissionsResult to this object. That
 * method reports a pass when nothing was denied; otherwise, depending on the static
 * showSystemSetting flag, it either offers to open the app's settings screen or reports the
 * refusal. One shared instance holds the dialogs and the latest callback, so only the most recent
 * check is answered.
 */
package com.ixvilix.unity.utils;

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

import com.ixvilix.unity.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionsUtils {
    private Dialog permissionDialog;
    /**
     * Used only by showPermissionSettingDialog, so that prompt never replaces the explanation
     * dialog.
     */
    private Dialog permissionSettingDialog;//设置权限 的Dialog

    private static PermissionsUtils permissionsUtils;
    /**
     * Read on each denied result: true routes it to the go-to-settings prompt, false straight to
     * forbitPermissons. Being static, it applies to every caller.
     */
    public static boolean showSystemSetting = true;
    /**
     * onRequestPermissionsResult ignores any other code, so results of unrelated requests
     * forwarded from the same activity are passed over.
     */
    private final int mRequestCode = 100;//权限请求码

    /**
     * 权限结果回调
     */
    private IPermissionsResult mPermissionsResult;

    private PermissionsUtils() {
    }


    /**
     * Lazily creates the one shared instance; its dialogs and callback are shared by every caller.
     */
    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }


    /**
     * Example: with {CAMERA, ACCESS_FINE_LOCATION} and only CAMERA granted, the list has one
     * entry, so the dialog shows and, on agree, both permissions are requested. With nothing
     * missing, passPermissons runs without a dialog.
     */
    public void chekPermissions(String title, String content, final Activity activity, final String[] permissions, final IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        // Below API 23 permissions are granted at install, so no dialog or request is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passPermissons();
            return;
        }
        //获取权限列表
        List<String> mPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // Passes every requested permission to the system request, not only the missing ones.
            // Refusing the explanation reports to this check's caller.
            showPermissionDialogDialog(title, content, activity, permissions, permissionsResult::refusePermissons);//申请权限
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            permissionsResult.passPermissons();
        }

    }




    /**
     * Must be called from the activity's own onRequestPermissionsResult. Example: grantResults
     * {GRANTED, DENIED} sets the flag at the second entry, so the request counts as denied;
     * {GRANTED, GRANTED} reports passPermissons.
     */
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (mRequestCode == requestCode) {
            // An empty grantResults (an interrupted request) counts as refused.
            boolean hasPermissionDismiss = grantResults.length == 0;
            for (int i = 0; i < grantResults.length; i++) {
                // One denial marks the whole request as refused.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                // The flag is read here, when the result arrives, so a change made between request
                // and result still takes effect.
                if (showSystemSetting) {
                    //系统配置界面
                    showSystemPermissionsSettingDialog(activity);
                } else {
                    //用户拒绝权限回调
                    mPermissionsResult.forbitPermissons();
                }

            } else {
                //全部权限通过，可以进行正常逻辑交互了
                mPermissionsResult.passPermissons();
            }
        }

    }


    /**
     * Reused while it exists for the same Activity; cancelPermissionDialog sets it to null, so the
     * next denial builds it again with the current Activity. Not cancelable, so only its two
     * buttons close it.
     */
    AlertDialog mPermissionDialog;//系统获取权限的 Dialog

    /**
     * 跳转系统权限设置的提示框
     */
    private void showSystemPermissionsSettingDialog(final Activity context) {
        // Captured for the settings URI, which is "package:" followed by this app's package name
        // and opens its app details screen.
        final String mPackName = context.getPackageName();
        if (mPermissionDialog == null || mPermissionDialog.getOwnerActivity() != context) {
            mPermissionDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Settings path: the dialog is closed and cleared, the app details
                            // screen opens and the activity is finished. No callback is made on
                            // this branch.
                            cancelPermissionDialog();
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            context.startActivity(intent);
                            context.finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel path: clears the dialog and reports the refusal to the latest
                            // callback.
                            cancelPermissionDialog();
                            mPermissionsResult.forbitPermissons();
                        }
                    }).create();
            // Recording the owner lets the check above rebuild the dialog when a different
            // activity asks.
            mPermissionDialog.setOwnerActivity(context);
        }
        mPermissionDialog.show();
    }


    /**
     * 关闭 跳转系统权限 Dialog
     */
    private void cancelPermissionDialog() {
        // Cancelling and clearing the field means the next denial builds a fresh dialog with the
        // current activity.
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }

    /**
     * 权限结果的回调
     */
    public interface IPermissionsResult {
        /**
         * passPermissons follows a check with nothing missing or a fully granted request.
         * forbitPermissons follows a denial or cancelling the settings prompt. refusePermissons
         * follows refusing the explanation dialog.
         */
        void passPermissons();

        void forbitPermissons();

        void refusePermissons();
    }



    /**
     * 弹出权限说明提示
     */
    public void showPermissionDialogDialog(String title, String content, final Activity context, final String[] permissions, final Runnable onRefuse) {
        // Built again for a new Activity, as a dialog can't be shown on a destroyed one's window.
        if (permissionDialog == null || permissionDialog.getOwnerActivity() != context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
            builder.setView(R.layout.dialog_permissions_must);
            builder.setCancelable(false);
            permissionDialog = builder.create();
            permissionDialog.setOwnerActivity(context);
        }
        // Shown before the lookups because the layout given to setView is inflated on first show.
        // Text and listeners are rebound on every call, so a reused dialog requests this call's
        // permissions.
        permissionDialog.show();

        TextView contentTextView = permissionDialog.findViewById(R.id.permissions_content);
        TextView titleTextView = permissionDialog.findViewById(R.id.permissions_title);

        titleTextView.setText(title);
        contentTextView.setText(content);
        permissionDialog.findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing makes no request; the caller hears of it through onRefuse.
                permissionDialog.dismiss();
                onRefuse.run();
            }
        });
        permissionDialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                // The answer comes back through the activity's onRequestPermissionsResult with
                // code 100, which must be forwarded to this object.
                ActivityCompat.requestPermissions(context,permissions,mRequestCode);
            }
        });
    }

    /**
     * 弹出权限设置提示
     */
    public void showPermissionSettingDialog(String title, String content, Activity activity, final PermissionSettingListener permissionSettingListener) {
        if (permissionSettingDialog == null || permissionSettingDialog.getOwnerActivity() != activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
            builder.setView(R.layout.dialog_permissions_must);
            builder.setCancelable(false);
            permissionSettingDialog = builder.create();
            permissionSettingDialog.setOwnerActivity(activity);
        }
        permissionSettingDialog.show();

        TextView contentTextView = permissionSettingDialog.findViewById(R.id.permissions_content);
        TextView titleTextView = permissionSettingDialog.findViewById(R.id.permissions_title);

        titleTextView.setText(title);
        contentTextView.setText(content);
        permissionSettingDialog.findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionSettingDialog.dismiss();
                permissionSettingListener.refuse();
            }
        });
        permissionSettingDialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionSettingDialog.dismiss();
                permissionSettingListener.agree();
            }
        });

    }

    /**
     * refuse and agree match the dialog's refuse and agree buttons.
     */
    public interface PermissionSettingListener {
        void refuse();

        void agree();
    }
}
