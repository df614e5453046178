package com.ellelix.watermarkcamera.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import com.amap.api.location.AMapLocationClient;
import com.ellelix.watermarkcamera.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {
    private static final int GREY = 200;

    /** Robolectric's camera, whose four-callback takePicture also delivers a JPEG: a plain grey frame. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static Camera last;
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            last = camera;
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
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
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
        activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static int grey(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y));
    }

    @Test
    public void savesThePhotoWithTheWatermarkAtTheBottomRight() throws Exception {
        assertEquals("巡检任务", ((TextView) activity.findViewById(R.id.firstcum)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.secondcum)).getText().toString()
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        click(R.id.take_photo_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_confirm_layout).getVisibility());
        click(R.id.save_button);
        for (long end = System.currentTimeMillis() + 20000; !activity.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File file = new File(shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.KEY_IMAGE_PATH));
        assertTrue(file.getPath(), file.getPath().matches(".*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg") && file.isFile());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int w = saved.getWidth(), h = saved.getHeight();
        // the watermark is 2/3 of the width, 20 px from the right and 30 px from the bottom
        int wmHeight = (int) (w * 2f / 3f / 462f * 228f);
        assertTrue(Math.abs(grey(saved, 10, 10) - GREY) < 8);
        assertTrue(Math.abs(grey(saved, 10, h - 30 - wmHeight / 2) - GREY) < 8);
        assertTrue(GREY - grey(saved, w - 60, h - 30 - wmHeight / 2) > 20);
    }

    @Test
    public void retakeReturnsToThePreviewWhereATouchFocusesAndCancelGivesNoResult() {
        click(R.id.take_photo_button);
        ShadowCamera camera = Shadow.extract(JpegCamera.last);
        assertTrue(!camera.isPreviewing());
        click(R.id.cancle_save_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_photo_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_confirm_layout).getVisibility());
        assertTrue(camera.isPreviewing());
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        assertTrue(camera.hasRequestedAutoFocus());

        click(R.id.cancle_button);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
