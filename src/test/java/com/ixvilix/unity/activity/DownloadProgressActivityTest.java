/*
 * Drives DownloadProgressActivity with an update list from the PortalServer that UpdateFixture
 * starts. A released package ends with full progress and a start of UniMPHostActivity for its
 * appId. A package whose file path leaves its folder shows the parse failure text and leaves state
 * 2 in the application's download map. A download error closes the screen with a toast. Each test
 * loads the list into HotFixUtil first, then opens the screen for one appId.
 */
package com.ixvilix.unity.activity;

import static com.ixvilix.unity.hotfix.UpdateFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenterio.chcp.main.updater.UpdatesInstaller;
import com.ixvilix.unity.R;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.hotfix.HotFixUtil;
import com.ixvilix.unity.hotfix.UpdateFixture;
import com.ixvilix.unity.utils.ParseHelper;

import io.dcloud.feature.sdk.UniMPHostActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadProgressActivityTest {
    private final UnityApplication app = (UnityApplication) RuntimeEnvironment.getApplication();
    private PortalServer server;

    @Before
    public void setUp() throws Exception {
        server = UpdateFixture.start();
        UpdatesInstaller.start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the signed-in user so it does not carry into the next test.
        UserHelper.getInstance().logout();
    }

    /** The mini-program list as the server gives it now. */
    private void fetchList() throws Exception {
        // Parses the server's UNI_LIST response into the items HotFixUtil holds; every test calls
        // this before open, so the list is in place when the screen starts.
        HotFixUtil.getInstance().setUniUpdateAppList(ParseHelper.parseUpdateItemUni(UpdateFixture.list(server, UpdateFixture.UNI_LIST)));
    }

    private DownloadProgressActivity open(String appId) {
        return Robolectric.buildActivity(DownloadProgressActivity.class,
                new Intent(app, DownloadProgressActivity.class).putExtra("appId", appId)).setup().get();
    }

    @Test
    public void showsTheProgressThenOpensTheReleasedMiniProgram() throws Exception {
        fetchList();
        DownloadProgressActivity activity = open("__UNI__49C99C4");

        waitFor(activity::isFinishing);
        assertEquals(100, ((ProgressBar) activity.findViewById(android.R.id.progress)).getProgress());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(UniMPHostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("__UNI__49C99C4", opened.getStringExtra(UniMPHostActivity.EXTRA_APPID));
    }

    @Test
    public void packageThatCantBeReleasedShowsTheFailure() throws Exception {
        // Adds a package whose only file path starts with ../, so it points outside its folder;
        // the list is fetched after this so it includes the package.
        server.data.getJSONObject("updates").getJSONArray("uni").put(new JSONObject(
                "{appId: '__UNI__9649218', versionName: '1.0.0', versionNumber: 1, files: {'../outside.js': 'x'}}"));
        fetchList();
        DownloadProgressActivity activity = open("__UNI__9649218");

        TextView text = activity.findViewById(R.id.tv_progress);
        waitFor(() -> "解析失败！".contentEquals(text.getText()));
        // State 2 is what the application's uni download map holds for this appId once the package
        // fails to parse.
        assertEquals(2, (int) app.getUniDownLoad().get("__UNI__9649218"));
    }

    @Test
    public void downloadErrorClosesWithAToast() throws Exception {
        fetchList();
        // The list was already fetched under the old id, and the served entry now carries a
        // different appId, so the download for __UNI__49C99C4 fails.
        UpdateFixture.data(server, "uni", "__UNI__49C99C4").put("appId", "__UNI__gone");
        DownloadProgressActivity activity = open("__UNI__49C99C4");

        waitFor(activity::isFinishing);
        assertEquals("网络异常，更新小程序__UNI__49C99C4失败", ShadowToast.getTextOfLatestToast());
    }
}
