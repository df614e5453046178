package com.fenterio.chcp.main.updater;

import android.util.Log;

import com.cloudwise.agent.app.mobile.events.MobileDispatcher;
import com.fenterio.chcp.main.config.DownloadInfo;
import com.fenterio.chcp.main.model.ChcpError;

import org.greenrobot.eventbus.EventBus;

/**
 * This class hides implementation details of working with {@link DownloadWorkerForUni} task.
 *
 */
public class DownloaderForUni {

    /**
     * Start download of the files from sever.
     *
     * @param request - update download request with all necessary data
     * @return {@code ChcpError.NONE}; the outcome ({@code chcp_updateDownloadFailed}
     * or {@code chcp_updateIsReadyToInstall}) will be fired in future
     */
    public static ChcpError download(UpdateDownloadRequest request, DownloadInfo downloadInfo) {
        // start download
        executeTask(new DownloadWorkerForUni(request, downloadInfo));

        return ChcpError.NONE;
    }

    /**
     * Execute worker task in a newly created thread.
     *
     * @param task task to run
     */
    private static void executeTask(final WorkerTask task) {
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                MobileDispatcher.CloudwiseThreadStart();
                task.run();

                Log.d("chcp@uni", "sen event : " + task.result().toString());

                // post outcome result to the EventManager
                EventBus.getDefault().post(task.result());
                MobileDispatcher.CloudwiseThreadEnd("java.lang.Runnable", "run");
            }
        });
        th.start();
    }
}
