package com.fenterio.chcp.main.config;

import android.content.Context;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Config of a web package, read from its {@code www/app_config.json}: {@code {"release": "1.0.0"}}.
 */
public class ApplicationConfig {

    public static final String FILE_NAME = "app_config.json";

    private final ContentConfig contentConfig;

    private ApplicationConfig(ContentConfig contentConfig) {
        this.contentConfig = contentConfig;
    }

    /**
     * Parse the config text.
     *
     * @return the config, or null when the text is not a JSON object with a release version
     */
    public static ApplicationConfig fromJson(String json) {
        try {
            String release = new JSONObject(json).optString("release", "");
            return release.isEmpty() ? null : new ApplicationConfig(new ContentConfig(release));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Config of the package bundled in {@code assets/apps/<appId>/www/<file>}.
     *
     * @return the config, or null when the file is missing or not valid
     */
    public static ApplicationConfig configFromAssets(Context context, String file, String appId) {
        String path = "apps" + File.separator + appId + File.separator + "www" + File.separator + file;
        try (InputStream in = context.getAssets().open(path)) {
            return fromJson(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    public ContentConfig getContentConfig() {
        return contentConfig;
    }
}
