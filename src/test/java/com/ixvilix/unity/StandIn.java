package com.ixvilix.unity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.utils.AES;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import portal.PortalServer;

/** For the portal tests: the stand-in server, waiting on the app's threads, signing in. */
public class StandIn {
    public static PortalServer server;

    /** A fresh stand-in (data as in data.json) that the app talks to; no user in memory. */
    public static void start() throws Exception {
        UserHelper.getInstance().saveUserInfo(null);
        server = new PortalServer();
        server.start();
    }

    /** Stops the stand-in if one runs; the app's requests fail again (nothing listens). */
    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        System.setProperty("portal.server", "http://127.0.0.1:9");
    }

    public static JSONObject portal() {
        return server.data.optJSONObject("portal");
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen of that class the app starts (from any context), waiting for it. */
    public static Intent started(Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && cls.getName().equals(next.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A tap as a person makes it: past the app's click debounce, then the main looper runs. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(550);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen whose window a dialog was built on. */
    public static Activity screenOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** Signs in through HttpManager as LoginActivity does; the user is saved as after a login. */
    public static void login(String account, String password, String type) throws InterruptedException {
        HttpManager.getInstance().login(account, AES.encrypt(password, "YOUR_16_BYTE_KEY"), type, null);
        await(() -> UserHelper.getInstance().getUserInfo() != null);
    }
}
