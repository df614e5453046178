package com.ixvilix.unity.inter;

import android.app.Application;

/**
 * Receives ActivityLifeCallbackSdk's reports: every activity lifecycle call of the process, the
 * process's own foreground changes, and (in the main process) which process of the app came to
 * the foreground or left it.
 */
public interface OnLifeCallBackListener extends Application.ActivityLifecycleCallbacks {
    void onAppForeground(boolean isForeground);

    void onProcessForeground(boolean isForeground, String foregroundProcess, boolean isWebPage);
}
