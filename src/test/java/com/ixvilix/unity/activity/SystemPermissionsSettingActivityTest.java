/*
 * Checks that SystemPermissionsSettingActivity shows an AlertDialog on setup, and that the
 * dialog's positive button starts the system app-details screen for this package and finishes the
 * prompt.
 */
package com.ixvilix.unity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The prompt's "设置" opens this app's details in the system settings. */
@RunWith(RobolectricTestRunner.class)
public class SystemPermissionsSettingActivityTest {

    @Test
    public void settingsButtonOpensTheAppDetails() {
        SystemPermissionsSettingActivity prompt = Robolectric.buildActivity(SystemPermissionsSettingActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's posted main-thread work runs here, so the started intent and the finishing
        // state can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is "package:" followed by the application's package name.
        assertEquals("package:com.evlenor.unity.pro", settings.getDataString());
        assertTrue(prompt.isFinishing());
    }
}
