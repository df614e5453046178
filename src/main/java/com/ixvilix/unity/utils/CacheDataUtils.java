/*
 * Measures and empties the app's cache: the internal cache folder always, and the external cache
 * folder only while external storage is mounted. getTotalCacheSize sums both trees through
 * folderSize and turns the total into text with formatSize. clearAllCache empties both trees
 * through deleteContents and keeps the two cache folders themselves.
 */
package com.ixvilix.unity.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The app's cache: its internal cache folder and, when storage is mounted, its external one.
 */
public class CacheDataUtils {

    /**
     * Size of the cache as text ("0Byte", "12.5KB", "3.02MB", ...).
     */
    public static String getTotalCacheSize(Context context) {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += folderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // Null comes from a missing folder or from listFiles on a plain file, and either one ends
        // the recursion.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children go first, because File.delete fails on a directory that still has entries.
            deleteContents(file);
            file.delete();
        }
    }

    private static long folderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += folderSize(child);
        }
        return size;
    }

    private static String formatSize(long size) {
        if (size < 1024) {
            return size + "Byte";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // For 1536 bytes, one division gives 1.5 with unit 0, so the text is "1.5KB". The loop
        // never goes past TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + units[unit];
    }
}
