/*
 * Holds the URL, app id, md5 and release version of one download. It is built either from explicit
 * values or from a JSON object. When built from JSON, any missing key becomes an empty string. All
 * four fields stay mutable through setters, so a later setter call changes what readers of the
 * same instance see.
 */
package com.fenterio.chcp.main.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class holds all information on download.
 *
 */
public class DownloadInfo {
    // region Keys

    private static final String APP_ID = "appId";
    /**
     * These keys are read only by the JSON constructor; the explicit constructor and the setters
     * never use them.
     */
    private static final String DOWNLOAD_URL = "downloadUrl";
    private static final String MD5 = "md5";
    private static final String RELEASE_VERSION = "releaseVersion";

    // endregion

    private String downloadUrl;
    private String appId;
    private String md5;
    private String releaseVersion;


    /**
     * Stores the four values as given, with no checks, so any of them may be null.
     */
    public DownloadInfo(String downloadUrl,String appId, String md5,String releaseVersion) {
        this.downloadUrl = downloadUrl;
        this.appId = appId;
        this.md5 = md5;
        this.releaseVersion = releaseVersion;
    }

    /**
     * A null object is rejected with JSONException rather than leaving the fields null. Each field
     * is read with optString and an empty default, so {"appId":"x"} gives appId "x" and "" for the
     * URL, md5 and release version instead of throwing.
     */
    public DownloadInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) throw new JSONException("Can't parse null json object");
        downloadUrl = jsonObject.optString(DOWNLOAD_URL, "");
        appId = jsonObject.optString(APP_ID, "");
        md5 = jsonObject.optString(MD5, "");
        releaseVersion = jsonObject.optString(RELEASE_VERSION, "");
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }
}
