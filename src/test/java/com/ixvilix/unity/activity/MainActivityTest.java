/*
 * Drives MainActivity in Robolectric against the StandIn portal: each test starts StandIn and
 * signs zhangsan in before it runs, and stops StandIn afterwards. The tests reach the user centre
 * by tapping tab3 and find list rows through their RecyclerView view holders. They read the page
 * the web view loaded back from the app's assets. Flows that cross screens follow one pattern:
 * StandIn.started hands back the intent the activity under test issued, and the test either builds
 * that activity itself or feeds a result back with receiveResult.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.ixvilix.unity.R;
import com.ixvilix.unity.StandIn;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.utils.JwtUtils;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import io.dcloud.feature.sdk.UniMPHostActivity;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import portal.PortalServer;

/** The main screen, its user centre, the personal centre and the suggestions, signed in at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() throws Exception {
        // start comes before login, so every test begins signed in as zhangsan on a freshly
        // started StandIn.
        StandIn.start();
        StandIn.login("zhangsan", "Portal@123", "bip");
    }

    @After
    public void stopStandIn() {
        // JUnit runs this after a failing test too, so the next test's start always follows a
        // stop.
        StandIn.stop();
    }

    /**
     * setup takes the activity through create, start and resume before tab3 is tapped, so the
     * user-centre views are laid out when the caller looks them up.
     */
    private MainActivity userCentre() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.tap(main.findViewById(R.id.tab3));
        return main;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so asking
     * for a row before the list's data is bound throws NullPointerException.
     */
    private static View row(View list, int position) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** the page that the main screen's web view loaded last, read from the app's assets */
    private static String page(MainActivity main) throws Exception {
        WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.main_connect)).getChildAt(0);
        try (InputStream in = main.getAssets().open(shadowOf(web).getLastLoadedUrl().substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void tabsLoadTheirPagesTheUserCentreShowsTheUserAndASentLinkOpens() throws Exception {
        String link = "https://portal.example/h5-js/#/pages/event/index";
        // With isSend true and a sendUrl, MainActivity starts CordovaActivity with that link as
        // its url extra, while the first tab still loads its own page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isSend", true).putExtra("sendUrl", link)).setup().get();
        assertEquals(link, StandIn.started(CordovaActivity.class).getStringExtra("url"));
        assertTrue(page(main).contains("<title>首页</title>"));
        StandIn.tap(main.findViewById(R.id.tab3));
        // getCurrentFragmet counts from 0, so tab3 is index 2 and tab1 is index 0.
        assertEquals(2, main.getCurrentFragmet());
        assertEquals("张三", ((TextView) main.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals("zhangsan", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        StandIn.tap(main.findViewById(R.id.tab1));
        assertEquals(0, main.getCurrentFragmet());
        // After going back to tab1 the user-centre views are still found but not shown, so the
        // test checks isShown rather than a null lookup.
        assertTrue(!main.findViewById(R.id.user_nickname).isShown());
        StandIn.tap(main.findViewById(R.id.tab2));
        assertTrue(page(main).contains("<title>应用</title>"));
    }

    @Test
    public void userCentreClearsTheCacheShowsTheVersionAndOpensThePolicy() throws Exception {
        MainActivity main = userCentre();
        // Row 1 of menu2_list shows the version name in its right_title.
        assertEquals("1.0.0", ((TextView) row(main.findViewById(R.id.menu2_list), 1).findViewById(R.id.right_title)).getText().toString());
        // An account is stored first so the clear has something to remove; afterwards the helper
        // reads it back as the text "null".
        SharedPreferencesHelper.getInstance().setStringValue("USER_ACCOUT", "zhangsan");
        // Row 2 of menu1_list asks for confirmation in a dialog, and the clear finishes
        // asynchronously, so the test waits for the toast instead of checking at once.
        StandIn.tap(row(main.findViewById(R.id.menu1_list), 2));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        StandIn.await(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("null", SharedPreferencesHelper.getInstance().getStringValue("USER_ACCOUT"));

        StandIn.tap(row(main.findViewById(R.id.menu2_list), 0));
        // Passing 0 as the default lets the check tell the expected 1 apart from a missing
        // POLICY_SHOW_TYPE extra. Opening the policy also stores version 3 under
        // POLICY_VERSION_KEY.
        assertEquals(1, StandIn.started(PrivacyPolicyActivity.class).getIntExtra(PrivacyPolicyActivity.POLICY_SHOW_TYPE, 0));
        assertEquals("3", SharedPreferencesHelper.getInstance().getStringValue("POLICY_VERSION_KEY"));
    }

    @Test
    public void theSessionBindsTheDeviceAndReportsThePolicyAndLoggingOutUnbindsAndEndsOnLogin() throws Exception {
        // Version 3 is marked as agreed before the session starts, and the await below expects the
        // portal's policyReads to record that version for zhangsan.
        SharedPreferencesHelper.getInstance().setStringValue(LoginActivity.POLICY_VERSION_AGREE, "3");
        MainActivity main = userCentre();
        // The test keeps this reference to the portal's devices object and expects later changes
        // to show through it, both in the await and in the final check that the user field is
        // gone. The key is the id JwtUtils derives for this device.
        JSONObject devices = StandIn.portal().getJSONObject("devices");
        String device = JwtUtils.getUniquePsuedoID();
        StandIn.await(() -> devices.has(device) && devices.optJSONObject(device).has("user")
                && "3".equals(StandIn.portal().optJSONObject("policyReads").optString("zhangsan")));
        StandIn.tap(main.findViewById(R.id.to_user));
        // Robolectric only records started activities, so the personal centre is built from the
        // recorded intent. The same intent is used later as the request when the result is
        // returned.
        Intent request = StandIn.started(PersonalCenterActivity.class);
        PersonalCenterActivity personal = Robolectric.buildActivity(PersonalCenterActivity.class, request).setup().get();
        // Row 0 of personal2_list signs out after the dialog's confirm. The activity finishes
        // asynchronously, so the test waits on isFinishing before it checks the cleared user, the
        // empty sessions and the unbound device.
        StandIn.tap(row(personal.findViewById(R.id.personal2_list), 0));
        StandIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        StandIn.await(personal::isFinishing);
        assertEquals(PersonalCenterActivity.RESULT_CODE_LOGOUT, shadowOf(personal).getResultCode());
        assertNull(UserHelper.getInstance().getUserInfo());
        assertEquals(0, StandIn.portal().getJSONArray("sessions").length());
        assertFalse(devices.getJSONObject(device).has("user"));

        // Returning RESULT_CODE_LOGOUT to MainActivity must start LoginActivity and finish the
        // main screen.
        shadowOf(main).receiveResult(request, PersonalCenterActivity.RESULT_CODE_LOGOUT, null);
        StandIn.started(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aUserCentreTheSystemRecreatedStillOpensThePersonalCentreAndSignsOut() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        StandIn.tap(controller.get().findViewById(R.id.tab3));
        // recreate runs the destroy and re-create path of a configuration change, so the restored
        // user centre must still handle to_user and the logout result.
        controller.recreate(); // a rotation
        MainActivity main = controller.get();
        StandIn.tap(main.findViewById(R.id.to_user));
        Intent request = StandIn.started(PersonalCenterActivity.class);
        // The result goes to the recreated instance that the controller now holds, not to the one
        // that was tapped first.
        shadowOf(main).receiveResult(request, PersonalCenterActivity.RESULT_CODE_LOGOUT, null);
        StandIn.started(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSignOutAnsweredAfterTheUserLeftEndsQuietly() throws Exception {
        // Exceptions thrown on other threads are collected here instead of crashing the run, so a
        // late callback that fails on the destroyed activity shows up in crashes. The previous
        // handler is restored in finally.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CountDownLatch left = new CountDownLatch(1);
        // The route for this device's unbind is replaced by one that holds its reply until the
        // latch opens, for at most 5 seconds.
        StandIn.server.route("DELETE", "/app/msg/v1/device/user/" + JwtUtils.getUniquePsuedoID(), (ex, body) -> {
            left.await(5, TimeUnit.SECONDS); // the unbind answers once the user has left
            PortalServer.reply(ex, 200, "{}");
        });
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            StandIn.tap(controller.get().findViewById(R.id.tab3));
            // Every fragment receives the result, so whichever one asked with request code 1024
            // handles it.
            for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(1024, PrivacyPolicyActivity.RESULT_CODE_DISAGREE, null); // the policy was declined: sign-out starts
            }
            // The activity is paused, stopped and destroyed while the unbind is still held; only
            // then does countDown release the reply.
            controller.pause().stop().destroy();
            left.countDown();
            // After the portal reports no sessions, the 300 ms sleep gives callbacks that arrive
            // later a chance to throw before crashes is checked.
            StandIn.await(() -> StandIn.portal().optJSONArray("sessions").length() == 0);
            Thread.sleep(300);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void suggestionsFromTheStandInOpenAPageOrAMiniProgram() throws Exception {
        MainActivity main = userCentre();
        // Row 0 of menu1_list opens SuggestionsActivity, whose intent the test takes from
        // StandIn.started.
        StandIn.tap(row(main.findViewById(R.id.menu1_list), 0));
        SuggestionsActivity suggestions = Robolectric.buildActivity(SuggestionsActivity.class,
                StandIn.started(SuggestionsActivity.class)).setup().get();
        RecyclerView list = suggestions.findViewById(R.id.personal1_list);
        // The list fills asynchronously from the portal, so the test waits for two rows before
        // tapping. Row 0 leads to a web page in CordovaActivity, and row 1 to a mini-program
        // through UniMPHostActivity.
        StandIn.await(() -> list.getChildCount() == 2);
        StandIn.tap(row(list, 0));
        assertEquals("https://portal.example/h5-js/#/pages/feedback/index", StandIn.started(CordovaActivity.class).getStringExtra("url"));
        StandIn.tap(row(list, 1));
        assertEquals("__UNI__9649218", StandIn.started(UniMPHostActivity.class).getStringExtra(UniMPHostActivity.EXTRA_APPID));
    }
}
