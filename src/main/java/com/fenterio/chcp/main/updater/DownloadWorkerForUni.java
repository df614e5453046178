/*
 * Downloads a uni app's '.wgt' package into the 'tmp' release folder of the request's file
 * structure. It records the outcome as an event that the caller reads through result() after run()
 * returns. run() points the file structure at 'tmp', downloads the package to '<appId>.wgt' while
 * checking it against the md5 from DownloadInfo, then builds a UniDownloadInfo for the success
 * event. On any exception it deletes the content folder and stores an error event carrying the app
 * id and release version.
 */
package com.fenterio.chcp.main.updater;

import android.util.Log;

import com.fenterio.chcp.main.bean.UniDownloadInfo;
import com.fenterio.chcp.main.config.ApplicationConfig;
import com.fenterio.chcp.main.config.DownloadInfo;
import com.fenterio.chcp.main.events.UpdateDownloadErrorEvent;
import com.fenterio.chcp.main.events.UpdateIsReadyToInstallEvent;
import com.fenterio.chcp.main.events.WorkerEvent;
import com.fenterio.chcp.main.model.ChcpError;
import com.fenterio.chcp.main.model.PluginFilesStructure;
import com.fenterio.chcp.main.network.FileDownloader;
import com.fenterio.chcp.main.utils.FilesUtility;

import java.io.File;
import java.io.IOException;

/**
 * This class carries out download worker task for uni apps.
 * It downloads the '.wgt' package of the app into a 'tmp' release folder, verifies its md5
 * and reports the local path of the package.
 */
public class DownloadWorkerForUni implements WorkerTask {

    /**
     * Supplies the URL, md5, app id and version. The app id names the package file and the version
     * is reported as is, without being read from the package.
     */
    private DownloadInfo downloadInfo;

    private UpdateDownloadRequest request;
    // outcome of the task
    private WorkerEvent resultEvent;

    /**
     * Null until run() has finished, so it must be read only after run() returns.
     */
    @Override
    public WorkerEvent result() {
        return resultEvent;
    }

    /**
     * Handle error outcome.
     *
     * @param error error code
     */
    private void setErrorResult(ChcpError error, ApplicationConfig appConfig) {
        resultEvent = new UpdateDownloadErrorEvent(error, appConfig);
    }

    /**
     * Attaches the app id and version so listeners can tell which package failed.
     */
    private void setErrorResult(ChcpError error, ApplicationConfig appConfig, UniDownloadInfo uniDownloadInfo) {
        resultEvent = new UpdateDownloadErrorEvent(error, appConfig, uniDownloadInfo);
    }

    /**
     * Handle success outcome.
     */
    private void setSuccessResult(UniDownloadInfo uniDownloadInfo) {
        // The success event is built from uniDownloadInfo alone, with no application config.
        resultEvent = new UpdateIsReadyToInstallEvent(uniDownloadInfo);
    }

    /**
     * Constructor.
     *
     * @param request - update download request with all necessary data
     */
    public DownloadWorkerForUni(UpdateDownloadRequest request, DownloadInfo downloadInfo) {
        this.request = request;
        this.downloadInfo = downloadInfo;
    }

    /**
     * Run task.
     */
    @Override
    public void run() {
        try {

            // 下载 存储tmp
            request.getCurrentReleaseFileStructure().switchToRelease("tmp");

            // The folder and its parents are created if missing, so the downloader can write the
            // package file there.
            File downloadFloder = new File(request.getCurrentReleaseFileStructure().getDownloadFolder());
            if (!downloadFloder.exists())
                downloadFloder.mkdirs();

            Log.d("chcp@uni", "download start:" + request.getCurrentReleaseFileStructure().getDownloadFolder());

            // The md5 is passed to the downloader. The catch block treats an
            // IllegalArgumentException as an md5 mismatch.
            FileDownloader.download(
                    downloadInfo.getDownloadUrl(),
                    request.getCurrentReleaseFileStructure().getDownloadFolder() + File.separator + downloadInfo.getAppId() + ".wgt",
                    downloadInfo.getMd5(),
                    null
            );

            Log.d("chcp@uni", "download success:" + request.getCurrentReleaseFileStructure().getDownloadFolder());

            // Built only after the download returned normally. For example, appId "demo" gives a
            // local path of <absolute tmp folder>/demo.wgt, matching the file just written.
            UniDownloadInfo uniDownloadInfo = new UniDownloadInfo();
            uniDownloadInfo.setAppId(downloadInfo.getAppId());
            uniDownloadInfo.setVersion(downloadInfo.getReleaseVersion());
            uniDownloadInfo.setLocalPath(downloadFloder.getAbsolutePath() + File.separator + downloadInfo.getAppId() + ".wgt");

            setSuccessResult(uniDownloadInfo);

        } catch (Exception e) {
            Log.d("chcp@uni", "download failed:" + request.getCurrentReleaseFileStructure().getDownloadFolder() + e.getMessage());
            e.printStackTrace();

            // 删除整个目录及其文件
            cleanUp(request.getCurrentReleaseFileStructure());

            // Only IllegalArgumentException maps to MD5_ERROR. IOException and every other
            // exception both give FAILED_TO_DOWNLOAD_UPDATE_FILES. Each branch sets the app id and
            // version but no local path.
            if (e instanceof IllegalArgumentException) {//  md5不一致
                UniDownloadInfo uniDownloadInfo = new UniDownloadInfo();
                uniDownloadInfo.setAppId(downloadInfo.getAppId());
                uniDownloadInfo.setVersion(downloadInfo.getReleaseVersion());
                setErrorResult(ChcpError.MD5_ERROR, null, uniDownloadInfo);
            } else if (e instanceof IOException) {
                UniDownloadInfo uniDownloadInfo = new UniDownloadInfo();
                uniDownloadInfo.setAppId(downloadInfo.getAppId());
                uniDownloadInfo.setVersion(downloadInfo.getReleaseVersion());
                setErrorResult(ChcpError.FAILED_TO_DOWNLOAD_UPDATE_FILES, null, uniDownloadInfo);
            } else {
                UniDownloadInfo uniDownloadInfo = new UniDownloadInfo();
                uniDownloadInfo.setAppId(downloadInfo.getAppId());
                uniDownloadInfo.setVersion(downloadInfo.getReleaseVersion());
                setErrorResult(ChcpError.FAILED_TO_DOWNLOAD_UPDATE_FILES, null, uniDownloadInfo);
            }

        }
    }


    /**
     * Clean up download folder.
     * This method is called to clean up all the data when error is occurred during downloading.
     */
    private void cleanUp(PluginFilesStructure files) {
        // Runs only from the catch block in run().
        FilesUtility.delete(files.getContentFolder());
    }


}
