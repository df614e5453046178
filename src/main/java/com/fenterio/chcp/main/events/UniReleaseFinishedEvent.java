package com.fenterio.chcp.main.events;

import com.fenterio.chcp.main.config.ApplicationConfig;

/**
 * Event about a finished uni release.
 *
 */
public class UniReleaseFinishedEvent extends WorkerEvent {
    // region Constructor

    public static final String EVENT_NAME = "chcp_uni_released";

    public UniReleaseFinishedEvent(ApplicationConfig appConfig) {
        super(EVENT_NAME, null, appConfig);
    }


    // endregion
}
