/*
 * Room access to the bgylog table: inserts, deletes and updates rows, and reads all rows, rows of
 * one status, one page of them, or those older than a time, either at once or as LiveData.
 */
package com.example.mlog.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.example.mlog.entry.BgyLog;

import java.util.List;

@Dao
public interface BgyLogDao {
    @Insert
    void insert(BgyLog... bgyLogs);

    @Delete
    void delete(BgyLog... bgyLogs);

    @Update
    void update(BgyLog... bgyLogs);

    /**
     * Pages count from 0: pagesize 50 and index 2 skip 100 matching rows and return the next 50.
     */
    @Query("SELECT * FROM bgylog WHERE status = :status LIMIT :pagesize OFFSET (:index*:pagesize) ")
    LiveData<List<BgyLog>> findBgyLogbyStatus(int status, int pagesize, int index);

    @Query("SELECT * FROM bgylog")
    LiveData<List<BgyLog>> getAllBgyLog();

    @Query("SELECT * FROM bgylog WHERE status = :status ")
    List<BgyLog> qureyBgyLogbyStatus(int status);

    @Query("SELECT * FROM bgylog WHERE status = :status LIMIT :pagesize OFFSET (:index*:pagesize) ")
    List<BgyLog> qureyBgyLogbyStatus(int status, int pagesize, int index);

    /**
     * Matches rows strictly older than createTime, in epoch milliseconds.
     */
    @Query("SELECT * FROM bgylog WHERE status = :status AND create_time<:createTime")
    List<BgyLog> qureyBgyLogbyStatusTime(int status, long createTime);
}
