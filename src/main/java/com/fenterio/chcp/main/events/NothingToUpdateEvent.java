package com.fenterio.chcp.main.events;

import com.fenterio.chcp.main.config.ApplicationConfig;

/**
 * Event that the installed release is already the newest one.
 */
public class NothingToUpdateEvent extends WorkerEvent {

    public static final String EVENT_NAME = "chcp_nothingToUpdate";

    public NothingToUpdateEvent(ApplicationConfig appConfig) {
        super(EVENT_NAME, null, appConfig);
    }
}
