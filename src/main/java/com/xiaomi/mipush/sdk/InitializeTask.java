/*
 * Runnable that defers a MiPushClient.initialize call, with the app ID, token, alias and callback
 * captured at construction.
 */
package com.xiaomi.mipush.sdk;

import com.cloudwise.agent.app.mobile.events.MobileDispatcher;

final class InitializeTask implements Runnable {

    final String appID;
    final String appToken;
    final MiPushClient.ICallbackResult iCallbackResult;
    final String alias;

    InitializeTask(String appID, String appToken, String alias, MiPushClient.ICallbackResult iCallbackResult) {
        this.appID = appID;
        this.appToken = appToken;
        this.alias = alias;
        this.iCallbackResult = iCallbackResult;
    }

    @Override
    public void run() {
        MobileDispatcher.CloudwiseThreadStart();
        // sContext is read when run executes, not when the task is built. The fourth argument is
        // always null here.
        MiPushClient.initialize(MiPushClient.sContext, appID, appToken, null, alias, iCallbackResult);
        MobileDispatcher.CloudwiseThreadEnd("java.lang.Runnable", "run");
    }
}
