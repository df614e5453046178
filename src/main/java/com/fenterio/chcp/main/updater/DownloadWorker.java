package com.fenterio.chcp.main.updater;

import android.util.Log;

import com.fenterio.chcp.main.config.ApplicationConfig;
import com.fenterio.chcp.main.config.DownloadInfo;
import com.fenterio.chcp.main.events.NothingToUpdateEvent;
import com.fenterio.chcp.main.events.UpdateDownloadErrorEvent;
import com.fenterio.chcp.main.events.UpdateIsReadyToInstallEvent;
import com.fenterio.chcp.main.events.WorkerEvent;
import com.fenterio.chcp.main.model.ChcpError;
import com.fenterio.chcp.main.model.PluginFilesStructure;
import com.fenterio.chcp.main.network.FileDownloader;
import com.fenterio.chcp.main.storage.ApplicationConfigStorage;
import com.fenterio.chcp.main.utils.FilesUtility;

import java.io.File;
import java.io.IOException;

/**
 * This class carries out download worker task.
 * It downloads the release zip into a 'tmp' release folder, verifies its md5, unzips it,
 * loads the application config from the unzipped content and copies the content
 * into the folder of the release version named in that config.
 */
public class DownloadWorker implements WorkerTask {

    private DownloadInfo downloadInfo;

    private UpdateDownloadRequest request;
    // outcome of the task
    private WorkerEvent resultEvent;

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
     * Handle success outcome.
     */
    private void setSuccessResult(ApplicationConfig appConfig) {
        resultEvent = new UpdateIsReadyToInstallEvent(appConfig);
        resultEvent.data().put("appId", downloadInfo.getAppId());
    }

    /**
     * Handle nothing-to-update outcome.
     */
    private void setNothingToUpdateResult(ApplicationConfig appConfig) {
        resultEvent = new NothingToUpdateEvent(appConfig);
    }

    /**
     * Constructor.
     *
     * @param request - update download request with all necessary data
     */
    public DownloadWorker(UpdateDownloadRequest request, DownloadInfo downloadInfo) {
        this.request = request;
        this.downloadInfo = downloadInfo;
    }

    /**
     * Run task.
     */
    @Override
    public void run() {
        try {

            ApplicationConfigStorage appConfigStorage = new ApplicationConfigStorage();


            // 下载 存储tmp
            request.getCurrentReleaseFileStructure().switchToRelease("tmp");

            File downloadFloder = new File(request.getCurrentReleaseFileStructure().getDownloadFolder());
            if (!downloadFloder.exists())
                downloadFloder.mkdirs();

            Log.d("kratos", "download start:" + request.getCurrentReleaseFileStructure().getDownloadFolder());
            Log.d("kratos", "download url:" + downloadInfo.getDownloadUrl());

            FileDownloader.download(
                    downloadInfo.getDownloadUrl(),
                    request.getCurrentReleaseFileStructure().getDownloadFolder() + File.separator + "cordova.zip",
                    downloadInfo.getMd5(),
                    null
            );

            Log.d("kratos", "download success:" + request.getCurrentReleaseFileStructure().getDownloadFolder());

            //解压 zip
            FileDownloader.unzipFile(
                    request.getCurrentReleaseFileStructure().getDownloadFolder() + File.separator + "cordova.zip",
                    request.getCurrentReleaseFileStructure().getDownloadFolder()
            );


            ApplicationConfig appConfig = appConfigStorage.loadFromFolder(request.getCurrentReleaseFileStructure().getDownloadFolder());
            if (appConfig == null) {
                setErrorResult(ChcpError.LOCAL_VERSION_OF_APPLICATION_CONFIG_NOT_FOUND, null);
                return;
            }
            String tmpDownloadFloder = request.getCurrentReleaseFileStructure().getDownloadFolder();
            String releaseVersion = appConfig.getContentConfig().getReleaseVersion();
            if (!isFolderName(releaseVersion)) {
                throw new IOException("Invalid release version in application config: " + releaseVersion);
            }
            request.getCurrentReleaseFileStructure().switchToRelease(releaseVersion);
            FileDownloader.copyFolder(tmpDownloadFloder, request.getCurrentReleaseFileStructure().getDownloadFolder());

            setSuccessResult(appConfig);
        } catch (Exception e) {
            Log.d("kratos", "下载或者解压出错:" + e.getMessage());
            e.printStackTrace();


            // 删除整个目录及其文件
            cleanUp(request.getCurrentReleaseFileStructure());

            if (e instanceof IllegalArgumentException)//  md5不一致
                setErrorResult(ChcpError.MD5_ERROR, null);
            else if (e instanceof IOException)// 解压异常
                setErrorResult(ChcpError.NEW_APPLICATION_CONFIG_IS_INVALID, null);
            else
                setErrorResult(ChcpError.FAILED_TO_DOWNLOAD_UPDATE_FILES, null);
        }
    }


    /**
     * Clean up download folder.
     * This method is called to clean up all the data when error is occurred during downloading.
     */
    private void cleanUp(PluginFilesStructure files) {
        FilesUtility.delete(files.getContentFolder());
    }

    /**
     * Check that the release version names a single folder inside the releases folder.
     */
    private static boolean isFolderName(String name) {
        if (name == null) {
            return false;
        }
        return !".".equals(name) && !"..".equals(name) && new File(name).getName().equals(name);
    }
}
