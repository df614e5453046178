// Stand-in for the host framework's context parameters (host program, not served): the image folder under this app's files dir.
package com.evlenor.filepreview;

import java.io.File;

public class ECContextParameter {

    public static final String IMAGE_PATH = new File(YzjFoundationEnv.getApp().getFilesDir(), "image").getAbsolutePath();
}
