/*
 * Plain holder for a personal-menu row: a title and two int flags, set through the three-argument
 * constructor or the setters.
 */
package com.ixvilix.unity.bean;

public class PersonalMeun {
    public PersonalMeun(String title, int rightShowRes, int isLast) {
        this.title = title;
        this.rightShowRes = rightShowRes;
        this.isLast = isLast;
    }

    public PersonalMeun() {
    }
    private String title;
    private int rightShowRes;
    /**
     * PersonalMeunAdapter hides the row's trailing view when this is 1.
     */
    private int isLast;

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
