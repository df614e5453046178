package com.ixvilix.unity.unipemissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission flow of utils.PermissionsUtils for the mini-program module: the same explanation
 * dialog and system request (code 100), but a denial is handed to the caller's toSetting, which
 * opens the settings prompt itself.
 */
public class PermissionsUtils {
    private static PermissionsUtils permissionsUtils;
    private final int mRequestCode = 100;//权限请求码

    private IPermissionsResult mPermissionsResult;

    private PermissionsUtils() {
    }

    public static PermissionsUtils getInstance() {
        if (permissionsUtils == null) {
            permissionsUtils = new PermissionsUtils();
        }
        return permissionsUtils;
    }

    public void chekPermissions(String title, String content, Activity activity, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionsResult.passPermissons();
            return;
        }
        List<String> mPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permission);
            }
        }
        if (mPermissionList.size() > 0) {
            // Same dialog as the app's own flow; its "agree" makes the system request with code 100.
            // Refusing the explanation reports to this check's caller.
            com.ixvilix.unity.utils.PermissionsUtils.getInstance().showPermissionDialogDialog(title, content, activity, permissions, permissionsResult::refusePermissons);
        } else {
            permissionsResult.passPermissons();
        }
    }

    /**
     * The module forwards its onRequestPermissionsResult here; other request codes are ignored.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (mRequestCode != requestCode) {
            return;
        }
        // An empty grantResults (an interrupted request) counts as refused.
        boolean hasPermissionDismiss = grantResults.length == 0;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                hasPermissionDismiss = true;
            }
        }
        if (!hasPermissionDismiss) {
            mPermissionsResult.passPermissons();
        } else if (com.ixvilix.unity.utils.PermissionsUtils.showSystemSetting) {
            mPermissionsResult.toSetting();
        } else {
            mPermissionsResult.forbitPermissons();
        }
    }

    /**
     * 权限结果的回调
     */
    public interface IPermissionsResult {
        void passPermissons();

        void refusePermissons();

        void toSetting();

        void forbitPermissons();
    }
}
