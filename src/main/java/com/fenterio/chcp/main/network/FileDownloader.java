package com.fenterio.chcp.main.network;

import com.fenterio.chcp.main.events.DownloadProgressEvent;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads, checks and unpacks update packages.
 */
public class FileDownloader {

    /**
     * Download a file, posting {@link DownloadProgressEvent}s (data "appId": the file name without
     * its extension, "progress": 0..100) while the size is known.
     *
     * @param url            where to get the file
     * @param filePath       where to save it
     * @param checkSum       expected md5 (hex) of the file
     * @param requestHeaders extra request headers, may be null
     * @throws IllegalArgumentException when the md5 of the file differs from {@code checkSum}
     * @throws IOException              when the file can't be fetched or saved
     */
    public static void download(String url, String filePath, String checkSum, Map<String, String> requestHeaders) throws IOException {
        File file = new File(filePath);
        String appId = file.getName().replaceFirst("\\.[^.]*$", "");
        MessageDigest md5 = DigestUtils.getMd5Digest();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (requestHeaders != null) {
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Failed to download " + url + ": HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int progress = -1;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    md5.update(buffer, 0, count);
                    done += count;
                    if (total > 0 && (int) (done * 100 / total) != progress) {
                        progress = (int) (done * 100 / total);
                        DownloadProgressEvent event = new DownloadProgressEvent(null);
                        event.data().put("appId", appId);
                        event.data().put("progress", progress);
                        EventBus.getDefault().post(event);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        String fileMd5 = new String(Hex.encodeHex(md5.digest()));
        if (!fileMd5.equalsIgnoreCase(checkSum)) {
            throw new IllegalArgumentException("md5 of " + url + " is " + fileMd5 + ", expected " + checkSum);
        }
    }

    /**
     * Unpack a zip file into a folder.
     *
     * @throws IOException when the zip can't be read, or an entry points outside the folder
     */
    public static void unzipFile(String zipPath, String folderPath) throws IOException {
        File folder = new File(folderPath);
        String folderCanonical = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                if (!target.getCanonicalPath().startsWith(folderCanonical)) {
                    throw new IOException("Zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(target)) {
                        IOUtils.copy(zip, out);
                    }
                }
            }
        }
    }

    /**
     * Copy the content of a folder into another one (created when absent).
     */
    public static void copyFolder(String fromPath, String toPath) throws IOException {
        File[] children = new File(fromPath).listFiles();
        if (children == null) {
            throw new IOException("Not a folder: " + fromPath);
        }
        new File(toPath).mkdirs();
        for (File child : children) {
            String target = toPath + File.separator + child.getName();
            if (child.isDirectory()) {
                copyFolder(child.getPath(), target);
            } else {
                try (InputStream in = new FileInputStream(child); OutputStream out = new FileOutputStream(target)) {
                    IOUtils.copy(in, out);
                }
            }
        }
    }
}
