/*
 * Answers questions about a file from its extension: its MIME type through Android's MimeTypeMap,
 * and whether it is audio by the musicType array resource.
 */
package com.evlenor.filepreview;

import android.webkit.MimeTypeMap;

import com.evlenor.unity.pro.R;

import java.io.File;
import java.util.Arrays;

public class DocFileUtil {

    /**
     * 按扩展名取 MIME 类型，未知时为通配类型
     */
    public static String getMIMEType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file.getName()));
        return type == null ? "*/*" : type;
    }

    /**
     * 扩展名（或以它结尾的文件名）是否在 musicType 列表中
     */
    public static boolean isAudioType(String ext) {
        return Arrays.asList(AndroidUtils.appCtx().getResources().getStringArray(R.array.musicType))
                .contains(extension(ext));
    }

    private static String extension(String name) {
        // Keeps the text after the last dot, lowercased, so "Song.MP3" gives "mp3"; with no dot
        // the index is -1 and the whole name is kept.
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }
}
