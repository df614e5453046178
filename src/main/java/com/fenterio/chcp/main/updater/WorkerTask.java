package com.fenterio.chcp.main.updater;

import com.fenterio.chcp.main.events.WorkerEvent;

/**
 * A task run on a worker thread; its outcome is posted through EventBus.
 */
public interface WorkerTask {

    void run();

    WorkerEvent result();
}
