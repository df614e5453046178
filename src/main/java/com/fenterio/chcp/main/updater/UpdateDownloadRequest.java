package com.fenterio.chcp.main.updater;

import android.content.Context;

import com.fenterio.chcp.main.model.PluginFilesStructure;

import java.util.Map;

/**
 * Data of one update download: where the package comes from and which release of which app is installed.
 */
public class UpdateDownloadRequest {

    private final PluginFilesStructure currentReleaseFileStructure;

    private UpdateDownloadRequest(Builder builder) {
        currentReleaseFileStructure = new PluginFilesStructure(builder.context, builder.id, builder.currentReleaseVersion);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * @return folders of the app, pointing at the installed release until a task switches them
     */
    public PluginFilesStructure getCurrentReleaseFileStructure() {
        return currentReleaseFileStructure;
    }

    /**
     * The workers take the package URL and md5 from their {@code DownloadInfo}; URL, native version
     * and headers are kept here as the callers give them.
     */
    public static class Builder {
        private final Context context;
        private String configURL;
        private int currentNativeVersion;
        private String currentReleaseVersion;
        private Map<String, String> requestHeaders;
        private String id;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setConfigURL(String configURL) {
            this.configURL = configURL;
            return this;
        }

        public Builder setCurrentNativeVersion(int currentNativeVersion) {
            this.currentNativeVersion = currentNativeVersion;
            return this;
        }

        public Builder setCurrentReleaseVersion(String currentReleaseVersion) {
            this.currentReleaseVersion = currentReleaseVersion;
            return this;
        }

        public Builder setRequestHeaders(Map<String, String> requestHeaders) {
            this.requestHeaders = requestHeaders;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public UpdateDownloadRequest build() {
            return new UpdateDownloadRequest(this);
        }
    }
}
