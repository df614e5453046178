package com.ixvilix.unity.hotfix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import portal.PortalServer;

/** The stand-in server with a signed-in user, and waiting for what the worker threads do. */
public class UpdateFixture {
    public static final String WEB_LIST = "/app/application/v1/app/version/getAllVersion?channel=3";
    public static final String UNI_LIST = "/app/application/v1/app/applet/version/getAllOnlineVersion?channel=1";

    public static PortalServer start() throws Exception {
        // A fresh EventBus: its main-thread poster stays "busy" for good when Robolectric drops a
        // pending delivery at the end of an earlier test.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        PortalServer server = new PortalServer();
        server.start();
        UserInfo user = new UserInfo();
        user.setAccessToken("t1");
        UserHelper.getInstance().saveUserInfo(user);
        return server;
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A version list as the server answers it now. */
    public static String list(PortalServer server, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.base() + path).openConnection();
        connection.setRequestProperty("Authorization", "Bearer t1");
        return PortalServer.read(connection.getInputStream());
    }

    /** The server's data of one package. */
    public static JSONObject data(PortalServer server, String kind, String appId) throws Exception {
        JSONArray packages = server.data.getJSONObject("updates").getJSONArray(kind);
        for (int i = 0; ; i++) {
            if (packages.getJSONObject(i).getString("appId").equals(appId)) {
                return packages.getJSONObject(i);
            }
        }
    }
}
