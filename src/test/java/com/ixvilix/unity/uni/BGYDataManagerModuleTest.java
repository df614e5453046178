/*
 * Calls each JS method of BGYUniCommonNativeModule through host.callModuleMethod on a mini-program
 * screen that UniHelperTest.open creates. The module's JS callback adds each result to answers,
 * and answer() requires exactly one pending result and removes it. Methods that need another
 * screen start it for result on the host. reply() checks which screen was started and with which
 * request code, then returns RESULT_OK with a given Intent. setUp clears the saved user, so
 * methods that need the user first ask UserInfoActivity for it. Some tests send "portal.server" to
 * a local HttpServer, and the test that changes it also sets it back.
 */
package com.ixvilix.unity.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellelix.watermarkcamera.view.camera.CameraActivity;
import com.example.mlog.entry.BgyLog;
import com.example.mlog.repository.BgyLogRepository;
import com.ixvilix.unity.R;
import com.ixvilix.unity.StandIn;
import com.ixvilix.unity.activity.CordovaActivity;
import com.ixvilix.unity.activity.FaceDetectorActivity;
import com.ixvilix.unity.activity.SpeechRecognitionActivity;
import com.ixvilix.unity.activity.UserFaceRecognitionActivity;
import com.ixvilix.unity.activity.UserInfoActivity;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.uni.ipc.MessengerService;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.UniHelperTest;
import com.sun.net.httpserver.HttpServer;
import io.dcloud.feature.sdk.UniMPHostActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each method called by its JS name on the native module that the mini-program
 * screen created from the registry, in a mini-program opened through UniHelper.openUniApp.
 * The screens a method opens answer as activity results delivered to that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BGYDataManagerModuleTest {
    /**
     * Any JS callback result, kept in the order it arrives; a test removes each result with
     * answer().
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<>();
    private UniMPHostActivity host;

    @Before
    public void setUp() throws Exception {
        // Starting without a saved user forces the module to fetch the user through
        // UserInfoActivity first.
        UserHelper.getInstance().saveUserInfo(null);
        host = UniHelperTest.open("__UNI__MOD0001");
    }

    private Object call(String method, String options) throws Exception {
        // Returns the method's direct return value; results that come later go through the
        // callback into answers.
        return host.callModuleMethod("BGYUniCommonNativeModule", method, options, answers::add);
    }

    private JSONObject answer() {
        // Exactly one result: a missing result or an extra one both fail the test.
        assertEquals(1, answers.size());
        return (JSONObject) answers.remove(0);
    }

    /** The screen the module opened, and what it hands back to the mini-program's screen. */
    private Intent reply(Class<?> screen, int requestCode, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // The result goes to the host screen, as it would from a screen the mini-program started
        // for result.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, result);
        return started.intent;
    }

    /**
     * Builds a user whose tokens are "at-" or "rt-" plus the account, serialized by ParseHelper
     * under the "result" extra the module reads.
     */
    private static Intent user(String account, int type) {
        UserInfo user = new UserInfo();
        user.setUserAccount(account);
        user.setAccessToken("at-" + account);
        user.setRefreshToken("rt-" + account);
        user.setUserType(type);
        return new Intent().putExtra("result", ParseHelper.parseUserInfo(user));
    }

    /**
     * Up to 100 rounds of 50 ms on the main looper plus 50 ms of sleep, about 5 s, for work done
     * on other threads.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void getUserInfoAsksTheMainProcessWhenThisStoreIsEmpty() throws Exception {
        call("getUserInfo", "{}");
        // With no stored user the module asks UserInfoActivity with request 1036 and actionType 0.
        Intent asked = reply(UserInfoActivity.class, 1036, user("li4", 1));
        assertEquals(0, asked.getIntExtra("actionType", -1));
        JSONObject data = answer().getJSONObject("data");
        assertEquals("li4", data.getString("userAccount"));
        assertEquals("at-li4", data.getString("accessToken"));
        // User type 1 is answered as "supplier".
        assertEquals("supplier", data.getString("userType"));

        call("getUserInfo", "{}"); // now kept in this process: answered at once
        assertEquals("rt-li4", answer().getJSONObject("data").getString("refreshToken"));
    }

    @Test
    public void refreshTokenGetsTheUserThenANewTokenAndHandsTheUserBack() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers any refreshToken request with "new-" plus the refresh token it received, so the
        // test can tell which token was sent.
        server.createContext("/basic/iam/v1/session/refreshToken", exchange -> {
            String refresh = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8)).getString("refreshToken");
            byte[] body = new JSONObject().fluentPut("accessToken", "new-" + refresh)
                    .fluentPut("accessTokenExp", 7200).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String before = System.getProperty("portal.server");
        System.setProperty("portal.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            call("refreshToken", "{}");
            // The module first gets the user, request 1032, whose refresh token is "rt-wang5". Its
            // HTTP refresh then returns "new-rt-wang5".
            reply(UserInfoActivity.class, 1032, user("wang5", 0));
            // The refresh runs on another thread, so the test waits for both the JS result and the
            // next started screen.
            waitFor(() -> answers.size() == 1 && shadowOf(host).peekNextStartedActivityForResult() != null);
            JSONObject data = answer().getJSONObject("data");
            assertEquals("new-rt-wang5", data.getString("accessToken"));
            assertEquals(7200, data.getLongValue("accessTokenExp"));
            ShadowActivity.IntentForResult back = shadowOf(host).getNextStartedActivityForResult();
            // The user with the new token is then passed back with request 1033 and actionType 1.
            assertEquals(1033, back.requestCode);
            assertEquals(1, back.intent.getIntExtra("actionType", -1));
            assertEquals("new-rt-wang5", ParseHelper.parseUserInfo(back.intent.getStringExtra("userInfo")).getAccessToken());
        } finally {
            System.setProperty("portal.server", before);
            server.stop(0);
        }
    }

    @Test
    public void openWebViewAndShowWatermarks() throws Exception {
        // openWebView returns its result directly instead of through the callback.
        JSONObject result = (JSONObject) call("openWebView", "{\"url\":\"http://127.0.0.1:9/a.html\",\"appTitle\":\"T\",\"param\":\"p\"}");
        assertEquals("success", result.getString("msg"));
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(CordovaActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/a.html", web.getStringExtra("url"));
        assertEquals("T", web.getStringExtra("appTitle"));

        call("showWatermarks", "{\"isShow\":1,\"topSpace\":12,\"content\":\"内部资料\"}");
        ViewGroup content = host.findViewById(android.R.id.content);
        // The watermark is the last child added to the content view, with the given top margin and
        // a drawn background.
        FrameLayout mark = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(12, ((FrameLayout.LayoutParams) mark.getLayoutParams()).topMargin);
        assertNotNull(mark.getBackground());
    }

    @Test
    public void checkUniPermissionsPassesWhenGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the camera permission granted, type 1 passes without showing any dialog.
        call("checkUniPermissions", "{\"type\":1}");
        JSONObject result = answer();
        assertEquals(200, result.getIntValue("code"));
        assertEquals("success", result.getString("msg"));
    }

    @Test
    public void checkUniPermissionsRefused() throws Exception {
        call("checkUniPermissions", "{\"type\":1}");
        // Without the permission an explanation dialog appears, and refusing it gives "error".
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        assertEquals("error", answer().getString("msg"));
    }

    @Test
    public void checkUniPermissionsOnANewScreenExplainsOnIt() throws Exception {
        call("checkUniPermissions", "{\"type\":1}");
        // The first call's dialog stays with the finished screen.
        host.finish(); // the mini-program is opened again
        host = UniHelperTest.open("__UNI__MOD0001");
        call("checkUniPermissions", "{\"type\":1}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The second call must show its dialog on the new host, not on the finished one.
        assertSame(host, StandIn.screenOf(dialog));
        dialog.findViewById(R.id.refuse).performClick();
        // answer() requires a single result, so after the refusal only one result exists for the
        // two calls.
        assertEquals("error", answer().getString("msg"));
    }

    @Test
    public void openUniMPAsksTheMainProcessToOpenIt() throws Exception {
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        // Binding to MessengerService gets this service's binder, so the request reaches it inside
        // the test process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MessengerService.class), service.onBind(null));
        UniHelperTest.release("__UNI__OTHER01");
        call("openUniMP", "{\"appid\":\"__UNI__OTHER01\",\"path\":\"pages/b\",\"extraData\":{\"n\":7}}");
        // Runs the messages queued between the module and the service, so the other mini-program's
        // screen is started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("__UNI__OTHER01", opened.getStringExtra(UniMPHostActivity.EXTRA_APPID));
        assertEquals("pages/b", opened.getStringExtra(UniMPHostActivity.EXTRA_PATH));
        // extraData reaches the opened screen as a JSON string, and n keeps the value 7.
        assertEquals(7, JSON.parseObject(opened.getStringExtra(UniMPHostActivity.EXTRA_DATA)).getIntValue("n"));
    }

    @Test
    public void logAddsARowToTheLogStore() throws Exception {
        // A unique message, so the lookup cannot match a row left by another run.
        String msg = "uni-log-" + System.nanoTime();
        call("log", "{\"level\":2,\"userAccount\":\"u9\",\"msg\":\"" + msg + "\",\"dplm\":\"d1\",\"tag\":\"page\"}");
        BgyLogRepository repository = new BgyLogRepository(app);
        FutureTask<List<BgyLog>> read = new FutureTask<>(() -> repository.qureyBgyLogbyStatus(0));
        AsyncTask.SERIAL_EXECUTOR.execute(read); // after the queued write; Room refuses the main thread
        // Searches the rows with status 0 for this message. userAccount is stored as the user id
        // and tag as the model id.
        BgyLog row = read.get().stream().filter(r -> msg.equals(r.getLog())).findFirst().get();
        assertEquals(2, row.getLogLevel());
        assertEquals("u9", row.getUserId());
        assertEquals("page", row.getModelId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openWatermarkCameraSendsThePhotoAsBase64() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File photo = new File(app.getCacheDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 80×60 JPEG is written, twice the requested 40×30.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        call("openWatermarkCamera", "{\"targetWidth\":40,\"targetHeight\":30,\"encodingType\":1}");
        reply(CameraActivity.class, 2005, new Intent().putExtra("imagePath", photo.getPath()));
        // The photo comes back as Base64 in data.imageData.
        byte[] image = Base64.decode(answer().getJSONObject("data").getString("imageData"), Base64.DEFAULT);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the header is decoded, which is enough to read the format and the size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, size);
        // The format is PNG although the source was a JPEG, and the size is the requested 40×30.
        assertEquals("image/png", size.outMimeType);
        assertEquals(40, size.outWidth);
        assertEquals(30, size.outHeight);
    }

    @Test
    public void getLocationAsksForPermissionThenGivesTheLastKnownFix() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(113.9);
        fix.setTime(System.currentTimeMillis());
        // Gives the location manager a last known fix at 22.5, 113.9.
        shadowOf(locations).simulateLocation(fix);
        call("getLocation", "{}");
        // Agreeing to the explanation dialog is what leads to the system permission request.
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A zeroed array means PERMISSION_GRANTED for every permission, since that constant is 0.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject result = answer();
        assertEquals(200, result.getIntValue("code"));
        // data is a JSON string, not an object, so it is parsed separately.
        JSONObject data = JSON.parseObject(result.getString("data"));
        assertEquals("22.5", data.getString("latitude"));
        assertEquals("113.9", data.getString("longitude"));
    }

    @Test
    public void getLocationWithPositioningOffAnswersItsErrorOnceAndStops() throws Exception {
        // Positioning is turned off, while the permissions are granted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        call("getLocation", "{}");
        // After 5 s of main-looper time a result that is not a success has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(200, answer().getIntValue("code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Another 5 s brings no further result, so the location request gave up after its one
        // error.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void getLocationRefusedInItsExplanationAnswersTheRefusal() throws Exception {
        call("getLocation", "{}");
        ShadowDialog.getLatestDialog().findViewById(R.id.refuse).performClick();
        // Refusing the explanation answers with code 3000.
        assertEquals(3000, answer().getIntValue("code"));
    }

    @Test
    public void startSpeechRecognizeAnswersWithTheRecognizedText() throws Exception {
        call("startSpeechRecognize", "{}");
        // SpeechRecognitionActivity is started with request 4562, and its audioString becomes the
        // best result.
        reply(SpeechRecognitionActivity.class, 4562, new Intent().putExtra("audioString", "打卡"));
        JSONObject data = answer().getJSONObject("data");
        assertEquals("打卡", data.getString("bestResult"));
        assertEquals(1, data.getIntValue("isFinal"));
    }

    @Test
    public void faceAuthOfBothTypesAnswersWithTheScreensResult() throws Exception {
        // liveness check (faceType 1): the user comes from the main process first
        call("faceAuth", "{\"faceType\":1,\"userId\":\"zhao6\",\"score\":80}");
        // For faceType 1 the user is fetched first with request 1034, and then
        // FaceDetectorActivity is started with request 1046.
        reply(UserInfoActivity.class, 1034, user("zhao6", 0));
        Intent face = reply(FaceDetectorActivity.class, 1046,
                new Intent().putExtra("userId", "zhao6").putExtra("varifyed", 1).putExtra("score", 91));
        // The score from the call, 80, goes to the face screen as checkScore, together with isAuth
        // set and close set to 1.
        assertEquals(80, face.getIntExtra("checkScore", -1));
        assertTrue(face.getBooleanExtra("isAuth", false));
        assertEquals(1, face.getIntExtra("close", -1));
        JSONObject data = answer().getJSONObject("data");
        assertEquals("zhao6", data.getString("userId"));
        assertEquals(1, data.getIntValue("faceType"));
        // The score comes from the face screen's result, 91, not from the call.
        assertEquals(91, data.getIntValue("score"));

        // face comparison (faceType 0): the user is now kept in this process
        call("faceAuth", "{\"faceType\":0,\"userId\":\"zhao6\"}");
        // For faceType 0 the user is already stored, so UserFaceRecognitionActivity is started
        // directly with request 1045.
        reply(UserFaceRecognitionActivity.class, 1045,
                new Intent().putExtra("userId", "zhao6").putExtra("varifyed", 0).putExtra("score", 40));
        data = answer().getJSONObject("data");
        assertEquals(0, data.getIntValue("faceType"));
        // The varifyed value of 0 is passed back unchanged.
        assertEquals(0, data.getIntValue("varifyed"));
    }

    @Test
    public void faceAuthRefusesAnEmptyOrAnotherUser() throws Exception {
        UserInfo me = new UserInfo();
        me.setUserAccount("zhao6");
        UserHelper.getInstance().saveUserInfo(me);
        call("faceAuth", "{\"faceType\":0,\"userId\":\"\"}");
        // An empty userId answers code 300 without starting any screen.
        assertEquals(300, answer().getIntValue("code"));
        call("faceAuth", "{\"faceType\":0,\"userId\":\"qian7\"}");
        // A userId that differs from the saved account answers code 401.
        assertEquals(401, answer().getIntValue("code"));
    }
}
