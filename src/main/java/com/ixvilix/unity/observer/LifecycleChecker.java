/*
 * Lifecycle observer with no state: its private methods run on the observed owner's ON_START,
 * ON_STOP and ON_DESTROY events and each only writes one debug log line under the LifecycleChecker
 * tag.
 */
package com.ixvilix.unity.observer;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class LifecycleChecker implements LifecycleObserver {

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	private void onAppForeground() {
		Log.d("LifecycleChecker", "onAppForeground");
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
	private void onAppBackground() {
		Log.d("LifecycleChecker", "onAppBackground");
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	private void onAppDESTROY() {
		Log.d("LifecycleChecker", "onAppDESTROY");
	}

}
