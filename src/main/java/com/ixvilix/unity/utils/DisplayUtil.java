package com.ixvilix.unity.utils;

import android.content.res.Resources;

public class DisplayUtil {

    /**
     * Scale-independent pixels to pixels, with the device's font scale.
     */
    public static int sp2px(float spValue) {
        float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
