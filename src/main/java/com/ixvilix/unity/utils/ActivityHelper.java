/*
 * Keeps one process-wide registry of activities, holding each through a WeakReference so
 * registration does not keep it in memory. Activities are matched by hashCode, not by reference.
 * addActivity skips duplicates, and removeActivity drops the first match. closeAllOtherActivities
 * finishes and unregisters every tracked live activity except the one given, and does nothing
 * unless that one is registered itself.
 */
package com.ixvilix.unity.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvilix.unity.activity.MainActivity;
import com.ixvilix.unity.common.logger.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityHelper {
    private static ActivityHelper sInstance;
    /**
     * Loops skip entries whose activity has been collected by testing get() for null.
     */
    private List<WeakReference<AppCompatActivity>> mActivities;

    private ActivityHelper() {
        mActivities = new ArrayList<>();
    }

    public static ActivityHelper getInstance() {
        // Check and creation run under the class lock, so concurrent first calls share one
        // instance.
        synchronized (ActivityHelper.class) {
            if (sInstance == null) {
                sInstance = new ActivityHelper();
            }
        }
        return sInstance;
    }

    public void addActivity(AppCompatActivity activity) {
        if (!alreadyContains(activity)) {
            mActivities.add(new WeakReference<>(activity));
        }
    }

    public void removeActivity(AppCompatActivity activity) {
        if (alreadyContains(activity)) {
            Iterator<WeakReference<AppCompatActivity>> iterator = mActivities.iterator();
            while (iterator.hasNext()) {
                WeakReference<AppCompatActivity> weakReference = iterator.next();
                if (weakReference.get() != null && weakReference.get().hashCode() == activity.hashCode()) {
                    iterator.remove();
                    // Stops at the first match, since addActivity keeps hash codes unique among
                    // live entries.
                    break;
                }
            }
        }
    }


    private boolean alreadyContains(AppCompatActivity activity) {
        for (WeakReference<AppCompatActivity> weakReference : mActivities) {
            if (weakReference.get() != null && weakReference.get().hashCode() == activity.hashCode()) {
                return true;
            }
        }

        return false;
    }

    public void closeAllOtherActivities(AppCompatActivity activity) {
        if (alreadyContains(activity)) {
            Iterator<WeakReference<AppCompatActivity>> iterator = mActivities.iterator();
            // Logs the kept activity's hash so it can be compared with the hashes logged for each
            // activity that is finished.
            Log.e("测试activity2", activity.hashCode() + "");
            while (iterator.hasNext()) {
                AppCompatActivity current = iterator.next().get();
                if (current != null) {
                    int hashCode = activity.hashCode();
                    Log.e("测试activity", current.hashCode() + "");
                    if (current.hashCode() != hashCode) {
                        // A MainActivity gets setNeedKill(false) before it is finished. Both
                        // branches unregister through the iterator, which avoids
                        // ConcurrentModificationException, and then call finish().
                        if (current instanceof MainActivity) {
                            ((MainActivity) current).setNeedKill(false);
                            //正常情况做动作
                            iterator.remove();
                            current.finish();
                        } else {
                            //正常情况做动作
                            iterator.remove();
                            current.finish();
                        }
                    }
                }
            }
        }
    }
}
