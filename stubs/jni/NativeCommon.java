// Stand-in for the app's native library jni.NativeCommon (not served): asks for the screen capture consent on the current activity, as the native code does.
package jni;

import android.app.Activity;
import android.content.Context;
import android.media.projection.MediaProjectionManager;

public class NativeCommon {
    /** The request code BaseActivity.onActivityResult answers with CaptureService.startCapture. */
    private static final int REQUEST_MEDIA_PROJECTION = 1273;

    /**
     * Starts the system's screen capture consent on the app's current activity. Like the native
     * code, it finds that activity through the app's UnityActivityManager by name.
     */
    public static void _native_request_permission() {
        Activity activity;
        try {
            Class<?> manager = Class.forName("com.ixvilix.unity.utils.UnityActivityManager");
            Object instance = manager.getMethod("getInstance").invoke(null);
            activity = (Activity) manager.getMethod("getCurrentActivity").invoke(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("current activity not reachable", e);
        }
        if (activity == null) {
            return;
        }
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }
}
