package com.fenterio.chcp.main.events;

import com.fenterio.chcp.main.config.ApplicationConfig;
import com.fenterio.chcp.main.model.ChcpError;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the events the update tasks post through EventBus.
 */
public class WorkerEvent {

    private final String name;
    private final ChcpError error;
    private final ApplicationConfig applicationConfig;
    private final Map<String, Object> data = new HashMap<>();

    public WorkerEvent(String name, ChcpError error, ApplicationConfig applicationConfig) {
        this.name = name;
        this.error = error;
        this.applicationConfig = applicationConfig;
    }

    public ChcpError error() {
        return error;
    }

    public ApplicationConfig applicationConfig() {
        return applicationConfig;
    }

    /**
     * @return mutable extra data of the event ("appId", "progress", "result", ...)
     */
    public Map<String, Object> data() {
        return data;
    }

    @Override
    public String toString() {
        return name + " error=" + error + " data=" + data;
    }
}
