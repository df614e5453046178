/*
 * Turns a Date into fixed year-month-day hour:minute:second text, building a new formatter on
 * every call.
 */
package com.ellelix.watermarkcamera.view.camera;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * The watermark's time line, e.g. 2024-05-01 14:03:27.
     */
    public static String dateFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
}
