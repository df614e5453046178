package com.fenterio.chcp.main.model;

import android.content.Context;

import java.io.File;

/**
 * Folders of one app's releases: {@code <files>/chcp/<appId>/<release>}.
 * Files of a release are downloaded straight into its folder.
 */
public class PluginFilesStructure {

    private final String appFolder;
    private String contentFolder;

    public PluginFilesStructure(Context context, String appId, String releaseVersion) {
        appFolder = context.getFilesDir().getAbsolutePath() + File.separator + "chcp" + File.separator + appId;
        switchToRelease(releaseVersion);
    }

    public void switchToRelease(String releaseVersion) {
        contentFolder = appFolder + File.separator + releaseVersion;
    }

    public String getContentFolder() {
        return contentFolder;
    }

    public String getDownloadFolder() {
        return contentFolder;
    }
}
