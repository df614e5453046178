/*
 * Wraps a single image URL as an IThumbViewInfo that can be passed in a Parcel. Only the URL is
 * written: writeToParcel writes it, and the Parcel constructor, reached through CREATOR, reads it
 * back. getBounds and getVideoUrl always return null.
 */
package com.ixvilix.unity.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.previewlibrary.enitity.IThumbViewInfo;

public class PluginIThumbViewInfo implements IThumbViewInfo {

    private String url;

    public PluginIThumbViewInfo(String url) {
        this.url = url;
    }

    public PluginIThumbViewInfo(Parcel in) {
        // Fields must be read in the same order that writeToParcel writes them, so adding a field
        // means changing both methods.
        url = in.readString();
    }

    public static final Parcelable.Creator<PluginIThumbViewInfo> CREATOR = new Parcelable.Creator<PluginIThumbViewInfo>() {
        @Override
        public PluginIThumbViewInfo createFromParcel(Parcel in) {
            return new PluginIThumbViewInfo(in);
        }

        @Override
        public PluginIThumbViewInfo[] newArray(int size) {
            return new PluginIThumbViewInfo[size];
        }
    };

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
