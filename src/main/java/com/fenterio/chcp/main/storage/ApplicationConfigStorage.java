package com.fenterio.chcp.main.storage;

import com.fenterio.chcp.main.config.ApplicationConfig;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the application config of an unpacked web package.
 */
public class ApplicationConfigStorage {

    /**
     * @param folder folder of the unpacked package
     * @return config from {@code <folder>/www/app_config.json}, or null when it is absent or not valid
     */
    public ApplicationConfig loadFromFolder(String folder) {
        File file = new File(folder + File.separator + "www", ApplicationConfig.FILE_NAME);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return ApplicationConfig.fromJson(IOUtils.toString(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }
}
