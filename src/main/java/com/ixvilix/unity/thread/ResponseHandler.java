/*
 * Callback that receives a result code and the response text when a request finishes.
 */
package com.ixvilix.unity.thread;

public interface ResponseHandler {
	void onRequestFinished(int code, String response);
}
