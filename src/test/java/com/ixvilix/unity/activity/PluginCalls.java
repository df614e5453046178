/*
 * Lets tests call Cordova plugin actions on MainActivity or CordovaActivity and read the replies
 * as the page would. exec puts the web view's native-to-JS queue into bridge mode 0 and calls
 * PluginManager.exec with a fresh callback id. answer pops the queue's encoded text, splits it
 * into messages and buffers them in a static deque. Replies therefore come back in order, one per
 * call, even when several were popped at once. ok, error and call wrap answer with a check of the
 * status.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.json.JSONObject;

/**
 * Calls a plugin action the way cordova.js does (the web view's PluginManager.exec) and reads the
 * answer from the native-to-JS queue, in the form cordova.js unpacks: "S|F", keepCallback,
 * status, callback id, payload (JSON text, or "n" + number).
 */
public class PluginCalls {
    /**
     * Messages that have been unpacked but not yet returned; the deque is static, so answers
     * nobody takes stay queued for later calls.
     */
    private static final ArrayDeque<String[]> answers = new ArrayDeque<>();
    /**
     * The counter is shared by all services and is incremented before use, so exec on service A
     * and then on service B gives the callback ids A1 and then B2.
     */
    private static int callbackId;

    public static CordovaWebView webView(Activity activity) {
        // Any activity other than MainActivity is cast to CordovaActivity, so other activity types
        // throw ClassCastException.
        return activity instanceof MainActivity ? ((MainActivity) activity).appView : ((CordovaActivity) activity).appView;
    }

    public static void exec(Activity activity, String service, String action, String args) throws Exception {
        CordovaWebView view = webView(activity);
        queue(view).setBridgeMode(0); // NoOpBridgeMode: answers wait until JS pulls them
        view.getPluginManager().exec(service, action, service + ++callbackId, args);
    }

    /** The next answer: {"ok"/"error", payload}, waiting a few seconds for worker threads. */
    public static String[] answer(Activity activity) throws Exception {
        NativeToJsMessageQueue queue = queue(webView(activity));
        // Polls up to 100 times, each round waiting 50 ms of main-looper time and 50 ms of real
        // time, about 5 s in all, and stops as soon as a message is buffered.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            // popAndEncode(false) returns null when nothing is queued. Otherwise it returns the
            // messages joined, each written as its length, a space and the message text.
            String packed = queue.popAndEncode(false);
            for (int pos = 0; packed != null && pos < packed.length(); ) {
                int space = packed.indexOf(' ', pos);
                // Example: for the packed text "9 S01 x1 {}", space is 1 and end is 1 + 1 + 9 =
                // 11. The message is "S01 x1 {}", which splits into S01, x1 and the payload {}.
                int end = space + 1 + Integer.parseInt(packed.substring(pos, space));
                String[] message = packed.substring(space + 1, end).split(" ", 3);
                // Only the first token decides between ok and error. The callback id is dropped
                // and the third part is kept whole, so spaces inside the payload survive.
                answers.add(new String[]{message[0].startsWith("S") ? "ok" : "error", message[2]});
                pos = end;
            }
            if (answers.isEmpty()) {
                // Runs main-looper tasks due within 50 ms, for plugins that post their answer
                // there, then sleeps so worker threads can make progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        }
        assertFalse("no answer reached JS", answers.isEmpty());
        return answers.poll();
    }

    public static JSONObject ok(Activity activity) throws Exception {
        String[] answer = answer(activity);
        // On a wrong status the payload becomes the failure message. ok and error both parse the
        // payload as a JSON object, so a numeric "n" payload throws JSONException.
        assertTrue(answer[1], answer[0].equals("ok"));
        return new JSONObject(answer[1]);
    }

    public static JSONObject error(Activity activity) throws Exception {
        String[] answer = answer(activity);
        assertTrue(answer[1], answer[0].equals("error"));
        return new JSONObject(answer[1]);
    }

    /** exec, then the successful answer */
    public static JSONObject call(Activity activity, String service, String action, String args) throws Exception {
        exec(activity, service, action, args);
        return ok(activity);
    }

    private static NativeToJsMessageQueue queue(CordovaWebView view) throws Exception {
        // Reads CordovaWebViewImpl's private queue by reflection; field.get throws
        // IllegalArgumentException for a view of any other class.
        Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        return (NativeToJsMessageQueue) field.get(view);
    }
}
