/*
 * Robolectric tests that start CameraActivity with the extras and grants the app supplies, then
 * drive it through its buttons and read its result. JpegCamera makes a shot yield a grey 600x800
 * JPEG at once and records the camera for later checks. Main-thread work runs only when idle()
 * drains the looper. Saves that finish off the main thread are awaited by polling with sleeps and
 * idle calls. The last test drives the PermissionsUtils singleton across two activities.
 */
package com.ellelix.watermarkcamera.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import androidx.appcompat.app.AlertDialog;
import com.amap.api.location.AMapLocationClient;
import com.ellelix.watermarkcamera.R;
import com.ellelix.watermarkcamera.view.PermissionsUtils;

import com.ixvilix.unity.StandIn;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics makes Bitmap compress, decode and getPixel real, which the pixel checks need.
 * The config installs JpegCamera for every Camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {
    /**
     * Channel value of the grey frame. JPEG loss means saved pixels are compared against it with a
     * tolerance.
     */
    private static final int GREY = 200;

    /** Robolectric's camera, whose four-callback takePicture also delivers a JPEG: a plain grey frame. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Camera of the latest takePicture, read by the retake test to reach its shadow.
         */
        static Camera last;
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            last = camera;
            // The jpeg callback is called synchronously with the encoded frame; shutter, raw and
            // postview are never called.
            Bitmap frame = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(GREY, GREY, GREY));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    private CameraActivity activity;

    @Before
    public void startAsTheAppDoes() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // READ_EXTERNAL_STORAGE is left out, and the Android 6 test relies on that.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The AMap location SDK needs privacy display and consent recorded before a location
        // client is created.
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        // Last known GPS fix, stamped now, so a location lookup finds a fresh fix.
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(android.location.LocationManager.class))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        // the extras BgyIntegrationBaseCallback.openWatermarkCamera puts
        Intent intent = new Intent(app, CameraActivity.class)
                .putExtra("quality", 50).putExtra("maskAlpha", 50).putExtra("showTime", true)
                .putExtra("showLocation", true).putExtra("expandTtile", "巡检任务")
                .putExtra("showTitleexpandText", true).putExtra("encodingType", 0);
        // setup() runs the activity through create, start, resume and visible; idle() then runs
        // what those steps posted.
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        idle();
    }

    /**
     * Under Robolectric's paused looper, posted main-thread tasks run only when the looper is
     * idled.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Red channel only; the frame is neutral grey, so red stands for its brightness.
     */
    private static int grey(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y));
    }

    @Test
    public void savesThePhotoWithTheWatermarkAtTheBottomRight() throws Exception {
        // firstcum shows the expandTtile extra, and secondcum shows the current time as yyyy-MM-dd
        // HH:mm:ss.
        assertEquals("巡检任务", ((TextView) activity.findViewById(R.id.firstcum)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.secondcum)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // JpegCamera delivers the frame during the click, so the confirm layout is up at once.
        click(R.id.take_photo_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_confirm_layout).getVisibility());
        click(R.id.save_button);
        // Saving ends off the main thread, so this polls for up to 20 s and idles every 20 ms so
        // the posted finish can run.
        for (long end = System.currentTimeMillis() + 20000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File file = new File(shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.KEY_IMAGE_PATH));
        // The name is IMG_ followed by 8 date digits and 6 time digits, under DCIM/Camera.
        assertTrue(file.getPath(), file.getPath().matches(".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg") && file.isFile());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int w = saved.getWidth(), h = saved.getHeight();
        // the watermark is 2/3 of the width, 20 px from the right and 30 px from the bottom
        int wmHeight = (int) (w * 2f / 3f / 462f * 228f);
        assertTrue(Math.abs(grey(saved, 10, 10) - GREY) < 8);
        // At x = 10 on the watermark's middle row the photo is still grey, so the watermark does
        // not reach the left edge; for w = 600 it starts at 600 − 20 − 400 = 180.
        assertTrue(Math.abs(grey(saved, 10, h - 30 - wmHeight / 2) - GREY) < 8);
        // 60 px from the right, inside the watermark, the pixel is more than 20 darker than the
        // frame.
        assertTrue(GREY - grey(saved, w - 60, h - 30 - wmHeight / 2) > 20);
    }

    @Test
    public void retakeReturnsToThePreviewWhereATouchFocusesAndCancelGivesNoResult() {
        click(R.id.take_photo_button);
        // Shadow of the camera that took the shot; taking the picture stopped its preview.
        ShadowCamera camera = Shadow.extract(JpegCamera.last);
        assertTrue(!camera.isPreviewing());
        // Retake hides the confirm layout, shows the photo layout and restarts the preview.
        click(R.id.cancle_save_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_photo_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_confirm_layout).getVisibility());
        assertTrue(camera.isPreviewing());
        // A touch at (100, 200) asks the camera for autofocus.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertTrue(camera.hasRequestedAutoFocus());

        // Cancel finishes with RESULT_CANCELED and no result intent.
        click(R.id.cancle_button);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void fromAndroid6OnTheCameraFirstAsksForMissingPermissions() throws Exception {
        // READ_EXTERNAL_STORAGE (in the storage group) is not granted
        int sdk = Build.VERSION.SDK_INT;
        Intent next = null;
        // SDK_INT is set to M so the runtime permission path runs. It is restored in finally so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            // Request code 2005; the other values are those of the setup extras.
            CameraActivity.startWaterMarkCamera(activity, 2005, 50, 50, true, true, "巡检任务", true, 0);
            // the permission library starts its request screen from a thread of its own
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The first screen started is the permission library's request screen, not the camera.
        assertEquals("com.yanzhenjie.permission.bridge.BridgeActivity", next.getComponent().getClassName());
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsReportedAndTheScreenStaysOpen() throws Exception {
        // a file where the photo folder would be
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.getParentFile().mkdirs();
        // createNewFile returning true shows nothing stood there before. The mkdirs on the parent
        // lets the file be created.
        assertTrue(folder.createNewFile());
        click(R.id.take_photo_button);
        click(R.id.save_button);
        // Fixed wait for the off-thread save to fail, then idle to run what it posted.
        Thread.sleep(500);
        idle();
        // The failure shows as a toast and the result code is RESULT_FIRST_USER. The screen stays
        // on its confirm layout.
        assertEquals("照片保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_confirm_layout).getVisibility());
    }

    @Test
    public void eachPermissionDialogBelongsToTheScreenThatAsksAndBackRefusesTheSettingsPrompt() {
        // One PermissionsUtils instance serves both screens, and the test checks that its dialogs
        // follow the activity passed in each call.
        PermissionsUtils utils = PermissionsUtils.getInstance();
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        List<String> calls = new ArrayList<>();
        PermissionsUtils.IPermissionsResult result = new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                calls.add("pass");
            }

            @Override
            public void forbitPermissons() {
                calls.add("forbit");
            }
        };
        PermissionsUtils.PermissionSettingListener settingListener = new PermissionsUtils.PermissionSettingListener() {
            @Override
            public void refuse() {
                calls.add("refuse");
            }

            @Override
            public void agree() {
                calls.add("agree");
            }
        };
        // the first screen: its prompt asks, the system denies, and back closes the settings prompt
        utils.chekPermissions("权限获取说明", "录音", activity, audio, result);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.agree).performClick();
        idle();
        utils.onRequestPermissionsResult(activity, 100, audio, denied);
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.onBackPressed();
        idle();
        // After the denial and back on the settings prompt, forbit has fired exactly once.
        assertEquals(Arrays.asList("forbit"), calls);
        utils.showPermissionSettingDialog("权限设置", "去设置", activity, settingListener);
        Dialog setting = ShadowDialog.getLatestDialog();
        // The refuse button on the settings dialog reaches the listener's refuse.
        setting.findViewById(R.id.refuse).performClick();
        idle();
        assertEquals(Arrays.asList("forbit", "refuse"), calls);
        activity.finish();

        // a second screen gets dialogs of its own
        Activity next = Robolectric.buildActivity(CameraActivity.class, activity.getIntent()).setup().get();
        utils.chekPermissions("权限获取说明", "录音", next, audio, result);
        Dialog nextPrompt = ShadowDialog.getLatestDialog();
        // The prompt belongs to next, as StandIn.screenOf reports, not to the finished activity.
        assertSame(next, StandIn.screenOf(nextPrompt));
        nextPrompt.findViewById(R.id.agree).performClick();
        idle();
        utils.onRequestPermissionsResult(next, 100, audio, denied);
        Dialog nextSettings = ShadowDialog.getLatestDialog();
        assertSame(next, StandIn.screenOf(nextSettings));
        ((AlertDialog) nextSettings).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        utils.showPermissionSettingDialog("权限设置", "去设置", next, settingListener);
        Dialog nextSetting = ShadowDialog.getLatestDialog();
        assertSame(next, StandIn.screenOf(nextSetting));
        nextSetting.findViewById(R.id.refuse).performClick();
        idle();
        // Each screen produced forbit then refuse, so the four calls came in pairs.
        assertEquals(Arrays.asList("forbit", "refuse", "forbit", "refuse"), calls);
    }
}
