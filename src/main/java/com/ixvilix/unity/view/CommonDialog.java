/*
 * Dialog that takes its content from a layout resource and sizes and places its window when it is
 * constructed. One pair of constructors derives the size from the screen, and the other takes
 * explicit pixel sizes plus a window animation. tag is a free string that callers can attach to
 * tell dialogs apart.
 */
package com.ixvilix.unity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixvilix.unity.R;
import com.ixvilix.unity.utils.ScreenUtil;

public class CommonDialog extends Dialog {

    private String tag;

    /**
     * The two constants form fractions of the screen: width is WIDTH_PERCENT/HEIGHT_PERCENT (two
     * thirds) and height is 1/HEIGHT_PERCENT (one third).
     */
    private final static int WIDTH_PERCENT = 2;
    private final static int HEIGHT_PERCENT = 3;

    public CommonDialog(Context context, int resLayout) {
        this(context, resLayout, R.style.Theme_dialog, Gravity.CENTER);
    }

    public CommonDialog(Context context, int resLayout, int resStyle, int gravity) {
        super(context, resStyle);
        setContentView(resLayout);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int screenHeight = ScreenUtil.getScreenHeight(context);
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // The division runs before the multiply, so integer rounding happens first: a 1080 px
        // width gives 1080/3 = 360, then 720.
        wl.width = (screenWidth / HEIGHT_PERCENT) * WIDTH_PERCENT;
        wl.height = (screenHeight / HEIGHT_PERCENT);
        wl.gravity = gravity;
        window.setAttributes(wl);
    }

    public CommonDialog(Context context, int width, int height, int resLayout, int gravity) {
        // Uses the default dialog theme and the pop animation style.
        this(context, width, height, resLayout, R.style.Theme_dialog, gravity, R.style.pop_anim_style);
    }

    public CommonDialog(Context context, int width, int height, int resLayout, int styleRes, int gravity, int animStyle) {
        super(context, styleRes);
        setContentView(resLayout);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Accepts pixel sizes or the LayoutParams constants such as MATCH_PARENT or WRAP_CONTENT.
        lp.width = width;
        lp.height = height;
        lp.gravity = gravity;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(animStyle);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
