/*
 * Opens a full-screen image preview for a JSON array of image URLs, starting at the given index,
 * with a numeric page indicator.
 */
package com.ixvilix.unity.utils;

import android.app.Activity;

import com.ixvilix.unity.bean.PluginIThumbViewInfo;
import com.previewlibrary.GPreviewBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageHelper {

    /**
     * 显示大图
     */
    public static void ShowImagePager(Activity context, JSONArray imgUrl, int index) {
        ArrayList list = new ArrayList<>();
        // An empty array opens nothing.
        if (imgUrl.length() > 0) {
            for (int i = 0; i < imgUrl.length(); i++) {
                try {
                    // Each element is converted with toString, so non-string entries become their
                    // JSON text. An unreadable element is logged and skipped, which shifts later
                    // positions relative to index.
                    String url = imgUrl.get(i).toString();
                    list.add(new PluginIThumbViewInfo(url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            GPreviewBuilder.from(context)
                    .setData(list)
                    .setCurrentIndex(index)
                    .setSingleFling(true)
                    .setDrag(true)
                    .setType(GPreviewBuilder.IndicatorType.Number)
                    .start();
        }
    }
}
