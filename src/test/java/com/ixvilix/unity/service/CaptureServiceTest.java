/*
 * Tests CaptureService screen recording under Robolectric, with shadows standing in for the
 * projection manager, the projection and, in one test, the recorder. consented() runs the consent
 * flow through a MainActivity and returns the service start intent the app issues after approval.
 * Each test builds the service from that intent, drives onStartCommand, startCommand and destroy,
 * and then checks the status, notification, recorder state, projection stops and the listener's
 * reports. Projection keeps static fields, so values carry over between tests; the tests therefore
 * compare the stop count against a snapshot taken first.
 */
package com.ixvilix.unity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;
import com.ixvilix.unity.activity.MainActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/** Screen capture consent (1273), recording to ernesto/<millis>.mp4, stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureServiceTest.Projections.class, CaptureServiceTest.Projection.class})
public class CaptureServiceTest {

    /** The system's projection service: an accepted consent yields a projection. */
    @Implements(MediaProjectionManager.class)
    public static class Projections {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            // Only an approved consent gives a projection; any other result code gives null, as a
            // refusal would.
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    /** A projection mirrors the screen into the surface it is given. */
    @Implements(MediaProjection.class)
    public static class Projection {
        /**
         * Static, so it holds the last surface passed by any test in this JVM.
         */
        static Surface mirroredInto;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            // Records the surface the service renders into, then returns an empty VirtualDisplay
            // instead of mirroring anything.
            mirroredInto = surface;
            return Shadow.newInstanceOf(VirtualDisplay.class);
        }

        /**
         * Counts stop() calls on all projections. It is never reset, so a test reads it before
         * acting and checks the difference.
         */
        static int stops;

        @Implementation
        protected void stop() {
            stops++;
        }
    }

    /** A recorder stopped before its first frame throws, as the platform's does. */
    @Implements(MediaRecorder.class)
    public static class EmptyRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Used only by the test that lists this class in its own @Config, so the other tests
            // keep the normal recorder shadow.
            throw new RuntimeException("stop failed");
        }
    }

    /** The start command of an accepted consent, as the main screen passes it on. */
    private static Intent consented(CaptureService.StatusChangeListener listener) {
        Application app = RuntimeEnvironment.getApplication();
        // The external storage is marked as mounted, so the recording path can be made on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // startVideoCapture shows the consent screen for result from this screen, so one must
        // exist before the call.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears earlier service starts, so the next started service is the one caused by this
        // consent.
        shadowOf(app).clearStartedServices();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(CaptureService.SUCCESS_CODE, CaptureService.startVideoCapture(listener));
        // Returns RESULT_OK with an empty Intent to the consent request. The projection shadow
        // only checks the result code.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void aRecordingIsNotRestartedWithoutItsConsentAndStoppingReleasesTheRecorder() {
        Intent start = consented((code, path) -> { });
        ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class, start).create();
        // START_NOT_STICKY means the system does not restart the service on its own after killing
        // it, since a restart would lack the consent data.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(start, 0, 1));
        // Read by reflection from the private field, to check its state after destroy.
        MediaRecorder recorder = ReflectionHelpers.getField(service.get(), "mMediaRecorder");
        service.destroy();
        // Destroying the service must release the recorder, which its shadow reports as
        // STATE_RELEASED.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, ((ShadowMediaRecorder) Shadow.extract(recorder)).getState());
    }

    @Test
    @Config(shadows = {Projections.class, Projection.class, EmptyRecorder.class})
    public void stoppedBeforeTheFirstFrameItStillEndsAndReleasesTheProjection() {
        List<Integer> codes = new ArrayList<>();
        Intent start = consented((code, path) -> codes.add(code));
        ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class, start).create().startCommand(0, 1);
        // A snapshot of the static counter taken before destroy, so only this test's stop is
        // counted.
        int stops = Projection.stops;
        service.destroy();
        assertEquals(CaptureWatcher.CAPTURE_STATUS_IDLE, CaptureService.getStatus());
        // The recorder's stop throws, yet the projection is still stopped exactly once.
        assertEquals(stops + 1, Projection.stops);
        // The last report the listener gets has code 0, the same code the successful recording
        // reports when it ends.
        assertEquals(Integer.valueOf(0), codes.get(codes.size() - 1));
    }

    @Test
    public void consentRecordsTheScreenToErnestoUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        List<String> reports = new ArrayList<>();
        CaptureService.StatusChangeListener listener = (code, path) -> reports.add(code + " " + path);

        // Without the write permission the call fails at once and shows no consent screen.
        assertEquals(CaptureService.ERROR_CODE_WRITE_PERMISSION_DENIED, CaptureService.startVideoCapture(listener));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(CaptureService.SUCCESS_CODE, CaptureService.startVideoCapture(listener));
        ShadowActivity.IntentForResult refused = shadowOf(screen).getNextStartedActivityForResult();
        // The consent screen is started with request code 1273.
        assertEquals(1273, refused.requestCode);
        shadowOf(screen).receiveResult(refused.intent, Activity.RESULT_CANCELED, null);
        // A refused consent starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        CaptureService.startVideoCapture(listener);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<CaptureService> service = Robolectric.buildService(CaptureService.class, start).create().startCommand(0, 1);
        // Starting in the foreground creates the notification channel "CHANNEL_DEFAULT_IMPORTANCE"
        // and uses notification id 231.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("CHANNEL_DEFAULT_IMPORTANCE"));
        assertEquals(231, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(CaptureWatcher.CAPTURE_STATUS_RECORDING, CaptureService.getStatus());
        // The projection got a surface, so the screen is being mirrored into the recorder.
        assertNotNull(Projection.mirroredInto);

        CaptureService.stopVideoCapture();
        // stopVideoCapture asks the system to stop the service; the test then destroys it itself,
        // since the controller does not do that.
        assertEquals(CaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(CaptureWatcher.CAPTURE_STATUS_IDLE, CaptureService.getStatus());
        String path = reports.get(reports.size() - 1);
        // The last report is "0 " followed by the path, under ernesto/ in external storage, with a
        // 13-digit millisecond timestamp as the file name.
        assertTrue(path, path.matches("0 " + Environment.getExternalStorageDirectory() + "/ernesto/\\d{13}\\.mp4"));
        // Cutting off the first two characters, "0 ", leaves the file path; its folder must exist.
        assertTrue(new File(path.substring(2)).getParentFile().isDirectory());
    }
}
