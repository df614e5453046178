package com.fenterio.chcp.main.config;

/**
 * Content part of the application config: the release version of the web package.
 */
public class ContentConfig {

    private final String releaseVersion;

    public ContentConfig(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }
}
