/*
 * Exercises face enrolment and verification. UserFaceRecognitionActivity starts
 * FaceDetectorActivity for a result, and the capture screen takes a picture through the FaceCamera
 * shadow and answers with userId, varifyed and score extras. A PortalServer started for each test
 * answers the face requests, and a user with account zhangsan is saved beforehand. The pictures
 * are drawn JPEGs, so the same one scores 100 against itself while the inverted one falls below
 * the threshold. Other tests cover the camera permission dialogs, an older SDK level, empty image
 * data and a recreated capture screen.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.ixvilix.unity.R;
import com.ixvilix.unity.StandIn;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.utils.PermissionsUtils;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import portal.PortalServer;

/** The face status screen, enrolment and verification against the face service stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FaceDetectorActivityTest.FaceCamera.class)
public class FaceDetectorActivityTest {

    /** The camera's picture is the face in front of it. */
    @Implements(Camera.class)
    public static class FaceCamera extends ShadowCamera {
        /**
         * The picture the next takePicture delivers; it is static so capture can set it before the
         * click reaches the shadow.
         */
        static byte[] face;
        @RealObject Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls only the jpeg callback, at once and on the calling thread; the shutter and raw
            // callbacks are never called.
            jpeg.onPictureTaken(face, camera);
        }
    }

    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = new PortalServer();
        server.start();
        // This account is what the enrolment result must carry as its userId.
        UserInfo user = new UserInfo();
        user.setUserAccount("zhangsan");
        user.setUserName("张三");
        UserHelper.getInstance().saveUserInfo(user);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing so the capture screen finds a front camera.
        ShadowCamera.addCameraInfo(0, front);
        // Resets the static permissionsUtils field to null so each test begins without the
        // instance left by the previous one.
        ReflectionHelpers.setStaticField(PermissionsUtils.class, "permissionsUtils", null);
    }

    @After
    public void tearDown() {
        server.stop();
        // Points the app at a port where requests fail, as StandIn.stop does.
        System.setProperty("portal.server", "http://127.0.0.1:9");
        UserHelper.getInstance().saveUserInfo(null);
    }

    /** A face: a dark oval on a light ground, or the reverse. */
    private static byte[] face(boolean light) {
        // The picture is 120 by 160 pixels; the status screen later shows a bitmap 120 wide, so
        // the enrolled picture comes back at its own width.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(light ? Color.rgb(220, 220, 220) : Color.rgb(40, 40, 40));
        Paint paint = new Paint();
        paint.setColor(light ? Color.rgb(60, 60, 60) : Color.rgb(230, 230, 230));
        // The oval spans (30,30) to (90,130): 60 by 100 pixels, centred on (60,80) in the 120 by
        // 160 frame.
        new Canvas(bitmap).drawOval(30, 30, 90, 130, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms looper time plus 50 ms real sleep, about 5 seconds of wall
        // time, so work on the app's threads can finish and post back.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the capture screen as the device would: the preview surface comes up. */
    private static FaceDetectorActivity open(Intent intent) {
        FaceDetectorActivity activity = Robolectric.buildActivity(FaceDetectorActivity.class, intent).setup().get();
        // The preview SurfaceView is the first child of the layout inside the content frame; the
        // control clicked in capture is its second child.
        SurfaceView preview = (SurfaceView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Robolectric creates no real surface, so surfaceCreated is called by hand with the
        // shadow's fake holder, as the device would call it when the preview appears.
        activity.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
        return activity;
    }

    /** Takes a picture of the face and waits for the screen's answer (null while it stays open). */
    private static Intent capture(FaceDetectorActivity activity, byte[] face) throws InterruptedException {
        FaceCamera.face = face;
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        // Either outcome ends the wait: a result finishes the screen, and a refusal shows a toast
        // and leaves it open.
        waitFor(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null);
        return activity.isFinishing() ? shadowOf(activity).getResultIntent() : null;
    }

    private static Intent verify(int checkScore) {
        return new Intent(RuntimeEnvironment.getApplication(), FaceDetectorActivity.class)
                .putExtra("isAuth", true).putExtra("checkScore", checkScore);
    }

    @Test
    public void enrolsAFaceThenVerifiesTwoFacesAgainstIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        byte[] mine = face(true);
        UserFaceRecognitionActivity status = Robolectric.buildActivity(UserFaceRecognitionActivity.class).setup().get();
        TextView toFace = status.findViewById(R.id.to_face);
        toFace.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The status screen starts the capture for a result; isFaceRecognition set to false marks
        // this start as enrolment.
        Intent enrol = shadowOf(status).getNextStartedActivityForResult().intent;
        assertFalse(enrol.getBooleanExtra("isFaceRecognition", true));

        Intent enrolled = capture(open(enrol), mine);
        assertEquals("zhangsan", enrolled.getStringExtra("userId"));
        assertEquals(1, enrolled.getIntExtra("varifyed", 0));
        // Feeds the capture's result back as the system would, so the status screen changes its
        // button text and loads the enrolled picture.
        shadowOf(status).receiveResult(enrol, Activity.RESULT_OK, enrolled);
        waitFor(() -> "更换人脸".equals(toFace.getText().toString())
                && ((ImageView) status.findViewById(R.id.user_face)).getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) ((ImageView) status.findViewById(R.id.user_face)).getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());

        // checkScore 80 is the threshold: the enrolled picture scores 100 and passes, and the
        // inverted face scores below 80 and fails.
        Intent same = capture(open(verify(80)), mine);
        assertEquals(1, same.getIntExtra("varifyed", 0));
        assertEquals(100, same.getIntExtra("score", 0));
        Intent other = capture(open(verify(80)), face(false));
        assertEquals(0, other.getIntExtra("varifyed", 1));
        assertTrue(other.getIntExtra("score", 100) < 80);
    }

    @Test
    public void onAnOlderAndroidTheStatusScreenStillAsksTheFaceServiceAndStopsLoading() throws Exception {
        // SDK_INT is set to 25 only for this test; finally puts it back to 35 even if the wait
        // fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            Robolectric.buildActivity(UserFaceRecognitionActivity.class).setup();
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void emptyFaceImageDataShowsNoPicture() {
        // Empty image data gives null, so the status screen has no bitmap to show.
        assertNull(UserFaceRecognitionActivity.base64ToBitmap(""));
    }

    @Test
    public void verifyingWithNoFaceEnrolledIsRefusedAndTheScreenStaysForAnotherTry() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceDetectorActivity activity = open(verify(80));
        // No face was enrolled on the server in this test, so the screen stays open and capture
        // returns null.
        assertEquals(null, capture(activity, face(true)));
        assertEquals("未录入人脸", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedCameraClosesTheCaptureWithNoResult() {
        FaceDetectorActivity activity = Robolectric.buildActivity(FaceDetectorActivity.class, verify(80)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        // Request code 100 with result -1, PackageManager.PERMISSION_DENIED, plays the user
        // refusing the camera.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void refusingTheExplanationClosesTheCapture() {
        FaceDetectorActivity activity = Robolectric.buildActivity(FaceDetectorActivity.class, verify(80)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBackKeyLeavesTheSettingsPromptForItsButtons() {
        FaceDetectorActivity activity = Robolectric.buildActivity(FaceDetectorActivity.class, verify(80)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt must stay up after back, leaving its buttons as the only way out.
        prompt.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewCaptureScreenExplainsOnItself() {
        // Takes a first screen through its whole lifecycle, as on recreation, before the second is
        // built.
        Robolectric.buildActivity(FaceDetectorActivity.class, verify(80)).setup().pause().stop().destroy(); // e.g. recreated
        FaceDetectorActivity second = Robolectric.buildActivity(FaceDetectorActivity.class, verify(80)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The explanation dialog must belong to the second screen's window, not to the destroyed
        // first one.
        assertSame(second, StandIn.screenOf(dialog));
    }
}
