package com.example.mlog;

import android.content.Context;
import android.util.Log;

import com.example.mlog.database.MlogDatabase;
import com.example.mlog.entry.BgyLog;
import com.example.mlog.repository.BgyLogRepository;

/**
 * Entry point of the log library. init opens the store; addUniMLog queues one row for it with
 * status 0 (not uploaded). Nothing gives this class an upload address, so it uploads nothing.
 */
public class MLog {
    private static final int PLATFORM_ANDROID = 1;
    private static MLog mInstance;
    private boolean debug;
    private String appName;
    private BgyLogRepository mBgyLogRepository;

    public interface CallBackListener {
        void onInitSuccess();

        void onError(int code, String msg);
    }

    private MLog() {
    }

    public static synchronized MLog getInstance() {
        if (mInstance == null) {
            mInstance = new MLog();
        }
        return mInstance;
    }

    /**
     * Opens (and on first use creates) the database on the calling thread, then reports through
     * the listener; any failure is reported as code -1 with the exception's message.
     */
    public void init(Context context, boolean debug, String appName, CallBackListener listener) {
        this.debug = debug;
        this.appName = appName;
        try {
            mBgyLogRepository = new BgyLogRepository(context.getApplicationContext());
            MlogDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        } catch (Exception e) {
            mBgyLogRepository = null;
            listener.onError(-1, e.getMessage());
            return;
        }
        listener.onInitSuccess();
    }

    /**
     * A log line from a mini-program: stored with the app name as system code, the tag as model
     * id and dplm in arg1. Ignored before a successful init.
     */
    public void addUniMLog(int level, String userAccount, String msg, String exception, String dplm, String tag) {
        if (debug) {
            Log.d("MLog", tag + ": " + msg);
        }
        if (mBgyLogRepository == null) {
            return;
        }
        BgyLog bgyLog = new BgyLog();
        bgyLog.setLogLevel(level);
        bgyLog.setCreateTime(System.currentTimeMillis());
        bgyLog.setPlatform(PLATFORM_ANDROID);
        bgyLog.setStatus(0);
        bgyLog.setUserId(userAccount);
        bgyLog.setLog(msg);
        bgyLog.setException(exception);
        bgyLog.setSystemCode(appName);
        bgyLog.setModelId(tag);
        bgyLog.setArg1(dplm);
        mBgyLogRepository.insertBgyLog(bgyLog);
    }
}
