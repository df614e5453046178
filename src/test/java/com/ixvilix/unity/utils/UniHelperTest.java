/*
 * Tests UniHelper.openUniApp against the app's mini-program state. release makes an app present by
 * writing an empty manifest.json under files/unimp/<appId>. A present app starts UniMPHostActivity
 * with the caller's JSON data; for one app id, the signed-in user's fields are added. An absent
 * app shows the loading toast and starts a download instead. For a present app, the download state
 * stored in UnityApplication decides between waiting, downloading again and opening. offerUpdate
 * registers the single update item that HotFixUtil can download for an app.
 */
package com.ixvilix.unity.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.fenterio.chcp.main.model.UpdateItem;
import com.ixvilix.unity.R;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.hotfix.HotFixUtil;
import io.dcloud.feature.sdk.UniMPHostActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opening a mini-program, or asking for its download, as its download state says. */
@RunWith(RobolectricTestRunner.class)
public class UniHelperTest {
    /**
     * Toast text the tests match, together with the R.id.status view, for every case where nothing
     * opens.
     */
    private static final String LOADING = "加载中，请稍候";
    /**
     * The Robolectric application cast to UnityApplication, for its per-app download-state map and
     * closeUni.
     */
    private final UnityApplication app = (UnityApplication) RuntimeEnvironment.getApplication();
    private Activity from;
    private List<UpdateItem> offered; // HotFixUtil keeps the offered list weakly: the test holds it

    @Before
    public void setUp() {
        // Each test starts signed out; only the first test stores a user.
        UserHelper.getInstance().saveUserInfo(null);
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Makes the app "present": a released package in the mini-program SDK's run folder. */
    public static void release(String appId) throws Exception {
        // mkdirs is harmless if the folder exists. Opening and closing the stream creates an empty
        // file, which is all the checks here need.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "unimp/" + appId);
        folder.mkdirs();
        new FileOutputStream(new File(folder, "manifest.json")).close();
    }

    /** Opens the mini-program through UniHelper and returns the SDK's screen for it. */
    public static UniMPHostActivity open(String appId) throws Exception {
        // Releasing first makes openUniApp take the opening path rather than the download path.
        release(appId);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UniHelper.openUniApp(from, appId, new JSONObject(), null);
        // The recorded intent is replayed into a real host activity so callers get a running
        // screen.
        return Robolectric.buildActivity(UniMPHostActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private void offerUpdate(String appId) {
        UpdateItem item = new UpdateItem();
        item.setAppId(appId);
        item.setVersionName("1.0.1");
        // The URL follows the appId; the tests only check that a download starts, never its
        // outcome.
        item.setDownUrl("http://127.0.0.1:9/" + appId + ".wgt");
        item.setHavePermission(true);
        offered = Collections.singletonList(item);
        // The list is kept in the field, not a local, so HotFixUtil's weak hold on it survives the
        // test.
        HotFixUtil.getInstance().setUniUpdateAppList(offered);
    }

    @Test
    public void presentAppsOpenWithTheirDataAndTheUserAppGetsTheUser() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserAccount("zhang3");
        user.setAccessToken("at-1");
        UserHelper.getInstance().saveUserInfo(user);

        // The id carries a .wgt suffix, which is stripped from EXTRA_APPID. The path is sent both
        // as EXTRA_PATH and inside the data.
        UniHelper.openUniApp(from, "__UNI__A1BBC5A.wgt", new JSONObject("{\"k\":\"v\"}"), "pages/todo");
        Intent opened = shadowOf(from).getNextStartedActivity();
        assertEquals("__UNI__A1BBC5A", opened.getStringExtra(UniMPHostActivity.EXTRA_APPID));
        assertEquals("pages/todo", opened.getStringExtra(UniMPHostActivity.EXTRA_PATH));
        JSONObject data = new JSONObject(opened.getStringExtra(UniMPHostActivity.EXTRA_DATA));
        assertEquals("v", data.getString("k"));
        assertEquals("zhang3", data.getString("userAccount"));
        assertEquals("at-1", data.getString("accessToken"));
        // The user here has no type set, yet this app's data reports "bip".
        assertEquals("bip", data.getString("userType"));
        assertEquals("pages/todo", data.getString("path"));

        // A second present app keeps the caller's data but gets no user fields.
        release("__UNI__REL0001");
        UniHelper.openUniApp(from, "__UNI__REL0001", new JSONObject("{\"k\":\"w\"}"), null);
        opened = shadowOf(from).getNextStartedActivity();
        data = new JSONObject(opened.getStringExtra(UniMPHostActivity.EXTRA_DATA));
        assertEquals("w", data.getString("k"));
        assertFalse(data.has("userAccount"));

        // the menu's "close" reaches the open screen through the kept handle
        UniMPHostActivity host = Robolectric.buildActivity(UniMPHostActivity.class, opened).setup().get();
        app.closeUni("__UNI__REL0001");
        assertTrue(host.isFinishing());
    }

    @Test
    public void anAbsentAppToastsAndStartsItsDownload() {
        // The offer must come before the open, or the absent app would have nothing to download.
        offerUpdate("__UNI__NEW0001");
        UniHelper.openUniApp(from, "__UNI__NEW0001", null, null);
        assertNull(shadowOf(from).getNextStartedActivity());
        assertTrue(ShadowToast.showedCustomToast(LOADING, R.id.status));
        // State 0 is written by openUniApp itself here; nothing set it before.
        assertEquals(Integer.valueOf(0), app.getUniDownLoad().get("__UNI__NEW0001")); // downloading
    }

    @Test
    public void theDownloadStateOfAPresentAppDecides() throws Exception {
        release("__UNI__REL0002");
        app.addUniDownLoad("__UNI__REL0002", 0); // still downloading: wait
        UniHelper.openUniApp(from, "__UNI__REL0002", null, null);
        assertNull(shadowOf(from).getNextStartedActivity());
        assertTrue(ShadowToast.showedCustomToast(LOADING, R.id.status));

        // Re-offering is needed because the failed state leads to a new download of the offered
        // item.
        offerUpdate("__UNI__REL0002");
        app.addUniDownLoad("__UNI__REL0002", 2); // failed: download again
        UniHelper.openUniApp(from, "__UNI__REL0002", null, null);
        assertNull(shadowOf(from).getNextStartedActivity());
        // After the failed state, the state is back to 0: a new download began and nothing opened.
        assertEquals(Integer.valueOf(0), app.getUniDownLoad().get("__UNI__REL0002"));

        app.addUniDownLoad("__UNI__REL0002", 1); // ready
        UniHelper.openUniApp(from, "__UNI__REL0002", null, null);
        assertEquals("__UNI__REL0002", shadowOf(from).getNextStartedActivity().getStringExtra(UniMPHostActivity.EXTRA_APPID));
    }
}
