/*
 * Displays only a dialog saying a permission was refused or must be granted by hand, and offers to
 * open this app's system details page. Both buttons cancel the dialog, and cancelling fires the
 * dismiss listener, which finishes the activity, so the screen closes whatever the user picks.
 */
package com.ixvilix.unity.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class SystemPermissionsSettingActivity extends BaseActivity {

    /**
     * Kept so that one dialog is reused; cancelPermissionDialog nulls it, so a later call builds a
     * fresh one.
     */
    AlertDialog mPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        showSystemPermissionsSettingDialog(this);
    }

    private void showSystemPermissionsSettingDialog(Activity context) {
        // Read before the builder so the click listener can form the package URI from it.
        String packageName = context.getPackageName();
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(context)
                    .setMessage("已禁用权限或需手动授予，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                            // The details settings screen takes a package: scheme URI naming this
                            // app.
                            Uri packageURI = Uri.parse("package:" + packageName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            context.startActivity(intent);
                            context.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Reached from both buttons and from back or outside taps, since each
                            // one ends in a dismiss.
                            finish();
                        }
                    })
                    .create();
        }
        mPermissionDialog.show();
    }

    private void cancelPermissionDialog() {
        if (mPermissionDialog != null) {
            // cancel also dismisses, which triggers the dismiss listener and so finishes the
            // activity.
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }


}
