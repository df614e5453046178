/*
 * Small string helpers: a null-or-whitespace test, and byte counts to size text.
 */
package com.evlenor.filepreview;

import java.text.DecimalFormat;

public class StringUtils {

    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 字节数转为可读的大小，如 "1536" 为 "1.5KB"
     */
    public static String getFileSize(String length) {
        // parseLong throws NumberFormatException for null, blank or non-numeric text.
        double size = Long.parseLong(length);
        int unit = 0;
        // Divides by 1024 until below 1024 or at TB: 5242880 becomes 5120, then 5 with unit MB,
        // printed "5MB".
        while (size >= 1024 && unit < SIZE_UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(size) + SIZE_UNITS[unit];
    }
}
