/*
 * Formats a date with a pattern in the default locale and gives its weekday number, both in the
 * device's default time zone.
 */
package com.ixvilix.unity.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String dateFormat(Date date, String pattern) {
        // A new formatter per call, so none is shared.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Day of the week as text, "1" (Sunday) to "7" (Saturday).
     */
    public static String getWeekDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
    }
}
