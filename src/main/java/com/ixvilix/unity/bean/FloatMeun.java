package com.ixvilix.unity.bean;

import android.graphics.drawable.Drawable;

/**
 * One entry of the floating menu: status -1 shows the local drawable, status 0 loads the
 * icon URL.
 */
public class FloatMeun {
    private String text;
    private int status;
    private Drawable drawable;
    private String icon;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
