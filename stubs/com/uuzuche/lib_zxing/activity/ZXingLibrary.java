// Stand-in for the lib_zxing scan library (not served): keeps the screen size the scan frame is sized from.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    static int frameSize;

    /** The scan frame is a square of 60% of the screen's shorter side. */
    public static void initDisplayOpinion(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        frameSize = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 5;
    }
}
