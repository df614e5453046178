package com.example.mlog.utils;

/**
 * Receives the HTTP status and the body text of a finished request, or 8435 and "没有网络" when
 * the request failed and the network is down, or 0 and the failure's message when it failed
 * otherwise. Called on the request's own thread.
 */
public interface ResponseHandler {
    void onRequestFinished(int code, String result);
}
