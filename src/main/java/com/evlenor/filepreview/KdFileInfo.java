/*
 * Carries one file's id, name, extension, size and preview address between screens as a
 * Serializable value. From the id it builds the portal download address and looks up the cookie
 * the web view holds for that address.
 */
package com.evlenor.filepreview;

import android.webkit.CookieManager;

import com.ixvilix.unity.network.HttpManager;

import java.io.Serializable;

/**
 * 文件信息：由 Intent 的 previewfile 附加值或 scheme 的 fileid/filename/fileext/filesize 得到
 */
public class KdFileInfo implements Serializable {

    /**
     * A fixed value keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String fileId;
    private String fileName;
    private String fileExt;
    private long fileLength;
    private String previewUrl;
    private boolean encrypted;

    public KdFileInfo(String fileId, String fileName, String fileExt, long fileLength, String previewUrl) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.fileExt = fileExt;
        this.fileLength = fileLength;
        this.previewUrl = previewUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * 门户服务器上的文件下载地址
     */
    public String getBgyDownloadUrl() {
        // The file id is appended as the last path segment before HttpManager.toServer returns the
        // final address.
        return HttpManager.toServer("https://api.mobile-portal.example/app/file/v1/file/" + fileId);
    }

    /**
     * web 容器为下载地址保存的 cookie（如单点登录 cookie），没有时为 null
     */
    public String getCookie() {
        // Reusing getBgyDownloadUrl means the cookie is looked up for exactly the address a
        // download would use.
        return CookieManager.getInstance().getCookie(getBgyDownloadUrl());
    }
}
