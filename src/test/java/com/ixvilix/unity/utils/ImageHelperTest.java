/*
 * Checks ImageHelper.ShowImagePager under Robolectric. A plain Activity asks for the pager, and
 * the test replays the intent it started into a real GPreviewActivity. The test then walks that
 * activity's view tree. collect records what each image view shows and what each text view says,
 * and progress finds a spinner. One test polls until all three pages show an image and checks the
 * page counter. The other waits for the spinner of an unknown file to be hidden. Server URLs are
 * built from the portal.server system property.
 */
package com.ixvilix.unity.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.ixvilix.unity.StandIn;
import com.previewlibrary.GPreviewActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The image pager opens the preview on a list of image URLs, each loaded through PluginImageLoader. */
@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {

    /**
     * JUnit runs this before each test and stopStandIn after it, so StandIn runs for the whole of
     * every test.
     */
    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
    }

    @After
    public void stopStandIn() {
        StandIn.stop();
    }

    /**
     * Depth-first walk in which an ImageView's drawable type alone decides what it adds: a bitmap
     * adds its pixel width, a GIF adds 0, and any other drawable adds nothing. Only ViewGroups are
     * descended into. Because widths is a Set, two images of equal width would count once.
     */
    private static void collect(View view, Set<Integer> widths, List<String> texts) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            widths.add(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof GifDrawable) {
            widths.add(0); // a GIF shown (Glide scales its frames to the view)
        } else if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), widths, texts);
            }
        }
    }

    @Test
    public void thePagerShowsEveryImageAndGifFromTheServer() throws Exception {
        String base = System.getProperty("portal.server");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        JSONArray urls = new JSONArray().put(base + "/app/file/v1/file/f-site-1").put(base + "/app/file/v1/file/f-site-2")
                .put(base + "/app/file/v1/file/f-map.gif");
        // The last argument is the start index, so index 1 is the page that opens first; this is
        // why the counter reads "2/3" below.
        ImageHelper.ShowImagePager(page, urls, 1);
        // ShowImagePager only starts an activity; Robolectric records the intent, and building
        // GPreviewActivity from it gives the preview real views.
        Intent next = shadowOf(page).getNextStartedActivity();
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, next).setup().get();
        // The images arrive asynchronously, so this polls: each round idles the main looper 50 ms
        // and then sleeps 50 ms, which gives about 10 seconds over 100 rounds.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Fresh collections each round keep a partial earlier pass from counting. The TreeSet
            // sorts, so toString is "[0, 3, 5]" whatever order the pages are laid out in.
            Set<Integer> widths = new TreeSet<>();
            List<String> texts = new ArrayList<>();
            collect(preview.getWindow().getDecorView(), widths, texts);
            // site-1.png is 3 pixels wide, site-2.png 5, map.gif counts as 0; the counter shows the second of three
            if (widths.size() == 3) {
                assertEquals("[0, 3, 5]", widths.toString());
                // The whole tree must hold exactly one TextView, the counter.
                assertEquals("[2/3]", texts.toString());
                return;
            }
            Thread.sleep(50);
        }
        fail("the images were not shown");
    }

    /**
     * Returns the first ProgressBar in child order, or null. The loop condition stops at once for
     * any view that is not a ViewGroup.
     */
    private static ProgressBar progress(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProgressBar found = progress(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPictureTheServerHasNotEndsItsLoading() throws Exception {
        String base = System.getProperty("portal.server");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ImageHelper.ShowImagePager(page, new JSONArray().put(base + "/app/file/v1/file/f-gone"), 0);
        GPreviewActivity preview = Robolectric.buildActivity(GPreviewActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // The spinner is looked up once, right after setup, and the lambda below keeps reading
        // that same view.
        ProgressBar loading = progress(preview.getWindow().getDecorView());
        // The condition passed to StandIn.await is that the spinner is GONE, so a failed load must
        // still end the loading state.
        StandIn.await(() -> loading.getVisibility() == View.GONE);
    }
}
