/*
 * Tests WebViewActivity with StandIn running: the activity loads StandIn's base address followed
 * by the sampleRecord route, and the page fetched from that URL must carry the expected title. The
 * WebViewClient must return false for links under the same base and start nothing. For other links
 * it must return true and hand them on with an ACTION_VIEW intent. A link no installed app can
 * open still returns true and leaves the activity open. StandIn is stopped after each test.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.ixvilix.unity.R;
import com.ixvilix.unity.StandIn;
import java.io.InputStream;
import java.net.URL;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import portal.PortalServer;

/** The page comes from the server the setting names; its own links stay, others go out. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void loadsItsPageFromTheSettingKeepsItsOwnLinksAndHandsOthersOn() throws Exception {
        StandIn.start();
        String base = StandIn.server.base();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.browser);
        assertEquals(base + "/#/sampleRecord?noPlan=true", shadowOf(web).getLastLoadedUrl());
        // The loaded URL is fetched over HTTP by the test itself, because Robolectric's web view
        // does not load pages.
        try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(PortalServer.read(page).contains("<title>样品记录</title>"));
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link under the same base returns false, so the web view keeps it and no activity
        // starts.
        assertFalse(client.shouldOverrideUrlLoading(web, base + "/#/sampleDetail?id=3"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://docs.example/guide.html"));
        Intent out = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://docs.example/guide.html", out.getDataString());
    }

    @Test
    public void aLinkNoAppCanOpenLeavesThePageOpen() throws Exception {
        StandIn.start();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.browser);
        // With checkActivities on, starting an intent no activity resolves throws
        // ActivityNotFoundException, so the activity must catch it for the page to stay open.
        shadowOf(activity.getApplication()).checkActivities(true); // as on a device: only installed apps open
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business/?t=abc"));
        assertFalse(activity.isFinishing());
    }

    @After
    public void stopStandIn() {
        StandIn.stop();
    }
}
