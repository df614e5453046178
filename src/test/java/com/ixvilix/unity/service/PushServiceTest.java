/*
 * Checks that PushService is declared and that opening LauncherActivity reports the device to the
 * server with the push registration id. A local HttpServer stands in for the device-report
 * endpoint and queues the body of every PUT it gets. "portal.server" points at it for the test and
 * is set back afterwards. The test takes the first report within five seconds and checks that each
 * message channel carries the push SDK's registration id.
 */
package com.ixvilix.unity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import cn.jpush.android.api.JPushInterface;
import com.ixvilix.unity.activity.LauncherActivity;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PushService is declared, and the push registration id reaches the device report the launcher sends. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @Test
    public void theLauncherReportsThePushRegistrationId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // resolveService returns null for a service that is not declared, so a result that is not
        // null proves the declaration.
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, PushService.class), 0));
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app/msg/v1/device/info/reported/", exchange -> {
            // Only PUT bodies are queued, but every request, of any method, gets an empty 200.
            if ("PUT".equals(exchange.getRequestMethod())) {
                reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Saved so the test can set the property back in finally, after the other server replaces
        // it.
        String setting = System.getProperty("portal.server");
        System.setProperty("portal.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Robolectric.buildActivity(LauncherActivity.class).setup();
            // poll returns null if no report arrives within five seconds, and parsing that null
            // then fails the test.
            JSONArray channels = new JSONObject(reports.poll(5, TimeUnit.SECONDS)).getJSONArray("msgChannels");
            String id = JPushInterface.getRegistrationID(app);
            assertFalse(id.isEmpty());
            // The report lists exactly two channels, and both must name the same registration id.
            assertEquals(2, channels.length());
            for (int i = 0; i < channels.length(); i++) {
                assertEquals("JPUSH", channels.getJSONObject(i).getString("channel"));
                assertEquals(id, channels.getJSONObject(i).getString("channelDeviceId"));
            }
        } finally {
            // Stops the server and restores the address even when an assertion fails.
            server.stop(0);
            System.setProperty("portal.server", setting);
        }
    }
}
