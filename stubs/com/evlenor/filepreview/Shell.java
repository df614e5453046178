// Stand-in for the host framework's shell settings (host program, not served): the app data folder under this app's files dir.
package com.evlenor.filepreview;

import java.io.File;

public class Shell {

    public static final String SHELL_APP_DATA_BASE_DIR = new File(YzjFoundationEnv.getApp().getFilesDir(), "appdata").getAbsolutePath();
}
