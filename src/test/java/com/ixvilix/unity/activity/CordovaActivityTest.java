/*
 * Checks that CordovaActivity loads the url from its extras, that ActivityUtils.openWebView joins
 * url and param and passes the title, and that showWatermark adds an overlay with a background and
 * the given margins. The loaded url is read from the shadow of the WebView behind the Cordova
 * plugin view.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.ixvilix.unity.utils.ActivityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web container opens url + param with its title and draws the watermark. */
@RunWith(RobolectricTestRunner.class)
public class CordovaActivityTest {

    private CordovaActivity open(Intent intent) {
        return Robolectric.buildActivity(CordovaActivity.class, intent).setup().get();
    }

    private String loaded(CordovaActivity activity) {
        // Casts the plugin view to a WebView so its shadow can report the last url passed to
        // loadUrl.
        return shadowOf((WebView) PluginCalls.webView(activity).getView()).getLastLoadedUrl();
    }

    @Test
    public void opensThePageWithItsParamAndTitleAndShowsTheWatermark() {
        // the plugins append the param to the url; ActivityUtils passes it as an extra
        CordovaActivity first = open(new Intent().putExtra("url", "http://127.0.0.1/b.html?x=1").putExtra("appTitle", "B"));
        assertEquals("http://127.0.0.1/b.html?x=1", loaded(first));
        // The started intent is captured by the shadow rather than followed, and the next line
        // rebuilds it as a second screen.
        ActivityUtils.openWebView(first, "http://127.0.0.1/app/index.html", "Tasks", "id=7");
        CordovaActivity activity = open(shadowOf(first).getNextStartedActivity());
        assertEquals("http://127.0.0.1/app/index.html?id=7", loaded(activity));
        assertEquals("Tasks", activity.getTitle().toString());

        activity.showWatermark(1, 10, 20);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is taken as the last child of the content frame, and it is there only after
        // the looper has idled.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertNotNull(overlay.getBackground());
        assertEquals(10, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).topMargin);
        assertEquals(20, ((FrameLayout.LayoutParams) overlay.getLayoutParams()).bottomMargin);
    }
}
