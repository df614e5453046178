/*
 * Drives the app's version check against a local PortalServer and checks the dialog its reply
 * leaves on screen. Each test edits the server's "updates" → "app" entry, then answer() asks
 * HttpManager for the version info, waits for the reply and returns the newest dialog. setUp
 * starts a fresh server, clears the saved user and builds a MainActivity for the dialog to show
 * on; tearDown stops the server. The cases are: a forced update that downloads and leads to an
 * install intent, a failed download that reopens the forced dialog, the dialog moving to a
 * recreated screen, a remembered "not now", and no dialog for versionNumber 1.
 */
package com.ixvilix.unity.manager;

import static com.ixvilix.unity.hotfix.UpdateFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixvilix.unity.R;
import com.ixvilix.unity.StandIn;
import com.ixvilix.unity.activity.MainActivity;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateManagerTest {
    private PortalServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so edits to server.data in one test do not carry over to the
        // next.
        server = new PortalServer();
        server.start();
        UserHelper.getInstance().logout();
        // The screen is built after the server starts, so any request it makes on creation reaches
        // a running server.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The dialog on screen once the version reply was handled, or null. */
    private Dialog answer() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        // The callback only marks that the reply arrived. The token is passed directly, so the
        // check does not rely on a saved user.
        HttpManager.getInstance().getUpdateVersionInfo("t1", (code, body) -> answered.set(true));
        // The reply comes on another thread, so waitFor alternates 50 ms of main-looper time with
        // 50 ms of sleep until the flag is set.
        waitFor(answered::get);
        // Runs whatever the reply handling posted to the main thread, so the dialog exists before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerForcedVersionIsDownloadedAndOfferedForInstall() throws Exception {
        server.data.getJSONObject("updates").getJSONObject("app").put("forceUpdate", true);
        // Storage permissions are granted beforehand, so the download is not held up by a runtime
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog dialog = answer();
        // The dialog shows the release notes that the server returns for the app entry.
        assertEquals("1. 首页改版\n2. 修复已知问题", ((TextView) dialog.findViewById(R.id.version_content)).getText().toString());

        dialog.findViewById(R.id.updata_version).performClick();

        // The download runs off the main thread, so the test polls until some activity has been
        // started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer as a FileProvider content URI for files/update.apk,
        // not as a file path.
        assertEquals("content://com.evlenor.unity.pro.dc.fileprovider/files/update.apk", install.getData().toString());
    }

    @Test
    public void aFailedForcedDownloadBringsTheForcedDialogBack() throws Exception {
        server.data.getJSONObject("updates").getJSONObject("app").put("forceUpdate", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Dialog dialog = answer();
        server.data.getJSONObject("updates").getJSONObject("app").put("versionName", "1.1.1"); // the offered package is gone: 404
        dialog.findViewById(R.id.updata_version).performClick();
        // The click closes the forced dialog straight away; the test then waits for the failed
        // download to show it again.
        assertFalse(dialog.isShowing());
        waitFor(dialog::isShowing);
    }

    @Test
    public void aNewScreenShowsTheForcedDialogOnItself() throws Exception {
        server.data.getJSONObject("updates").getJSONObject("app").put("forceUpdate", true);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // StandIn.screenOf gives the screen the dialog is attached to, which here is the first
        // screen.
        assertSame(first.get(), StandIn.screenOf(answer()));
        first.pause().stop().destroy(); // e.g. the screen was recreated
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the first screen is destroyed, the next reply has to pick up the new screen rather
        // than the dead one.
        Dialog dialog = answer();
        assertTrue(dialog.isShowing());
        assertSame(second, StandIn.screenOf(dialog));
    }

    @Test
    public void notNowOnTheOptionalDialogIsRemembered() throws Exception {
        Dialog dialog = answer();
        // forceUpdate is not set here, so the dialog is the optional one and has a "not now"
        // button.
        dialog.findViewById(R.id.not_updata_version).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // The second reply must not show the dialog again, because the earlier refusal was
        // remembered.
        assertFalse(answer().isShowing());
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        server.data.getJSONObject("updates").getJSONObject("app").put("versionNumber", 1);
        // With versionNumber 1 no dialog exists at all, so answer() returns null.
        assertNull(answer());
    }
}
