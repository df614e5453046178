/*
 * Worker event named chcp_downloadProgress that carries only the application config and passes
 * null as its second argument.
 */
package com.fenterio.chcp.main.events;

import com.fenterio.chcp.main.config.ApplicationConfig;

/**
 * Event about the progress of files downloading.
 */
public class DownloadProgressEvent extends WorkerEvent {

    public static final String EVENT_NAME = "chcp_downloadProgress";

    public DownloadProgressEvent(ApplicationConfig appConfig) {
        super(EVENT_NAME, null, appConfig);
    }

}
