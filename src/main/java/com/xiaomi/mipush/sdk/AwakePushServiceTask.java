/*
 * Runnable that takes each non-empty package name, looks up that package's info with its services
 * included, and passes any non-null result to MiPushClient.awakePushServiceByPackageInfo with the
 * stored context.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cloudwise.agent.app.mobile.events.MobileDispatcher;

final class AwakePushServiceTask implements Runnable {

    final Context context;
    final String[] packageNames;

    AwakePushServiceTask(String[] packageNames, Context context) {
        this.packageNames = packageNames;
        this.context = context;
    }

    @Override
    public void run() {
        MobileDispatcher.CloudwiseThreadStart();
        // One try wraps the whole loop, so a Throwable for one name, such as NameNotFoundException
        // for a package that is not installed, skips every later name; run still reaches the end
        // call.
        try {
            for (String packageName : packageNames) {
                if (!TextUtils.isEmpty(packageName)) {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SERVICES);
                    if (packageInfo != null) {
                        MiPushClient.awakePushServiceByPackageInfo(context, packageInfo);
                    }
                }
            }
        } catch (Throwable e) {
            com.xiaomi.channel.commonutils.logger.b.a(e);
        }
        MobileDispatcher.CloudwiseThreadEnd("java.lang.Runnable", "run");
    }
}
