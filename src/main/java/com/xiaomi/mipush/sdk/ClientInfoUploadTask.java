/*
 * Builds an ig message of the ClientInfoUpdate type for the app in MiPushClient.sContext and fills
 * its extra map with identifier data and a space id when each is available. It then passes the
 * message to ao.a with hh.Notification, false and null.
 */
package com.xiaomi.mipush.sdk;

import android.text.TextUtils;

import com.cloudwise.agent.app.mobile.events.MobileDispatcher;
import com.xiaomi.push.az;
import com.xiaomi.push.bo;
import com.xiaomi.push.hh;
import com.xiaomi.push.hr;
import com.xiaomi.push.ig;
import com.xiaomi.push.service.bd;

import java.util.HashMap;

final class ClientInfoUploadTask implements Runnable {

    @Override
    public void run() {
        MobileDispatcher.CloudwiseThreadStart();
        // Only report when a device identifier is available or the collector allows it
        if (!com.xiaomi.push.j.d_3()
                && (com.xiaomi.push.i.c(MiPushClient.sContext) != null || az.a(MiPushClient.sContext).a())) {
            ig clientInfo = new ig();
            clientInfo.b(b.a_4(MiPushClient.sContext).a_5());
            clientInfo.c(hr.ClientInfoUpdate.a_4);
            clientInfo.a(bd.a());
            clientInfo.a(new HashMap<String, String>());
            // imei_md5 holds bo.a's result for the first identifier, plus a comma and the second
            // identifier when both exist. For example, "x" and "y" give "x,y". A missing first
            // identifier leaves the key unset even if the second exists.
            String imeiMd5 = "";
            String deviceId = com.xiaomi.push.i.c(MiPushClient.sContext);
            if (!TextUtils.isEmpty(deviceId)) {
                imeiMd5 = "" + bo.a(deviceId);
            }
            deviceId = com.xiaomi.push.i.e(MiPushClient.sContext);
            if (!TextUtils.isEmpty(imeiMd5) && !TextUtils.isEmpty(deviceId)) {
                imeiMd5 = imeiMd5 + "," + deviceId;
            }
            if (!TextUtils.isEmpty(imeiMd5)) {
                clientInfo.a_5().put("imei_md5", imeiMd5);
            }
            az.a(MiPushClient.sContext).a(clientInfo.a_5());
            int spaceId = com.xiaomi.push.i.a();
            // A negative value adds no space_id entry, while 0 is still reported.
            if (spaceId >= 0) {
                clientInfo.a_5().put("space_id", Integer.toString(spaceId));
            }
            ao.a(MiPushClient.sContext).a(clientInfo, hh.Notification, false, null);
        }
        MobileDispatcher.CloudwiseThreadEnd("java.lang.Runnable", "run");
    }
}
