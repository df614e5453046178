/*
 * Wraps a BgyLogDao taken once, in the constructor, from the MlogDatabase singleton, and every
 * later call reuses that DAO. Writes go to one-shot AsyncTasks so they run off the calling thread.
 * Reads go straight to the DAO and return either LiveData or plain Lists on the caller's thread.
 * closeDataBase closes the database and nulls the reference, so a second call does nothing.
 */
package com.example.mlog.repository;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.example.mlog.dao.BgyLogDao;
import com.example.mlog.database.MlogDatabase;
import com.example.mlog.entry.BgyLog;

import java.util.List;

public class BgyLogRepository {
    private int status;
    private BgyLogDao mBgyLogDao;
    private LiveData<List<BgyLog>> mBgyLog;
    private MlogDatabase mAppDatabase;

    /**
     * getInstance is given the context each time a repository is built, so several repositories
     * can share one database object.
     */
    public BgyLogRepository(Context context) {
        mAppDatabase = MlogDatabase.getInstance(context);
        mBgyLogDao = mAppDatabase.bgyLogDao();
        mBgyLog = mBgyLogDao.getAllBgyLog();
    }
    // Observed LiveData will notify the observer when the data has changed.
    public LiveData<List<BgyLog>> getAllBgyLog() {
        return mBgyLogDao.getAllBgyLog();
    }
    public LiveData<List<BgyLog>> findByStatus(int status,int pageSize,int pageIndex){
        return mBgyLogDao.findBgyLogbyStatus(status,pageSize,pageIndex);
    }

    public void insertBgyLog(BgyLog... bgyLogs) {
        // A new task is built for each call because an AsyncTask instance can be executed only
        // once. The varargs array becomes the task's params, and the method returns before the
        // insert has run.
        new InsertBgyLogTask(mBgyLogDao).execute(bgyLogs);
    }
    public void deleteBgyLog(BgyLog... bgyLogs){
        new DeleteBgyLogTask(mBgyLogDao).execute(bgyLogs);
    }

    public void updateBgyLog(BgyLog... bgyLogs){
        new UpdateBgyLogTask(mBgyLogDao).execute(bgyLogs);
    }

    public  LiveData<List<BgyLog>> findBgyLogAByStatus(int status,int pageSize,int pageIndex){
        return mBgyLogDao.findBgyLogbyStatus(status,pageSize,pageIndex);
    }

    /**
     * Runs the DAO query synchronously and returns its List directly, with no background task
     * involved.
     */
    public List<BgyLog> qureyBgyLogbyStatus(int status){
        return mBgyLogDao.qureyBgyLogbyStatus(status);
    }

    public List<BgyLog> qureyBgyLogbyStatus(int status,int pageSize,int pageIndex){
        return mBgyLogDao.qureyBgyLogbyStatus(status,pageSize,pageIndex);
    }

    public List<BgyLog> qureyBgyLogbyStatusTime(int status,long time){
        return mBgyLogDao.qureyBgyLogbyStatusTime(status,time);
    }

    public void closeDataBase(){
        if (mAppDatabase!=null && mAppDatabase.isOpen()) {
            mAppDatabase.close();
            mAppDatabase = null;
        }
    }

    /**
     * These are inner classes, so each running task also holds a reference to this repository
     * until it finishes. The DAO is passed in through the constructor instead of being read from
     * the outer field.
     */
    public class InsertBgyLogTask extends AsyncTask<BgyLog, Void, Void> {
        private BgyLogDao bgyLogDao;
        public InsertBgyLogTask(BgyLogDao bgyLogDao) {
            this.bgyLogDao = bgyLogDao;
        }
        @Override
        protected Void doInBackground(BgyLog... bgyLogs) {
            // Runs on AsyncTask's background executor. Nothing is returned to the caller of
            // insertBgyLog, so an exception thrown here never reaches it.
            bgyLogDao.insert(bgyLogs);
            return null;
        }
    }


    class DeleteBgyLogTask extends AsyncTask<BgyLog,Void,Void>{
        private BgyLogDao bgyLogDao;
        public DeleteBgyLogTask(BgyLogDao bgyLogDao) {
            this.bgyLogDao = bgyLogDao;
        }
        @Override
        protected Void doInBackground(BgyLog... bgyLogs) {
            bgyLogDao.delete(bgyLogs);
            return null;
        }
    }


    class UpdateBgyLogTask extends AsyncTask<BgyLog,Void,Void>{
        private BgyLogDao bgyLogDao;
        public UpdateBgyLogTask(BgyLogDao bgyLogDao) {
            this.bgyLogDao = bgyLogDao;
        }
        @Override
        protected Void doInBackground(BgyLog... bgyLogs) {
            bgyLogDao.update(bgyLogs);
            return null;
        }
    }

}
