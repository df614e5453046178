/*
 * Room entity mapping each field to a bgylog column; Room reaches the private fields through their
 * getter and setter pairs and the public uid directly. A field without ColumnInfo uses its own
 * name as the column name.
 */
package com.example.mlog.entry;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the bgylog table. A uid of 0 means not stored yet; status 0 marks a row not yet
 * uploaded.
 */
@Entity(tableName = "bgylog")
public class BgyLog {
    /**
     * Inserting a row whose uid is 0 lets SQLite assign the next id, since Room treats 0 as unset
     * for an int key.
     */
    @PrimaryKey(autoGenerate = true)
    public int uid;
    /**
     * A primitive int, so the column is NOT NULL; MLog rows carry the level passed to addUniMLog.
     */
    @ColumnInfo(name = "log_level")
    private int logLevel;
    /**
     * Epoch milliseconds, from System.currentTimeMillis in MLog; qureyBgyLogbyStatusTime compares
     * against this value.
     */
    @ColumnInfo(name = "create_time")
    private long createTime;
    /**
     * MLog writes 1 here for Android.
     */
    private int platform;
    /**
     * The column every status query in BgyLogDao filters on.
     */
    private int status;
    /**
     * String fields map to nullable TEXT columns, and a null is stored as SQL NULL.
     */
    @ColumnInfo(name = "user_id")
    private String userId;
    private String log;
    private String exception;
    /**
     * MLog.addUniMLog sets neither traceId nor spanId, so its rows leave both null.
     */
    @ColumnInfo(name = "trace_id")
    private String traceId;
    @ColumnInfo(name = "span_id")
    private String spanId;
    /**
     * MLog fills this with the app name given to init.
     */
    @ColumnInfo(name = "system_code")
    private String systemCode;
    @ColumnInfo(name = "model_id")
    private String modelId;
    /**
     * arg1 holds dplm from addUniMLog; arg2 to arg6 stay null in the rows it writes.
     */
    private String arg1;
    private String arg2;
    private String arg3;
    private String arg4;
    private String arg5;
    private String arg6;

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getSpanId() {
        return spanId;
    }

    public void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String arg1) {
        this.arg1 = arg1;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String arg2) {
        this.arg2 = arg2;
    }

    public String getArg3() {
        return arg3;
    }

    public void setArg3(String arg3) {
        this.arg3 = arg3;
    }

    public String getArg4() {
        return arg4;
    }

    public void setArg4(String arg4) {
        this.arg4 = arg4;
    }

    public String getArg5() {
        return arg5;
    }

    public void setArg5(String arg5) {
        this.arg5 = arg5;
    }

    public String getArg6() {
        return arg6;
    }

    public void setArg6(String arg6) {
        this.arg6 = arg6;
    }
}
