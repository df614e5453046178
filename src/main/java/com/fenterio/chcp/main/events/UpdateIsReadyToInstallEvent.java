package com.fenterio.chcp.main.events;

import com.fenterio.chcp.main.bean.UniDownloadInfo;
import com.fenterio.chcp.main.config.ApplicationConfig;

/**
 * Event that an update was downloaded: a web package copied to its release folder,
 * or a uni '.wgt' package ready to be released.
 */
public class UpdateIsReadyToInstallEvent extends WorkerEvent {

    public static final String EVENT_NAME = "chcp_updateIsReadyToInstall";

    private UniDownloadInfo uniDownloadInfo;

    public UpdateIsReadyToInstallEvent(ApplicationConfig appConfig) {
        super(EVENT_NAME, null, appConfig);
    }

    public UpdateIsReadyToInstallEvent(UniDownloadInfo uniDownloadInfo) {
        this((ApplicationConfig) null);
        this.uniDownloadInfo = uniDownloadInfo;
        data().put("appId", uniDownloadInfo.getAppId());
    }

    /**
     * @return the downloaded uni package, or null for a web package
     */
    public UniDownloadInfo uniDownloadInfo() {
        return uniDownloadInfo;
    }
}
