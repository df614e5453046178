/*
 * Follows the BGYBridge plugin's scanQRCode from a CordovaActivity to the scan screen and back.
 * The test grants the camera and captures plugin results with a CallbackContext subclass. It then
 * builds the CaptureActivity from the intent the page started for a result and feeds its camera
 * two preview frames: a blank one, which must not finish the screen, and one with a drawn QR code,
 * which must. Returning the screen's result to the page yields a first plugin result whose data
 * field holds the code's text.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvilix.unity.utils.PermissionsUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The page's scanQRCode: the scan screen decodes a camera frame and the code's text reaches the page. */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {

    @Test
    public void aFrameWithAQrCodeAnswersItsTextToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The static permissionsUtils field is set to null so the next use cannot reuse an
        // instance left by an earlier test.
        ReflectionHelpers.setStaticField(PermissionsUtils.class, "permissionsUtils", null);
        CordovaActivity page = Robolectric.buildActivity(CordovaActivity.class,
                new Intent(app, CordovaActivity.class).putExtra("url", "file:///android_asset/www/index.html")).setup().get();
        List<PluginResult> results = new ArrayList<>();
        // Overriding sendPluginResult keeps each result in the list instead of sending it to the
        // web view.
        CallbackContext js = new CallbackContext("scan1", page.appView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        page.appView.getPluginManager().getPlugin("BGYBridge").execute("scanQRCode", new JSONArray(), js);
        // The plugin must have started the scan screen for a result; Robolectric only records it,
        // so the test builds CaptureActivity itself.
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The preview SurfaceView is the first child of the content view's first child. Calling
        // surfaceCreated with the shadow's fake holder makes the activity open the camera it keeps
        // in its camera field.
        SurfaceView preview = (SurfaceView) ((ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        capture.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        // The frame is sized from the preview size the camera reports. NV21 holds width*height
        // luma bytes plus half as many chroma bytes, e.g. a 640x480 preview gives 307200 + 153600
        // = 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // an NV21 frame: grey levels first (white ground, the code in the middle), then the colour plane
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // A copy goes to the first callback, so drawing into frame afterwards cannot change what
        // that callback received; an all-white frame holds no code, so the screen must stay open.
        shadowOf(camera).invokePreviewCallback(frame.clone());
        assertFalse(capture.isFinishing());
        // The code is a square whose side is the preview height, centred across the width. For
        // 640x480, left is (640 - 480) / 2 = 80, so columns 80 to 559 hold it, and each dark
        // module sets luma 0 at y*width + left + x.
        BitMatrix code = new QRCodeWriter().encode("https://portal.example/checkin?site=7", BarcodeFormat.QR_CODE, size.height, size.height);
        int left = (size.width - size.height) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                if (code.get(x, y)) {
                    frame[y * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());

        // The capture's result code and intent are handed to the page, which answers the scan1
        // callback.
        shadowOf(page).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("https://portal.example/checkin?site=7", new JSONObject(results.get(0).getMessage()).getString("data"));
    }
}
