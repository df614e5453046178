/*
 * Decides whether an explanation dialog is needed before some permissions are requested, without
 * requesting them itself. A check method collects the permissions the activity lacks. If there are
 * none, or the device runs below Android 6.0, it reports a pass at once; otherwise it shows a
 * non-cancelable dialog whose agree and refuse buttons call back. Each path exists twice: one
 * carries a CordovaPlugin through to the callback and the other does not. One shared instance
 * keeps the dialog, and a static field keeps the last check's callback, which the refuse buttons
 * read.
 */
package com.ixvilix.unity.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ixvilix.unity.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaPlugin;

public class PermissionsDialogUtils {
    /**
     * The one explanation dialog, shared by both show methods, so a Cordova call and a plain call
     * from the same activity reuse the same instance.
     */
    private Dialog permissionDialog;
    /**
     * Overwritten by every check. The refuse buttons read this rather than their parameter, so
     * they report to the most recent check's callback, while agree reports to the callback passed
     * to the show call.
     */
    private static IPermissionDialogsResult mPermissionsResult;
    private static PermissionsDialogUtils permissionsDialogUtils;

    private PermissionsDialogUtils() {
    }


    /**
     * Creates the instance on first use and returns the same one afterwards, so the dialog and
     * callback state are shared by all callers.
     */
    public static PermissionsDialogUtils getInstance() {
        if (permissionsDialogUtils == null) {
            permissionsDialogUtils = new PermissionsDialogUtils();
        }
        return permissionsDialogUtils;
    }


    /**
     * Example: with CAMERA granted and RECORD_AUDIO not, the list ends with one entry and the
     * dialog is shown. An empty permissions array leaves the list empty and passes at once.
     */
    public  void chekPermissionsShow(final Activity activity, final String[] permissions, final String title, final String content, final PermissionsDialogUtils.IPermissionDialogsResult permissionsResult, final CordovaPlugin plugin) {
        mPermissionsResult = permissionsResult;
        // Below API 23 permissions are granted at install, so the plugin-carrying pass runs
        // without a dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passShowDialogPermissons(plugin);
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
            showPermissionDialogDialog(title, content, activity, permissionsResult, plugin);//申请权限
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            permissionsResult.passShowDialogPermissons(plugin);
        }

    }

    /**
     * Same check as chekPermissionsShow but with no plugin, so it ends in the no-argument pass
     * callback and the matching dialog.
     */
    public  void chekPermissionsShowUni(final Activity activity, final String[] permissions, final String title, final String content, final PermissionsDialogUtils.IPermissionDialogsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passShowDialogPermissons();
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
            showPermissionDialogDialogUni(title, content, activity, permissionsResult);//申请权限
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            permissionsResult.passShowDialogPermissons();
        }

    }

    /**
     * 弹出权限说明提示
     */
    public void showPermissionDialogDialog(String title, String content, Context context, final IPermissionDialogsResult permissionsResult, final CordovaPlugin plugin) {
        // The dialog is built once per Activity and reused while that Activity calls again, as a
        // dialog can't be shown on a destroyed Activity's window. It is not cancelable, so only
        // the two buttons close it.
        if (permissionDialog == null || permissionDialog.getOwnerActivity() != context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
            builder.setView(R.layout.dialog_permissions_must);
            builder.setCancelable(false);
            permissionDialog = builder.create();
            permissionDialog.setOwnerActivity((Activity) context);
        }
        // Shown before the lookups below, since the layout given to setView is inflated only when
        // the dialog is first shown. Title, text and both listeners are set again on every call,
        // so a reused dialog carries this call's text.
        permissionDialog.show();

        TextView contentTextView = permissionDialog.findViewById(R.id.permissions_content);
        TextView titleTextView = permissionDialog.findViewById(R.id.permissions_title);

        titleTextView.setText(title);
        contentTextView.setText(content);
        permissionDialog.findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                mPermissionsResult.noPassPermissons();
            }
        });
        permissionDialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                // Agreeing only reports back; any actual permission request is left to the
                // callback.
                permissionsResult.passShowDialogPermissons(plugin);
            }
        });
    }

    /**
     * 弹出权限说明提示
     */
    public void showPermissionDialogDialogUni(String title, String content, Context context, final IPermissionDialogsResult permissionsResult) {
        if (permissionDialog == null || permissionDialog.getOwnerActivity() != context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
            builder.setView(R.layout.dialog_permissions_must);
            builder.setCancelable(false);
            permissionDialog = builder.create();
            permissionDialog.setOwnerActivity((Activity) context);
        }
        // Same order as the Cordova variant: show first so the inflated views exist, then rebind
        // text and listeners for this call.
        permissionDialog.show();

        TextView contentTextView = permissionDialog.findViewById(R.id.permissions_content);
        TextView titleTextView = permissionDialog.findViewById(R.id.permissions_title);

        titleTextView.setText(title);
        contentTextView.setText(content);
        permissionDialog.findViewById(R.id.refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                mPermissionsResult.noPassPermissons();
            }
        });
        permissionDialog.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                permissionsResult.passShowDialogPermissons();
            }
        });
    }


    /**
     * Implementers supply all three methods. The plugin form answers chekPermissionsShow, the
     * no-argument form answers chekPermissionsShowUni, and noPassPermissons answers a refusal from
     * either dialog.
     */
    public interface IPermissionDialogsResult {
        void passShowDialogPermissons(CordovaPlugin plugin);

        void passShowDialogPermissons();

        void noPassPermissons();
    }
}
