package com.fenterio.chcp.main.bean;

/**
 * A downloaded uni app package: its app id, release version and local '.wgt' path.
 */
public class UniDownloadInfo {
    private String appId;
    private String version;
    private String localPath;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
