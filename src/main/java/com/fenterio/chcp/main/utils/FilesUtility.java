package com.fenterio.chcp.main.utils;

import java.io.File;

/**
 * File helpers.
 */
public class FilesUtility {

    /**
     * Delete a file or a folder with all its content; nothing happens when it is absent.
     */
    public static void delete(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
