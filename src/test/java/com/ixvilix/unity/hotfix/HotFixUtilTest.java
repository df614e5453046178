/*
 * Tests how HotFixUtil updates web and mini-program packages against a server that UpdateFixture
 * starts before each test; each test stops the server and logs out afterwards. The first test lets
 * MainActivity start a session and waits for the download and release. After logout, a new
 * MainActivity must load index.html from the installed 1.0.1 under chcp in the files directory.
 * The second test changes the server's recorded value for one file after the list is set, so no
 * 1.0.1 folder may be left.
 */
package com.ixvilix.unity.hotfix;

import static com.ixvilix.unity.hotfix.UpdateFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fenterio.chcp.main.updater.Downloader;
import com.fenterio.chcp.main.updater.UpdatesInstaller;
import com.ixvilix.unity.R;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.activity.MainActivity;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.utils.ParseHelper;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HotFixUtilTest {
    /**
     * The cast requires the test run's application to be UnityApplication, whose download map the
     * first test reads.
     */
    private final UnityApplication app = (UnityApplication) RuntimeEnvironment.getApplication();
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = UpdateFixture.start();
    }

    @After
    public void tearDown() {
        server.stop();
        UserHelper.getInstance().logout();
    }

    @Test
    public void sessionStartInstallsNewerPackagesAndTheWebTabLoadsTheRelease() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();

        // waitFor polls until getUniDownLoad maps __UNI__49C99C4 to 1 and releasedPage no longer
        // returns the default none for __CDV__homePage.
        waitFor(() -> Integer.valueOf(1).equals(app.getUniDownLoad().get("__UNI__49C99C4"))
                && !"none".equals(UpdatesInstaller.releasedPage(app, "__CDV__homePage", "none")));
        assertTrue(DCUniMPSDK.getInstance().isExistsApp("__UNI__49C99C4"));
        // served in the bundled version: nothing to do
        assertFalse(app.getUniDownLoad().containsKey("__UNI__1ED8471"));
        // The second MainActivity is built after logout, and its first tab must load the released
        // copy in files/chcp rather than the bundled page.
        UserHelper.getInstance().logout();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) next.findViewById(R.id.main_connect)).getChildAt(0);
        assertEquals(Uri.fromFile(new File(app.getFilesDir(), "chcp/__CDV__homePage/1.0.1/www/index.html")).toString(),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webPackageChangedSinceTheListFailsItsMd5AndIsNotReleased() throws Exception {
        HotFixUtil.getInstance().setH5UpdateAppList(ParseHelper.parseUpdateItemH5(UpdateFixture.list(server, UpdateFixture.WEB_LIST)));
        // The list is set first and the file's recorded value is changed afterwards, so the
        // downloaded file no longer matches the value the update checks.
        UpdateFixture.data(server, "web", "__CDV__homePage").getJSONObject("files").put("www/index.html", "changed");

        HotFixUtil.getInstance().compareAndUpdate(app, 0);

        // compareAndUpdate downloads in the background, so the test waits until Downloader stops
        // before checking.
        waitFor(() -> !Downloader.isExecuting());
        // The missing 1.0.1 directory shows the mismatched package was not released.
        assertFalse(new File(app.getFilesDir(), "chcp/__CDV__homePage/1.0.1").exists());
    }
}
