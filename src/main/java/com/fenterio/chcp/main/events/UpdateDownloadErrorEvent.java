/*
 * Event posted when an update download fails, carrying the error and config; given the uni
 * download info, it also records that app's id under "appId" in its data.
 */
package com.fenterio.chcp.main.events;

import com.fenterio.chcp.main.bean.UniDownloadInfo;
import com.fenterio.chcp.main.config.ApplicationConfig;
import com.fenterio.chcp.main.model.ChcpError;

/**
 * Event that downloading an update failed.
 */
public class UpdateDownloadErrorEvent extends WorkerEvent {

    public static final String EVENT_NAME = "chcp_updateDownloadFailed";

    public UpdateDownloadErrorEvent(ChcpError error, ApplicationConfig appConfig) {
        super(EVENT_NAME, error, appConfig);
    }

    public UpdateDownloadErrorEvent(ChcpError error, ApplicationConfig appConfig, UniDownloadInfo uniDownloadInfo) {
        this(error, appConfig);
        // Only this constructor fills "appId"; the two-argument one leaves the data map empty.
        data().put("appId", uniDownloadInfo.getAppId());
    }
}
