/*
 * Process-wide holder of the capture status, one of the three constants, kept in a single instance
 * created on first use; its status accessors are protected, so only this package, including
 * CaptureService, reads and sets them.
 */
package com.ixvilix.unity.service;

public class CaptureWatcher {

	public static final int CAPTURE_STATUS_IDLE = 0;        //空闲
	public static final int CAPTURE_STATUS_RECORDING = 1;   //录制中
	public static final int CAPTURE_STATUS_ERROR = 2;       //异常

	private static CaptureWatcher mInstance;
	private int mCurrStatus = CAPTURE_STATUS_IDLE;

	public static CaptureWatcher getInstance() {
		if (mInstance == null) {
			mInstance = new CaptureWatcher();
		}
		return mInstance;
	}

	private CaptureWatcher() {
	}

	protected int getStatus() {
		return mCurrStatus;
	}

	protected void setStatus(int status) {
		mCurrStatus = status;
	}

}
