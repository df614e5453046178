package com.fenterio.chcp.main.updater;

/**
 * Installation of downloaded updates.
 */
public class UpdatesInstaller {

    /**
     * The download workers put a web package into its release folder themselves, so no separate
     * installation ever runs in this app.
     *
     * @return {@code true} while an installation is in progress
     */
    public static boolean isInstalling() {
        return false;
    }
}
