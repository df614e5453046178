/*
 * Holder for one user-center menu row, read by UserCenterMeunAdapter: an icon drawable, a title,
 * text for the right side and two int flags.
 */
package com.ixvilix.unity.bean;

import android.graphics.drawable.Drawable;

public class UserCenterMeun {
    private Drawable icon;
    private String title;
    /**
     * Flag for the adapter: 0 hides the right icon, and any other value shows it.
     */
    private int rightShowRes;
    /**
     * A value of 1 makes the adapter hide the row's trailing view.
     */
    private int isLast;
    private String rightTitle;

    public UserCenterMeun(Drawable icon, String title, int rightShowRes, int isLast,String rightTitle) {
        this.icon = icon;
        this.title = title;
        this.rightShowRes = rightShowRes;
        this.isLast = isLast;
        this.rightTitle=rightTitle;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public void setRightTitle(String rightTitle) {
        this.rightTitle = rightTitle;
    }

    public UserCenterMeun() {
    }

    /**
     * Leaves rightTitle null, and the adapter then shows empty text on the right.
     */
    public UserCenterMeun(Drawable icon, String title, int rightShowRes, int isLast) {
        this.icon = icon;
        this.title = title;
        this.rightShowRes = rightShowRes;
        this.isLast = isLast;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRightShowRes() {
        return rightShowRes;
    }

    public void setRightShowRes(int rightShowRes) {
        this.rightShowRes = rightShowRes;
    }

    public int getIsLast() {
        return isLast;
    }

    public void setIsLast(int isLast) {
        this.isLast = isLast;
    }
}
