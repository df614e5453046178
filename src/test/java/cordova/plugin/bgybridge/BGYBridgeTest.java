/*
 * Drives the BGYBridge Cordova plugin through PluginCalls on real activities. call returns the
 * plugin's JSON answer directly, while exec followed by ok or error reads the answer after the
 * fact. open builds a CordovaActivity on a local URL, and signIn stores a type-1 user with fixed
 * tokens in UserHelper. Session tests point portal.server at an in-process HttpServer and restore
 * it in a finally block. Navigation tests read the intents Robolectric records. Cache tests
 * inspect the in-memory web map and SharedPreferences. Device tests feed activity results,
 * permission results and shadowed GPS fixes back into the page.
 */
package cordova.plugin.bgybridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.ellelix.watermarkcamera.view.camera.CameraActivity;
import com.ixvilix.unity.R;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.activity.CordovaActivity;
import com.ixvilix.unity.activity.LoginActivity;
import com.ixvilix.unity.activity.MainActivity;
import com.ixvilix.unity.activity.PluginCalls;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.sun.net.httpserver.HttpServer;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import io.dcloud.feature.sdk.UniMPHostActivity;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.apache.cordova.PluginManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The bridge plugin's session, navigation, cache and device actions, through PluginManager.exec. */
@RunWith(RobolectricTestRunner.class)
public class BGYBridgeTest {

    private static CordovaActivity open() {
        // The "url" extra is the page's start address; the same address is checked later as a site
        // the bridge must serve.
        return Robolectric.buildActivity(CordovaActivity.class, new Intent().putExtra("url", "http://127.0.0.1/index.html")).setup().get();
    }

    private static JSONObject call(Activity page, String action, String args) throws Exception {
        // Every call targets the service name "BGYBridge"; args is the JSON array text the plugin
        // parses.
        return PluginCalls.call(page, "BGYBridge", action, args);
    }

    private static void signIn() {
        UserInfo user = new UserInfo();
        user.setAccessToken("a-1");
        user.setRefreshToken("r-1");
        // Type 1 is answered as "supplier" by getUserLoginInfo and in mini-program data, as
        // asserted below.
        user.setUserType(1);
        UserHelper.getInstance().saveUserInfo(user);
    }

    @Test
    public void sessionActionsAnswerTheUserRefreshTheTokenAndGoToLogin() throws Exception {
        signIn();
        CordovaActivity page = open();
        JSONObject info = call(page, "getUserLoginInfo", "[]").getJSONObject("data");
        assertEquals("a-1", info.getString("accessToken"));
        assertEquals("supplier", info.getString("userType"));

        // the session service: new tokens derived from the refresh token it is sent
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/basic/iam/v1/session/refreshToken", exchange -> {
            // The regex replaces the whole body with the captured refreshToken value, or leaves
            // the body unchanged if it does not match. For example, {"refreshToken":"r-1"} becomes
            // "r-1", so the reply is accessToken "access-r-1" and refreshToken "r-1-next".
            String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll(".*\"refreshToken\":\"([^\"]*)\".*", "$1");
            byte[] reply = ("{\"accessToken\":\"access-" + sent + "\",\"refreshToken\":\"" + sent + "-next\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String portal = System.getProperty("portal.server");
        // The test relies on the plugin reading portal.server at call time. The old value is
        // restored in finally, even when an assertion fails, so later tests see the original
        // server.
        System.setProperty("portal.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            JSONObject refreshed = call(page, "refreshToken", "[]");
            assertEquals("access-r-1", refreshed.getJSONObject("data").getString("accessToken"));
            // A refresh also persists the new refresh token into the stored user, not just the
            // answer.
            assertEquals("r-1-next", UserHelper.getInstance().getUserInfo().getRefreshToken());
        } finally {
            System.setProperty("portal.server", portal);
            server.stop(0);
        }

        // gotoLogin clears the stored user, starts LoginActivity with noShow set to 1, and
        // finishes the calling page.
        assertEquals(200, call(page, "gotoLogin", "[]").getInt("code"));
        assertNull(UserHelper.getInstance().getUserInfo());
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("noShow", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void refreshTokenAnswersAFailedRefreshAndASignedOutPage() throws Exception {
        signIn();
        CordovaActivity page = open();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 503 with no body, since length -1 means none.
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        String portal = System.getProperty("portal.server");
        System.setProperty("portal.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            PluginCalls.exec(page, "BGYBridge", "refreshToken", "[]");
            // The HTTP status of the failed refresh becomes the error code the page receives.
            assertEquals(503, PluginCalls.error(page).getInt("code"));
        } finally {
            System.setProperty("portal.server", portal);
            server.stop(0);
        }
        // Once signed out, the same action fails with 401, after the stub has been stopped and the
        // property restored.
        UserHelper.getInstance().logout();
        PluginCalls.exec(page, "BGYBridge", "refreshToken", "[]");
        assertEquals(401, PluginCalls.error(page).getInt("code"));
    }

    @Test
    public void onlyTheAppsOwnPagesAndConfigListedSitesGetNavigationAndTheBridge() throws Exception {
        CordovaActivity page = open();
        call(page, "getUserLoginInfo", "[]"); // the bridge plugin is loaded
        // The plugin manager that loaded the bridge is the one asked about URLs below.
        PluginManager plugins = PluginCalls.webView(page).getPluginManager();
        // A file URI under the app's own files directory, built the same way the app would address
        // a downloaded page.
        String own = Uri.fromFile(new File(page.getFilesDir(), "chcp/__CDV__homePage/1.0/www/index.html")).toString();
        // The three allowed kinds of URL: a bundled asset page, a page under the app's files, and
        // the start site from the intent.
        for (String url : new String[]{"file:///android_asset/www/apps.html", own, "http://127.0.0.1/index.html"}) {
            assertTrue(url, plugins.shouldAllowNavigation(url));
            assertTrue(url, plugins.shouldAllowBridgeAccess(url));
        }
        // a link to another app's scheme, a data page: neither loads in the web view nor reaches the bridge
        for (String url : new String[]{"weixin://dl/scan", "data:text/html,<p>hi</p>"}) {
            assertFalse(url, plugins.shouldAllowNavigation(url));
            assertFalse(url, plugins.shouldAllowBridgeAccess(url));
        }
    }

    @Test
    public void navigationActionsOpenScreensAndDriveTheMainTabs() throws Exception {
        signIn();
        CordovaActivity page = open();
        Thread.sleep(510); // ClickUtils lets one tap through per 500 ms
        PluginCalls.exec(page, "BGYBridge", "openWebView", "[{\"url\":\"http://127.0.0.1/n.html\",\"appTitle\":\"N\",\"param\":\"k=v\"}]");
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(CordovaActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/n.html?k=v", web.getStringExtra("url"));
        assertEquals("N", web.getStringExtra("appTitle"));

        // A second wait past the tap window, or openUniMP would count as a second tap too soon.
        Thread.sleep(510);
        PluginCalls.exec(page, "BGYBridge", "openUniMP", "[{\"appid\":\"__UNI__1ED8471\",\"path\":\"pages/a\"}]");
        Intent uni = shadowOf(page).getNextStartedActivity();
        assertEquals(UniMPHostActivity.class.getName(), uni.getComponent().getClassName());
        assertEquals("__UNI__1ED8471", uni.getStringExtra(UniMPHostActivity.EXTRA_APPID));
        // No package is released for this app id, yet it opens, and its data carries the signed-in
        // user's type.
        assertEquals("supplier", new JSONObject(uni.getStringExtra(UniMPHostActivity.EXTRA_DATA)).getString("userType"));

        PluginCalls.exec(page, "BGYBridge", "openAppSetting", "[]");
        // openAppSetting starts the Wi-Fi settings screen by action rather than by component.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        assertEquals(200, call(page, "closeWebView", "[]").getInt("code"));
        assertTrue(page.isFinishing());

        // Tab control needs MainActivity; a CordovaActivity has no main tabs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PluginCalls.exec(main, "BGYBridge", "reloadPage", "[{\"pageIndex\":1}]");
        // After reloadPage with pageIndex 1, getCurrent reports tab 1. controlMenu with 0 then
        // hides the bottom navigation.
        assertEquals(1, call(main, "getCurrent", "[]").getInt("Current"));
        assertEquals(200, call(main, "controlMenu", "[0]").getInt("code"));
        assertEquals(View.GONE, main.findViewById(R.id.main_nav).getVisibility());
    }

    @Test
    public void cacheActionsKeepLevel0InMemoryAndOtherLevelsInPreferences() throws Exception {
        CordovaActivity page = open();
        // Arguments are channel, level, key and value. Level 0 lands in UnityApplication's
        // in-memory web map under the channel.
        call(page, "addCacheKeyValue", "[\"tasks\",0,\"k\",\"v0\"]");
        assertEquals("v0", UnityApplication.getWebMap().get("tasks").get("k"));
        assertEquals("v0", call(page, "fetchCacheKeyValue", "[\"tasks\",0,\"k\"]").getString("data"));
        call(page, "deleteCacheKeyValue", "[\"tasks\",0,\"k\"]");
        // A deleted key in an existing channel gives an answer without "data", not an error.
        assertFalse(call(page, "fetchCacheKeyValue", "[\"tasks\",0,\"k\"]").has("data"));
        call(page, "deleteCacheKeyChannel", "[\"tasks\",0]");
        PluginCalls.exec(page, "BGYBridge", "fetchCacheKeyValue", "[\"tasks\",0,\"k\"]");
        // Once the channel itself is gone, the same fetch fails with code 7004 instead.
        assertEquals(7004, PluginCalls.error(page).getInt("code"));

        call(page, "addCacheKeyValue", "[\"tasks\",1,\"k\",\"v1\"]");
        // Level 1 is written to a SharedPreferences file named after the channel.
        SharedPreferences store = page.getSharedPreferences("tasks", Context.MODE_PRIVATE);
        assertEquals("v1", store.getString("k", null));
        assertEquals("v1", call(page, "fetchCacheKeyValue", "[\"tasks\",1,\"k\"]").getString("data"));
        call(page, "deleteCacheKeyChannel", "[\"tasks\",1]");
        // Deleting a level-1 channel empties that preferences file.
        assertTrue(store.getAll().isEmpty());
    }

    @Test
    public void deviceActionsScanLocateTakePhotosAndStyleTheScreen() throws Exception {
        CordovaActivity page = open();
        // Camera and storage are granted up front so the scan and camera start without a prompt.
        // Location is deliberately left ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PluginCalls.exec(page, "BGYBridge", "scanQRCode", "[]");
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1024, scan.requestCode);
        // The scan result is delivered with result_type 1, and its string becomes the answer's
        // data.
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", "QR-42"));
        assertEquals("QR-42", PluginCalls.ok(page).getString("data"));

        // no location permission yet: the permission result reaches PermissionsUtils, then the platform fix comes back
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(113.9);
        fix.setTime(System.currentTimeMillis());
        // The test relies on the plugin taking the last known GPS fix from the shadowed
        // LocationManager.
        shadowOf(page.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PluginCalls.exec(page, "BGYBridge", "getLocation", "[]");
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // A value of 0 is PackageManager.PERMISSION_GRANTED for all three permissions, so the
        // pending getLocation can continue.
        page.onRequestPermissionsResult(100, location, new int[]{0, 0, 0});
        JSONObject place = PluginCalls.ok(page).getJSONObject("data");
        assertEquals(22.5, place.getDouble("latitude"), 1e-9);
        assertEquals(113.9, place.getDouble("longitude"), 1e-9);
        // each later call answers once, with the fix of its time; one whose fix fails answers its error code and stops
        fix.setLatitude(23.5);
        shadowOf(page.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PluginCalls.exec(page, "BGYBridge", "getLocation", "[]");
        assertEquals(23.5, PluginCalls.ok(page).getJSONObject("data").getDouble("latitude"), 1e-9);
        // With no fix available, the call fails with a nonzero code. The next call, with a fix at
        // 24.5, still succeeds.
        shadowOf(page.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        PluginCalls.exec(page, "BGYBridge", "getLocation", "[]");
        assertTrue(PluginCalls.error(page).getInt("code") != 0);
        fix.setLatitude(24.5);
        shadowOf(page.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PluginCalls.exec(page, "BGYBridge", "getLocation", "[]");
        assertEquals(24.5, PluginCalls.ok(page).getJSONObject("data").getDouble("latitude"), 1e-9);

        PluginCalls.exec(page, "BGYBridge", "openWatermarkCamera", "[{\"quality\":60}]");
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The quality argument passes through unchanged as an int extra.
        assertEquals(60, camera.intent.getIntExtra("quality", 0));
        File photo = File.createTempFile("IMG_", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("imagePath", photo.getPath()));
        // The answer is the file's bytes in Base64 without line breaks: bytes 1, 2, 3, 4 give
        // "AQIDBA==".
        assertEquals(Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.NO_WRAP),
                PluginCalls.ok(page).getJSONObject("data").getString("imageData"));

        assertTrue(call(page, "getStatusManager", "[]").getJSONObject("data").getInt("statusBarHeight") > 0);
        PluginCalls.exec(page, "BGYBridge", "controlStatusBar", "[\"#3366FF\"]");
        // The hex string is parsed and applied as the window's status bar color.
        assertEquals(Color.parseColor("#3366FF"), page.getWindow().getStatusBarColor());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The overlay is added as the last child of the content view. Its margins equal topSpace
        // and bottomSpace exactly, 5 and 6, with no unit conversion.
        PluginCalls.exec(main, "BGYBridge", "showWaterMarks", "[{\"isShow\":1,\"topSpace\":5,\"bottomSpace\":6}]");
        ViewGroup content = main.findViewById(android.R.id.content);
        FrameLayout.LayoutParams overlay = (FrameLayout.LayoutParams) content.getChildAt(content.getChildCount() - 1).getLayoutParams();
        assertEquals(5, overlay.topMargin);
        assertEquals(6, overlay.bottomMargin);
    }
}
