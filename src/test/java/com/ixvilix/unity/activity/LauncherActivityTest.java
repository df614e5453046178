/*
 * Runs LauncherActivity through its countdown and checks where it routes: to LoginActivity with no
 * saved user, after reporting the device to the PortalServer, and to MainActivity with a saved
 * access token. It also checks the launch ads. MainActivity caches the served list under
 * LAUNCHER_AD, the launcher shows one ad per start in turn, and a tap acts by the ad's jump mode.
 * A cache with no ad in its time window is reset to the string "null".
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import com.ixvilix.unity.R;
import com.ixvilix.unity.StandIn;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.utils.JwtUtils;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher counts down, reports the device and routes to login or to the main screen, and shows its ad. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @After
    public void stopStandIn() {
        // Runs after every test, including those that start no server; stop then only points the
        // app at a port where requests fail.
        StandIn.stop();
    }

    private Intent launchAndWait() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // 3100 ms of looper time covers the countdown, so by then the launcher has finished and
        // started its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void withoutStoredUserTheLauncherEndsOnLogin() throws Exception {
        StandIn.start();
        Intent next = launchAndWait();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the device report reached the stand-in, with the device token it checks
        StandIn.await(() -> StandIn.portal().optJSONObject("devices").has(JwtUtils.getUniquePsuedoID()));
        // The report is stored under the same device id the await above waits for.
        JSONObject info = StandIn.portal().getJSONObject("devices").getJSONObject(JwtUtils.getUniquePsuedoID()).getJSONObject("info");
        assertEquals("com.evlenor.unity.pro", info.getString("appPackage"));
    }

    @Test
    public void withStoredTokenTheLauncherEndsOnMain() {
        UserInfo user = new UserInfo();
        // Only a token is saved and no server runs in this test, so the route comes from the
        // stored user alone.
        user.setAccessToken("token-1");
        UserHelper.getInstance().saveUserInfo(user);
        Intent next = launchAndWait();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(!main.isFinishing());
    }

    @Test
    public void theServedAdsAreShownInTurnAndATapActsByJumpMode() throws Exception {
        StandIn.start();
        StandIn.login("zhangsan", "Portal@123", "bip");
        // The main screen fetches the ad list and caches it; until then the cached value reads as
        // the string "null".
        Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.await(() -> !"null".equals(SharedPreferencesHelper.getInstance().getStringValue(LauncherActivity.LAUNCHER_AD)));

        ActivityController<LauncherActivity> first = Robolectric.buildActivity(LauncherActivity.class).setup();
        ImageView picture = first.get().findViewById(R.id.launcheriamge);
        // The picture loads asynchronously, so the tap waits until the ImageView has a drawable.
        StandIn.await(() -> picture.getDrawable() != null); // loaded from the stand-in
        StandIn.tap(picture); // jump mode 2: its page in the web container
        assertEquals("https://portal.example/h5-js/#/pages/news/index", StandIn.started(CordovaActivity.class).getStringExtra("url"));
        // The first launcher is destroyed before the list changes, so the second launch reads the
        // updated cache.
        first.pause().stop().destroy();

        // the main screen fetches the list again (here changed); the launcher keeps its place in the rotation
        StandIn.portal().getJSONArray("ads").getJSONObject(0).put("link", "https://portal.example/news/2");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the changed link to appear in the cached list before the second launch.
        StandIn.await(() -> SharedPreferencesHelper.getInstance().getStringValue(LauncherActivity.LAUNCHER_AD).contains("news/2"));
        // so the next launch shows the next ad; jump mode 4 goes on at once, carrying the link
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        StandIn.tap(second.findViewById(R.id.launcheriamge));
        Intent next = StandIn.started(MainActivity.class);
        assertEquals("https://portal.example/h5-js/#/pages/event/index", next.getStringExtra("sendUrl"));
        // Jump mode 4 starts MainActivity with sendUrl and finishes the launcher at once, without
        // waiting out the countdown.
        assertTrue(second.isFinishing());
    }

    @Test
    public void noCachedAdInItsWindowEndsTheRotation() {
        SharedPreferencesHelper.getInstance().setStringValue(LauncherActivity.LAUNCHER_AD,
                "[{\"isCurrent\":1,\"startTime\":0,\"endTime\":1,\"picture\":\"a.png\"},{\"startTime\":4102444800000,\"endTime\":4102444800001}]");
        launchAndWait();
        // With no current ad the launcher writes back "null", the same value an unset cache reads
        // as.
        assertEquals("null", SharedPreferencesHelper.getInstance().getStringValue(LauncherActivity.LAUNCHER_AD));
    }
}
