/*
 * Tracks whether each process of the app is in the foreground. init, called in each process,
 * counts started activities: the first start and the last stop are reported to that process's
 * listener. When bindService has connected, the same change is sent as a message to LifeService.
 * LifeService passes each message to the listener that init registered in its own process, along
 * with the sender's process name and whether the activity was a Cordova page.
 */
package com.ixvilix.unity.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import com.ixvilix.unity.inter.OnLifeCallBackListener;
import com.ixvilix.unity.inter.OnLifeServiceLifeListener;

import org.apache.cordova.CordovaActivity;

/**
 * Foreground tracking for every process of the app. init (run in each process) counts the started
 * activities: the first start and the last stop are the process's foreground changes, reported to
 * the listener and sent to LifeService. LifeService runs in the main process and tells that
 * process's listener which process changed and whether its activity is a web page.
 */
public enum ActivityLifeCallbackSdk {
    /**
     * The single enum constant holds the state, and each process has its own copy of it.
     */
    INSTANCE;

    private static final String TAG = "ActivityLifeCallbackSdk";
    /**
     * The only message code sent or handled; LifeService ignores any other code.
     */
    private static final int MSG_PROCESS_FOREGROUND = 1;

    private boolean debug;
    private OnLifeCallBackListener listener;
    private String processName;
    /**
     * Number of activities currently started in this process; it moves from 0 to 1 on foreground
     * and from 1 to 0 on background.
     */
    private int startedCount;
    /**
     * Null until bindService connects, and set back to null on disconnect or on a failed send;
     * while it is null, changes reach only the local listener.
     */
    private Messenger service;

    /**
     * Must run before any activity starts, or the count misses it. Every callback calls the
     * listener, so the listener must not be null. init also resets the count to 0.
     */
    public void init(boolean debug, Application application, final OnLifeCallBackListener listener) {
        this.debug = debug;
        this.listener = listener;
        this.processName = processName(application);
        this.startedCount = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                listener.onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                listener.onActivityStarted(activity);
                // Post-increment reports only the 0 to 1 step. For example, A starts (0 to 1,
                // foreground), B starts (1 to 2), A stops (2 to 1) and B stops (1 to 0,
                // background).
                if (startedCount++ == 0) {
                    foregroundChanged(true, activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                listener.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                listener.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                listener.onActivityStopped(activity);
                // The guard keeps the count from going below 0 when a stop arrives for an activity
                // whose start was never counted.
                if (startedCount > 0 && --startedCount == 0) {
                    foregroundChanged(false, activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                listener.onActivitySaveInstanceState(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                listener.onActivityDestroyed(activity);
            }
        });
    }

    /**
     * Binds LifeService; the binding is reported to serviceListener.
     */
    public void bindService(Context context, final OnLifeServiceLifeListener serviceListener) {
        // BIND_AUTO_CREATE starts LifeService if it is not already running.
        context.bindService(new Intent(context, LifeService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A null binder leaves no messenger, but the listener is still told the bind
                // succeeded.
                service = binder == null ? null : new Messenger(binder);
                serviceListener.onBindLifeServiceSuccess();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                serviceListener.onBindLifeServiceDisConnect();
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void foregroundChanged(boolean isForeground, Activity activity) {
        // The check is against org.apache.cordova.CordovaActivity, so any subclass of it counts as
        // a web page.
        boolean isWebPage = activity instanceof CordovaActivity;
        if (debug) {
            Log.d(TAG, processName + " foreground " + isForeground + " " + activity.getClass().getName());
        }
        listener.onAppForeground(isForeground);
        if (service != null) {
            // arg1 carries the foreground flag as 1 or 0, and the strings travel in a Bundle
            // because Bundle data can cross process boundaries.
            Message message = Message.obtain(null, MSG_PROCESS_FOREGROUND, isForeground ? 1 : 0, 0);
            Bundle data = new Bundle();
            data.putString("process", processName);
            data.putBoolean("isWebPage", isWebPage);
            message.setData(data);
            try {
                service.send(message);
            } catch (RemoteException e) {
                // A failed send drops the messenger, so later changes go only to the local
                // listener until the service connects again.
                service = null;
            }
        }
    }

    /**
     * Finds the running process whose pid matches this one and returns its name, falling back to
     * the package name when no entry matches or the process list is unavailable.
     */
    private static String processName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * The main-process end of the tracking: hands each process's foreground change to the
     * listener given to init in this process.
     */
    public static class LifeService extends Service {
        /**
         * The handler runs on the main looper, so the listener is called on this process's main
         * thread.
         */
        private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Reads the listener that init set in this process; before init it is null and
                // messages are dropped.
                OnLifeCallBackListener listener = INSTANCE.listener;
                if (msg.what == MSG_PROCESS_FOREGROUND && listener != null) {
                    Bundle data = msg.getData();
                    listener.onProcessForeground(msg.arg1 == 1, data.getString("process"), data.getBoolean("isWebPage"));
                }
            }
        });

        @Override
        public IBinder onBind(Intent intent) {
            return messenger.getBinder();
        }
    }
}
