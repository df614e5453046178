/*
 * Lets another process open a mini-program in this service's process: messages arrive through a
 * Messenger whose handler runs on the main looper. what 5 carries a JSON string in the "param"
 * Bundle entry, which is parsed and passed to UniHelper.openUniApp. Other message codes are
 * ignored, and JSON that fails to parse is only printed.
 */
package com.ixvilix.unity.uni.ipc;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ixvilix.unity.utils.UniHelper;
import com.ixvilix.unity.utils.UnityActivityManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运行在主进程的服务：小程序进程绑定后发来消息，在主进程里打开小程序。
 * what=5：Bundle "param" 为 openUniMP 的参数 JSON（appid、path、extraData）。
 */
public class MessengerService extends Service {
    public static final int MSG_OPEN_UNIMP = 5;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_OPEN_UNIMP) {
                openUniMP(msg.getData().getString("param"));
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private void openUniMP(String param) {
        try {
            JSONObject options = new JSONObject(param);
            // 有当前页面时用它打开（提示需要 Activity），否则用服务自己
            Activity current = UnityActivityManager.getInstance().getCurrentActivity();
            Context context = current != null ? current : this;
            // optString returns an empty string for a missing appid or path, and optJSONObject
            // returns null for a missing extraData.
            UniHelper.openUniApp(context, options.optString("appid"), options.optJSONObject("extraData"), options.optString("path"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
