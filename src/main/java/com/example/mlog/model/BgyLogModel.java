/*
 * Exposes stored log records to the UI layer as an AndroidViewModel, and each method passes its
 * arguments unchanged to the BgyLogRepository that the constructor builds from the Application.
 * Insert, delete and update return at once because the repository runs them on background tasks.
 * The List-returning queries run on the caller's thread, while the LiveData queries hand back
 * whatever the DAO produces. closeDataBase closes the shared database through the repository.
 */
package com.example.mlog.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.example.mlog.entry.BgyLog;
import com.example.mlog.repository.BgyLogRepository;

import java.util.List;

public class BgyLogModel extends AndroidViewModel {
    BgyLogRepository mBgyLogRepository;
    public BgyLogModel(Application application) {
        super(application);
        mBgyLogRepository = new BgyLogRepository(application);
    }
    public void insertBgyLog(BgyLog... bgyLogs) {
        mBgyLogRepository.insertBgyLog(bgyLogs);
    }
    public void delBgyLog(BgyLog... bgyLogs) {
        mBgyLogRepository.deleteBgyLog(bgyLogs);
    }
    public void updateBgyLog(BgyLog... bgyLogs){
        mBgyLogRepository.updateBgyLog(bgyLogs);
    }
    public LiveData<List<BgyLog>> getAllBgyLog(){
        return mBgyLogRepository.getAllBgyLog();
    }
    public LiveData<List<BgyLog>> findBgyLogAByStatus(int status,int pageSize,int pageIndex){
        return mBgyLogRepository.findBgyLogAByStatus(status,pageSize,pageIndex);
    }
    /**
     * Blocking call: the DAO's List comes straight back on the calling thread, unlike the LiveData
     * query above.
     */
    public List<BgyLog> qureyBgyLogbyStatus(int status){
        return mBgyLogRepository.qureyBgyLogbyStatus(status);
    }
    public List<BgyLog> qureyBgyLogbyStatus(int status,int pageSize,int pageIndex){
        return mBgyLogRepository.qureyBgyLogbyStatus(status,pageSize,pageIndex);
    }
    public List<BgyLog> qureyBgyLogbyStatusTime(int status,long time){
        return mBgyLogRepository.qureyBgyLogbyStatusTime(status,time);
    }
    public void closeDataBase(){
        mBgyLogRepository.closeDataBase();
    }
}
