/*
 * Plain bean for one launcher ad that fastjson builds through the no-argument constructor and
 * setters and writes back through the getters. MainActivity copies isCurrent and
 * currentDisplayTimes from the stored ad with the same picture when it refreshes the list.
 */
package com.ixvilix.unity.bean;

/**
 * One launcher ad. The launcher keeps the list as a JSON array under LAUNCHER_AD (fastjson), with
 * isCurrent as its rotation cursor and currentDisplayTimes counted against displayTimes.
 * startTime and endTime are epoch milliseconds.
 */
public class AdInfo {
    private int isCurrent;
    /**
     * Boxed Long, so it stays null when the JSON lacks it, whereas the int fields default to 0.
     */
    private Long startTime;
    private Long endTime;
    private int displayTimes;
    private int currentDisplayTimes;
    /**
     * Used as the identity of an ad when a refreshed list is merged with the stored one.
     */
    private String picture;
    private int jumpMode;
    private String link;

    /**
     * Needed by fastjson to create instances while parsing.
     */
    public AdInfo() {
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public int getDisplayTimes() {
        return displayTimes;
    }

    public void setDisplayTimes(int displayTimes) {
        this.displayTimes = displayTimes;
    }

    public int getCurrentDisplayTimes() {
        return currentDisplayTimes;
    }

    public void setCurrentDisplayTimes(int currentDisplayTimes) {
        this.currentDisplayTimes = currentDisplayTimes;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getJumpMode() {
        return jumpMode;
    }

    public void setJumpMode(int jumpMode) {
        this.jumpMode = jumpMode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
