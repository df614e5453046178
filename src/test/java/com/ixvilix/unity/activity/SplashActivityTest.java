/*
 * Tests SplashActivity: a per-day launch count in the app's shared preferences, a 5-second
 * countdown in ad_text that ends on login, a skip to the main screen for a stored user, and its
 * debug buttons. launchesToday takes the day from the time stored under AD_LAST_DISPLAY_KEY, not
 * from the test's clock. It then reads the count stored under AD_COUNT_KEY plus that day as
 * yyyy-MM-dd, so the checks follow the day the activity itself recorded.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.ixvilix.unity.R;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.utils.ParseHelper;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash screen counts weekday launches, counts down 5 s and routes like the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Long.parseLong("") throws NumberFormatException if no display time was stored; -100 means no
     * count exists for that day.
     */
    private static int launchesToday(SharedPreferences prefs) {
        Date shown = new Date(Long.parseLong(prefs.getString(SplashActivity.AD_LAST_DISPLAY_KEY, "")));
        return prefs.getInt(SplashActivity.AD_COUNT_KEY + new SimpleDateFormat("yyyy-MM-dd").format(shown), -100);
    }

    @Test
    public void countsWeekdayLaunchesThenCountsDownToLoginOrSkipsToMain() {
        // With no user saved, the first splash must route to login when the countdown ends.
        UserHelper.getInstance().saveUserInfo(null);
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.evlenor.unity.pro.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int afterFirst = launchesToday(prefs);
        // At 3.5 s of looper time the countdown is still running and ad_text ends with the skip
        // label. At 6.5 s in all the 5 s have passed, and the activity has finished and started
        // LoginActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(((TextView) first.findViewById(R.id.ad_text)).getText().toString().endsWith("s｜跳过"));
        assertFalse(first.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(first.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        UserInfo user = new UserInfo();
        user.setAccessToken("token-1");
        // The user is written directly under USER_INFO_SP_KEY in the form ParseHelper produces, so
        // the second splash finds a token and the skip leads to MainActivity.
        prefs.edit().putString("USER_INFO_SP_KEY", ParseHelper.parseUserInfo(user)).commit();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Long.parseLong(prefs.getString(SplashActivity.AD_LAST_DISPLAY_KEY, "")));
        // Weekend launches are not counted: on a Saturday or Sunday no entry exists and -100 is
        // expected, while on a weekday the second launch adds one to the first.
        boolean weekend = day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        assertEquals(weekend ? -100 : afterFirst + 1, launchesToday(prefs));
        second.findViewById(R.id.ad_text).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // The user is cleared again so later tests start signed out.
        UserHelper.getInstance().saveUserInfo(null);
    }

    @Test
    public void buttonsShowTheMainAndTheAssetLayoutsAndOpenThePdfThroughTheDevProvider() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // loading opens a bundled PDF for viewing through the dev FileProvider authority, with
        // read permission granted to the viewer.
        splash.findViewById(R.id.loading).performClick();
        Intent pdf = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("com.evlenor.unity.dev.dc.fileprovider", pdf.getData().getAuthority());
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0); // the viewer may read it
        // btn3 is looked up first and clicked later through this reference, after the other clicks
        // have changed the content.
        View btn3 = splash.findViewById(R.id.btn3);
        for (int id : new int[]{R.id.btn5, R.id.btn4, R.id.btn1}) {
            splash.findViewById(id).performClick();
        }
        assertNotNull(splash.findViewById(R.id.main_nav));
        btn3.performClick();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // btn3 shows an asset layout as text that starts with its asset path.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().startsWith("assets/activity_test.xml"));
    }
}
