/*
 * Wraps the AndPermission runtime-permission flow behind a listener with two callbacks. The two
 * overloads behave the same way: from Android 6 upward they check the permissions, request any
 * that are missing and report a grant or a denial, and on older versions they report success at
 * once. One overload takes permission groups as string arrays, the other takes single permission
 * strings.
 */
package com.ellelix.watermarkcamera.view.camera;

import android.content.Context;
import android.os.Build;

import com.yanzhenjie.permission.AndPermission;

public class PermissionUtils {
    /**
     * 根据实际情况进行实现
     */
    public interface PermissionListener {
        /**
         * Called with the context passed to applicationPermissions, either after a grant or when
         * everything is already held.
         */
        void onSuccess(Context context);

        /**
         * Called when the request ends in a denial; the caller decides what to do next, such as
         * opening the settings page.
         */
        void onFailed(Context context);
    }

    /**
     * 权限组申请
     *
     * @param mContext           上下文
     * @param mPermissionListener 回调接口
     * @param strings            权限组
     */
    public static void applicationPermissions(Context mContext, PermissionListener mPermissionListener, String[]... strings) {
        // This grouped overload asks from M upward, like the overload below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // When all permissions are already granted, the listener runs synchronously before
            // this method returns; otherwise it runs later, when the request result arrives.
            if (!AndPermission.hasPermissions(mContext, strings)) {
                AndPermission.with(mContext)
                        .runtime()
                        .permission(strings)
                        .rationale((context, data, executor) -> {
                            // The rationale step continues the request at once, so no explanation
                            // appears before the system prompt.
                            executor.execute();

                        })
                        .onGranted(permissions -> mPermissionListener.onSuccess(mContext))
                        .onDenied(permissions -> mPermissionListener.onFailed(mContext))
                        .start();
            } else {
                mPermissionListener.onSuccess(mContext);

            }
        } else {
            mPermissionListener.onSuccess(mContext);
        }
    }

    /**
     * 权限申请
     *
     * @param mContext           上下文
     * @param mPermissionListener 回调接口
     * @param strings            权限
     */
    public static void applicationPermissions(Context mContext, PermissionListener mPermissionListener, String... strings) {
        // This overload asks from M upward, like the grouped overload above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (!AndPermission.hasPermissions(mContext, strings)) {
                AndPermission.with(mContext)
                        .runtime()
                        .permission(strings).rationale((context, data, executor) -> {
                    executor.execute();
                })
                        .onGranted(permissions -> mPermissionListener.onSuccess(mContext))
                        .onDenied(permissions -> mPermissionListener.onFailed(mContext))
                        .start();
            } else {
                mPermissionListener.onSuccess(mContext);

            }
        } else {
            mPermissionListener.onSuccess(mContext);
        }
    }
}
