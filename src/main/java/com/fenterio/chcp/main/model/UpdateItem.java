/*
 * Holds one package offered by the version service as six plain properties, filled only through
 * its setters with no checks and no derived values.
 */
package com.fenterio.chcp.main.model;

/**
 * One web or uni package offered by the version service.
 */
public class UpdateItem {
    private String appId;
    private String downUrl;
    private String versionName;
    /**
     * Defaults to 0 until set; nothing in this class relates it to versionName.
     */
    private int versionNumber;
    private String md5;
    /**
     * Defaults to false, so an item whose flag was never set reads as having no permission.
     */
    private boolean havePermission;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isHavePermission() {
        return havePermission;
    }

    public void setHavePermission(boolean havePermission) {
        this.havePermission = havePermission;
    }
}
