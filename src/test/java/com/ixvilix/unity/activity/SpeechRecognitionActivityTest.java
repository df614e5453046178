/*
 * Tests SpeechRecognitionActivity by feeding Robolectric's AudioRecord a loud tone of a chosen
 * length while a touch holds the mic view. holdAndSpeak installs the audio source and grants
 * recording and storage. It presses iv_spech, waits until the source is drained, releases it, then
 * idles the main looper so the result is delivered. One second of audio must finish with RESULT_OK
 * and the text in audioString, and a tenth of a second must be refused. A recognition error passed
 * straight to the activity must leave it open with a retry status.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.ixvilix.unity.R;
import com.ixvilix.unity.utils.PermissionsUtils;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

/** Hold the mic, speak, and the recognized text comes back as audioString. */
@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionActivityTest {

    /** Holds iv_spech while the microphone hears a loud tone for the given bytes of 16 kHz audio. */
    private static SpeechRecognitionActivity holdAndSpeak(int bytes) throws InterruptedException {
        AtomicInteger left = new AtomicInteger(bytes);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read hands out at most what is left, so reads return 0 once the budget is
                // spent. Only the high byte of each 16-bit sample is written, alternating 0x20 and
                // 0xe0, which gives samples near +8192 and -8192 that flip on every sample.
                int n = Math.min(size, left.get());
                for (int i = 0; i < n; i += 2) {
                    data[offset + i + 1] = (byte) (i % 4 == 0 ? 0x20 : 0xe0);
                }
                left.addAndGet(-n);
                return n;
            }
        });
        // Resetting the static PermissionsUtils instance keeps permission state from an earlier
        // test from carrying in.
        ReflectionHelpers.setStaticField(PermissionsUtils.class, "permissionsUtils", null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SpeechRecognitionActivity activity = Robolectric.buildActivity(SpeechRecognitionActivity.class).setup().get();
        View mic = activity.findViewById(R.id.iv_spech);
        // The down event starts the recording; the arguments are downTime 0, eventTime 0, the
        // action, x 0, y 0 and metaState 0.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Waits up to 100 × 20 ms = 2 s for the recording thread to read the whole budget before
        // the mic is released.
        for (int i = 0; i < 100 && left.get() > 0; i++) {
            Thread.sleep(20);
        }
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs the main-thread work posted after the release, so the result and status are in
        // place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aSpokenSentenceComesBackAsAudioString() throws Exception {
        // 32000 bytes of 16-bit audio at 16 kHz is 32000 / 2 / 16000 = 1.0 s, the duration that
        // appears in the expected text.
        SpeechRecognitionActivity activity = holdAndSpeak(32000);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("[语音 1.0 秒]", shadowOf(activity).getResultIntent().getStringExtra("audioString"));
    }

    @Test
    public void aFailedRecognitionIsShownAndTheScreenStaysForAnotherTry() throws Exception {
        SpeechRecognitionActivity activity = Robolectric.buildActivity(SpeechRecognitionActivity.class).setup().get();
        // the recognizer's answer to a released mic: recording stopped, then the service failed
        activity.didStopRecord();
        activity.recognizeResult(null, null, new java.io.IOException("network unreachable"));
        // The screen stays open after a failure so the user can hold the mic again.
        assertFalse(activity.isFinishing());
        assertEquals("识别失败，请重试", ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void tooShortIsRefusedAndTheScreenStaysReady() throws Exception {
        // 3200 bytes is 3200 / 2 / 16000 = 0.1 s, which the activity refuses while staying ready.
        SpeechRecognitionActivity activity = holdAndSpeak(3200);
        assertFalse(activity.isFinishing());
        assertEquals("您说话时间太短了!!", ((TextView) activity.findViewById(R.id.status)).getText().toString());
    }
}
