/*
 * getInstance lazily builds the Room database in the file mlog.db and returns the same object to
 * every caller; bgyLogDao exposes the table's queries.
 */
package com.example.mlog.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.example.mlog.dao.BgyLogDao;
import com.example.mlog.entry.BgyLog;

/**
 * The log store: one database per process, holding the bgylog table.
 */
@Database(entities = {BgyLog.class}, version = 1, exportSchema = false)
public abstract class MlogDatabase extends RoomDatabase {
    private static volatile MlogDatabase mInstance;

    public abstract BgyLogDao bgyLogDao();

    public static MlogDatabase getInstance(Context context) {
        // The volatile field lets this unlocked check skip the lock once built; the second check
        // inside stops two threads building two databases.
        if (mInstance == null) {
            synchronized (MlogDatabase.class) {
                if (mInstance == null) {
                    mInstance = Room.databaseBuilder(context.getApplicationContext(), MlogDatabase.class, "mlog.db").build();
                }
            }
        }
        return mInstance;
    }
}
