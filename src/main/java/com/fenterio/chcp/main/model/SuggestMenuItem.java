/*
 * Plain data holder for a suggested menu entry. It has a name and an int link type, plus either a
 * mobile link or an app id and path with optional extra data. Each constructor fills one of these
 * groups and leaves the other fields null, or zero for the link type. Setters let any field be
 * changed afterwards.
 */
package com.fenterio.chcp.main.model;

public class SuggestMenuItem {
    private String name;
    private String mobileLink;
    private int linkType;
    private String appId;
    private String path;
    private String extraData;

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Link-style item: appId, path and extraData stay null.
     */
    public SuggestMenuItem(String name, int linkType, String mobileLink) {
        this.name = name;
        this.mobileLink = mobileLink;
        this.linkType = linkType;
    }

    /**
     * App-style item: mobileLink and extraData stay null.
     */
    public SuggestMenuItem(String name, int linkType, String appId, String path) {
        this.name = name;
        this.linkType = linkType;
        this.appId = appId;
        this.path = path;
    }

    /**
     * Same as the four-argument app-style constructor, but extraData is also filled.
     */
    public SuggestMenuItem(String name, int linkType, String appId, String path, String extraData) {
        this.name = name;
        this.linkType = linkType;
        this.appId = appId;
        this.path = path;
        this.extraData = extraData;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * All fields start null and linkType starts at 0, so setters must fill the item.
     */
    public SuggestMenuItem() {
    }

    /**
     * linkType stays 0 here, so getLinkType gives 0 unless setLinkType is called.
     */
    public SuggestMenuItem(String name, String mobileLink) {
        this.name = name;
        this.mobileLink = mobileLink;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileLink() {
        return mobileLink;
    }

    public void setMobileLink(String mobileLink) {
        this.mobileLink = mobileLink;
    }
}
