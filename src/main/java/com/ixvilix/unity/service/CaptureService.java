/*
 * Records the screen into an MP4 file from an Android service. startVideoCapture checks write
 * permission, current status and storage state, then makes a native permission request and stores
 * the listener. startCapture takes an activity, a result code and an intent, adds screen size,
 * density and result code to the intent, and starts this service. onStartCommand marks the status
 * as recording, posts a foreground notification on O and above, prepares a MediaRecorder, gets the
 * MediaProjection and mirrors the screen into the recorder's surface through a virtual display.
 * onDestroy releases these, resets the status to idle and reports the path. The listener is
 * static, so it is shared between the static calls and the service instance.
 */
package com.ixvilix.unity.service;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvilix.unity.R;
import com.ixvilix.unity.activity.MainActivity;
import com.ixvilix.unity.utils.UnityActivityManager;

import java.io.File;
import java.io.IOException;

import jni.NativeCommon;

public class CaptureService extends Service {
	/**
	 * Negative codes are failures returned by startVideoCapture; SUCCESS_CODE is also passed to
	 * the listener when the service starts.
	 */
	public static final int ERROR_CODE_WRITE_PERMISSION_DENIED = -1;
	public static final int ERROR_CODE_ALREADY_RECORDING = -2;
	public static final int ERROR_CODE_MEDIA_NOT_MOUNTED = -3;
	public static final int SUCCESS_CODE = 1;

	public static final int REQUEST_MEDIA_PROJECTION = 1273;

	public interface StatusChangeListener {
		void onStatusChanged(int code, String path);
	}

	/**
	 * Static so that the listener stored by startVideoCapture reaches the service instance the
	 * system creates later; it is cleared after an error report or a stop report.
	 */
	private static StatusChangeListener mStatusChangeListener;

	private VirtualDisplay mVirtualDisplay;
	private MediaRecorder mMediaRecorder;
	private MediaProjection mMediaProjection;
	/**
	 * Output file path set by initRecorder; it becomes null when prepare fails, when stop finds no
	 * recorded frame, and at the end of onDestroy.
	 */
	private String mPath;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Status and the success callback come before the recorder is prepared, so the listener
		// gets SUCCESS_CODE with a path not yet set for this start, and may then get
		// CAPTURE_STATUS_ERROR.
		CaptureWatcher.getInstance().setStatus(CaptureWatcher.CAPTURE_STATUS_RECORDING);
		if (mStatusChangeListener != null) {
			mStatusChangeListener.onStatusChanged(SUCCESS_CODE, mPath);
		}

		Intent mainIntent = new Intent(this, MainActivity.class);
		// Only O and above create the channel and call startForeground, which matches startCapture
		// using startForegroundService there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PendingIntent pendIntent = PendingIntent.getActivity(CaptureService.this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ONE_ID = "CHANNEL_DEFAULT_IMPORTANCE";
				getSystemService(android.app.NotificationManager.class).createNotificationChannel(new android.app.NotificationChannel(CHANNEL_ONE_ID, "录屏", android.app.NotificationManager.IMPORTANCE_DEFAULT));
				Notification notification = new Notification.Builder(CaptureService.this, CHANNEL_ONE_ID)
						.setContentTitle("标题")
						.setContentText("内容")
						.setSmallIcon(R.mipmap.ic_icon_error)
						.setContentIntent(pendIntent)
						.setTicker("ticker")
						.build();
				startForeground(231, notification);
			}
		}
		Log.d("thor", "start foreground service");

		// A missing extra gives 0, and roundDownToEven keeps 0 as it is.
		int width = intent.getIntExtra("width", 0);
		int height = intent.getIntExtra("height", 0);

		// The listener gets the error and is dropped before stopSelf, so onDestroy reports nothing
		// more; with no display or projection created, its teardown steps return early.
		if (!initRecorder(width, height)) {
			if (mStatusChangeListener != null) {
				mStatusChangeListener.onStatusChanged(CaptureWatcher.CAPTURE_STATUS_ERROR, mPath);
				mStatusChangeListener = null;
			}
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
		// The same intent that startCapture sent carries the projection consent data, so it is
		// passed back in here.
		mMediaProjection = mediaProjectionManager.getMediaProjection(intent.getIntExtra("resultCode", 0), intent);

		// Must follow initRecorder, because the display renders into the recorder's surface, which
		// is taken after prepare.
		setUpVirtualDisplay(width, height, intent.getIntExtra("density", 0));
		startRecord();

		// Not restarted after the process dies: the projection consent in the intent is gone, and a
		// restart would bring a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * Checks run in this order: write permission on the current activity, then already recording,
	 * then storage mounted. Only when all pass is the native request made and the listener stored,
	 * so SUCCESS_CODE here means the request was issued, not that recording began.
	 */
	public static int startVideoCapture(StatusChangeListener listener) {
		if (ContextCompat.checkSelfPermission(UnityActivityManager.getInstance().getCurrentActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
			PackageManager.PERMISSION_GRANTED) {
			return ERROR_CODE_WRITE_PERMISSION_DENIED;
		}

		if (getStatus() == CaptureWatcher.CAPTURE_STATUS_RECORDING) {
			return ERROR_CODE_ALREADY_RECORDING;
		}

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return ERROR_CODE_MEDIA_NOT_MOUNTED;
		}

		NativeCommon._native_request_permission();
		mStatusChangeListener = listener;
		return SUCCESS_CODE;
	}

	public static int getStatus() {
		return CaptureWatcher.getInstance().getStatus();
	}

	/**
	 * Does nothing unless the status is recording; stopping the service leads to onDestroy, which
	 * tears down and reports idle.
	 */
	public static void stopVideoCapture() {
		if (getStatus() == CaptureWatcher.CAPTURE_STATUS_RECORDING) {
			Activity curActivity = UnityActivityManager.getInstance().getCurrentActivity();
			Intent intent = new Intent(curActivity, CaptureService.class);
			curActivity.stopService(intent);
		}
	}

	/**
	 * Width and height come from the resource metrics, while density comes from the default
	 * display's metrics.
	 */
	public static void startCapture(Activity activity, int resultCode, Intent intent) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		DisplayMetrics resourceMetrics = activity.getResources().getDisplayMetrics();

		// setClass points the caller's intent at this service and keeps the projection extras it
		// already carries.
		intent.setClass(activity, CaptureService.class);
		intent.putExtra("width", resourceMetrics.widthPixels);
		intent.putExtra("height", resourceMetrics.heightPixels);
		intent.putExtra("density", metrics.densityDpi);
		intent.putExtra("resultCode", resultCode);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			activity.startForegroundService(intent);
		} else {
			activity.startService(intent);
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d("thor", "stop foreground service");
		// The recorder and display are released first so the file is finished, and only then is
		// the projection stopped.
		stopScreenCapture();
		tearDownMediaProjection();

		CaptureWatcher.getInstance().setStatus(CaptureWatcher.CAPTURE_STATUS_IDLE);
		if (mStatusChangeListener != null) {
			mStatusChangeListener.onStatusChanged(CaptureWatcher.CAPTURE_STATUS_IDLE, mPath);
			mStatusChangeListener = null;
		}
		// Cleared only after the listener has received it.
		mPath = null;

		super.onDestroy();
	}

	private void stopScreenCapture() {
		if (mVirtualDisplay == null) {
			return;
		}
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop throws when no frame was recorded yet; the file holds no video then
			mPath = null;
		}
		mMediaRecorder.reset();
		mMediaRecorder.release();
		mMediaRecorder = null;
		mVirtualDisplay.release();
		mVirtualDisplay = null;
	}

	private void tearDownMediaProjection() {
		if (mMediaProjection != null) {
			mMediaProjection.stop();
			mMediaProjection = null;
		}
	}

	/**
	 * In onStartCommand the recorder is already prepared here, because a failed initRecorder
	 * returns earlier.
	 */
	private void startRecord() {
		if (mMediaRecorder == null) {
			return;
		}
		mMediaRecorder.start();
	}

	private void setUpVirtualDisplay(int width, int height, int density) {
		// AUTO_MIRROR puts the default display's content on this virtual display, so the
		// recorder's surface receives the screen.
		mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapture", width, height, density,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
	}

	private boolean initRecorder(int width, int height) {
		String dir = getSaveDirectory();
		if (dir == null) {
			return false;
		}
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// Naming by current milliseconds gives each recording a new file in the save directory.
		mPath = dir + System.currentTimeMillis() + ".mp4";
		Log.d("thor", "video store path : " + mPath);
		mMediaRecorder.setOutputFile(mPath);
		// Both sides are made even, so a screen of 1081 x 2341 is recorded at 1080 x 2340.
		mMediaRecorder.setVideoSize(roundDownToEven(width), roundDownToEven(height));
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setVideoEncodingBitRate(4147200);
		mMediaRecorder.setVideoFrameRate(18);
		try {
			mMediaRecorder.prepare();
		} catch (IOException e) {
			// the recorder never started, so it is only reset and released
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			mPath = null;
			return false;
		}

		return true;
	}

	private String getSaveDirectory() {
		// Fixed folder under the external storage root, ending with a separator so initRecorder
		// can append the file name directly.
		String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ernesto" + File.separator;

		File file = new File(rootDir);
		if (!file.exists()) {
			// mkdir creates only the last level; a null result makes initRecorder fail, and the
			// service then stops itself.
			if (!file.mkdir()) {
				return null;
			}
		}

		return rootDir;
	}

	/**
	 * Odd values drop by one, so 1081 becomes 1080 while 2340 stays; a negative odd value such as
	 * -3 gives -1 for % 2 and drops to -4.
	 */
	private int roundDownToEven(int num) {
		if (num % 2 == 0) {
			System.out.println(num + "是偶数");
		} else {
			System.out.println(num + "是奇数");
			num = num - 1;
		}
		return num;
	}

}
