/*
 * Checks how HttpManager treats session failures against the StandIn portal, whose JSON holds
 * "sessions" and "users". signIn starts StandIn and logs in before each test, and stopStandIn
 * shuts it down afterwards. Tests expire tokens or remove the account in that JSON, then make a
 * request or build MainActivity. They check the user kept by UserHelper and its serialized copy in
 * SharedPreferences under "USER_INFO_SP_KEY". One test points "portal.server" at its own
 * HttpServer that answers 404 to every request.
 */
package com.ixvilix.unity.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.ixvilix.unity.StandIn;
import com.ixvilix.unity.activity.LoginActivity;
import com.ixvilix.unity.activity.MainActivity;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HttpManager keeps the session: 401 refreshes it, 404 or a failed refresh ends it on the login. */
@RunWith(RobolectricTestRunner.class)
public class SessionUpkeepTest {

    @Before
    public void signIn() throws Exception {
        StandIn.start();
        StandIn.login("zhangsan", "Portal@123", "bip");
    }

    @After
    public void stopStandIn() {
        StandIn.stop();
    }

    /**
     * The first entry of the portal's sessions, which the tests treat as the session created by
     * the login in signIn.
     */
    private JSONObject session() throws Exception {
        return StandIn.portal().getJSONArray("sessions").getJSONObject(0);
    }

    @Test
    public void anExpiredAccessTokenIsRefreshed() throws Exception {
        String expired = UserHelper.getInstance().getUserInfo().getAccessToken();
        // An expiry of 0 makes the portal reject the current access token, so the next call gets
        // 401.
        session().put("accessTokenExp", 0);
        HttpManager.getInstance().adInfoPage(expired, 1, 1, null); // the main screen's ad list: 401 (one call, so one refresh)
        StandIn.await(() -> !SharedPreferencesHelper.getInstance().getStringValue("USER_INFO_SP_KEY").contains(expired)); // written after the token in memory
        // After the refresh, the token in memory must equal the portal's new one, and the stored
        // copy must contain that token as well.
        assertEquals(session().getString("accessToken"), UserHelper.getInstance().getUserInfo().getAccessToken());
        assertTrue(SharedPreferencesHelper.getInstance().getStringValue("USER_INFO_SP_KEY").contains(session().getString("accessToken")));
    }

    /** The main screen starts with a session the stand-in no longer honours; it must end on the login. */
    private void endsOnLogin() throws Exception {
        // Building the screen sends its startup requests with the rejected session, which leads to
        // the logout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = StandIn.started(LoginActivity.class);
        assertTrue(login.getBooleanExtra("needCloseOthers", false));
        // The login is started with FLAG_ACTIVITY_NEW_TASK set and with needCloseOthers set to
        // true.
        assertNotEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertNull(UserHelper.getInstance().getUserInfo());
        // Logging out writes the string "null" to the stored user key, not an empty value.
        assertEquals("null", SharedPreferencesHelper.getInstance().getStringValue("USER_INFO_SP_KEY"));
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        // Advances 1100 ms of main-looper time after the login screen starts; by then the earlier
        // main screen must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedRefreshLogsOut() throws Exception {
        // Both tokens are expired, so the 401 cannot be fixed by a refresh and the session has to
        // end.
        session().put("accessTokenExp", 0).put("refreshTokenExp", 0);
        endsOnLogin();
    }

    /** A 404 from the face service (sent without the session's token) is the caller's answer; the session stays. */
    @Test
    public void aNotFoundWithoutTheSessionReachesTheHandlerAndKeepsTheSession() throws Exception {
        HttpServer face = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        face.createContext("/", exchange -> {
            // A 404 with no body, since a length of -1 means no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        face.start();
        // Sends HttpManager's requests to the local face server instead of the StandIn portal.
        System.setProperty("portal.server", "http://127.0.0.1:" + face.getAddress().getPort());
        try {
            // A one-element array so the callback, which runs on another thread, can hand back the
            // code. A value of 0 means no answer has come yet.
            int[] answered = new int[1];
            HttpManager.getInstance().getImage("zhangsan", (code, body) -> answered[0] = code);
            StandIn.await(() -> answered[0] != 0);
            assertEquals(404, answered[0]);
            // The user is still kept, so this 404 did not end the session.
            assertNotNull(UserHelper.getInstance().getUserInfo());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the port bound.
            face.stop(0);
        }
    }

    @Test
    public void aGoneAccountLogsOut() throws Exception {
        StandIn.portal().getJSONArray("users").remove(0); // its token now gets 404
        endsOnLogin();
    }
}
