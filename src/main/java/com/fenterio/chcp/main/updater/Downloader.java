package com.fenterio.chcp.main.updater;

import com.cloudwise.agent.app.mobile.events.MobileDispatcher;
import com.fenterio.chcp.main.config.DownloadInfo;
import com.fenterio.chcp.main.model.ChcpError;

import org.greenrobot.eventbus.EventBus;

/**
 * This class hides implementation details of working with {@link DownloadWorker} task.
 */
public class Downloader {

    private static volatile boolean isExecuting;


    /**
     * @return 是否正在下载中
     */
    public static boolean isExecuting() {
        return isExecuting;
    }

    /**
     * Start download of the files from sever.
     *
     * @param request - update download request with all necessary data
     * @return {@code ChcpError.NONE} if download was started ({@code chcp_updateDownloadFailed}
     * or {@code chcp_updateIsReadyToInstall} events will be fired in future)
     *          or {@code ChcpError.DOWNLOAD_ALREADY_IN_PROGRESS} if downloading was already started (nothing will
     *          be fired in this case).
     */
    public static synchronized ChcpError download(UpdateDownloadRequest request, DownloadInfo downloadInfo) {
        if (isExecuting) return ChcpError.DOWNLOAD_ALREADY_IN_PROGRESS;
        if (UpdatesInstaller.isInstalling())
            return ChcpError.CANT_DOWNLOAD_UPDATE_WHILE_INSTALLATION_IN_PROGRESS;

        isExecuting = true;
        // start download
        executeTask(new DownloadWorker(request, downloadInfo));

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


                isExecuting = false;// 下载结束
                // post outcome result to the EventManager
                EventBus.getDefault().post(task.result());
                MobileDispatcher.CloudwiseThreadEnd("java.lang.Runnable", "run");
            }
        });
        th.start();
    }

}
