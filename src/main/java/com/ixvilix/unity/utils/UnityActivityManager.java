/*
 * Holds a process-wide singleton that remembers the current Activity without keeping it alive.
 */
package com.ixvilix.unity.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class UnityActivityManager {
    private static UnityActivityManager sInstance = new UnityActivityManager();

    /**
     * A weak reference lets a finished Activity be collected; setCurrentActivity replaces it.
     */
    private WeakReference<Activity> sCurrentActivityWeakRef;

    private UnityActivityManager() {
    }

    public static UnityActivityManager getInstance() {
        return sInstance;
    }

    /**
     * Returns null before any set call or once the Activity has been collected.
     */
    public Activity getCurrentActivity() {

        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null && sCurrentActivityWeakRef.get() != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }

        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<>(activity);
    }
}
