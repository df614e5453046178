/*
 * Runnable that calls dn.a with MiPushClient.sContext, read at run time, between the dispatcher's
 * thread start and end calls.
 */
package com.xiaomi.mipush.sdk;

import com.cloudwise.agent.app.mobile.events.MobileDispatcher;
import com.xiaomi.push.dn;

final class ServiceStartTask implements Runnable {
    @Override
    public void run() {
        MobileDispatcher.CloudwiseThreadStart();
        dn.a(MiPushClient.sContext);
        MobileDispatcher.CloudwiseThreadEnd("java.lang.Runnable", "run");
    }
}
