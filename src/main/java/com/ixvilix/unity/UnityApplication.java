/*
 * Sets up app-wide state and third-party SDKs when a process starts, and keeps shared caches of
 * mini-program handles, their download progress and web data. onCreate stores the singleton
 * instance and creates the static list and maps first. Then, only in the one process it checks by
 * name, it sets up the mini-program SDK with a two-item capsule menu, scanning, image preview,
 * push, and location privacy consent. Weex module registration, activity lifecycle logging, the
 * lifecycle service binding and the logger run in every process. The menu callback and
 * deleteProcessName close handles looked up in iUniMPMap, which is filled through addiUniMPMap and
 * emptied through removeUniMPMap.
 */
package com.ixvilix.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.ixvilix.unity.inter.OnLifeCallBackListener;
import com.ixvilix.unity.inter.OnLifeServiceLifeListener;
import com.ixvilix.unity.service.ActivityLifeCallbackSdk;
import com.ixvilix.unity.uni.BGYDataManagerModule;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.ixvilix.unity.utils.UnityActivityManager;
import com.ixvilix.unity.view.PluginImageLoader;
import com.example.mlog.MLog;
import com.fenterio.chcp.main.model.UpdateItem;
import com.previewlibrary.ZoomMediaLoader;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.MenuActionSheetItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnityApplication extends Application implements OnLifeCallBackListener, OnLifeServiceLifeListener {
    private static final String TAG = "UnityApplication";

    /**
     * Set at the start of onCreate, so it is null if read before the application object is
     * created.
     */
    private static UnityApplication sInstance;
    public static WindowManager windowManager;
    public static WindowManager.LayoutParams layoutParams;
    public static View meunView;
    /**
     * onCreate replaces it with a new empty map; this class never writes into it and only hands it
     * out through getWebMap.
     */
    private static HashMap<String, HashMap<String, String>> webMap;
    /**
     * uniApp版本对象集合
     */
    private static List<UpdateItem> uniAppList;

    /**
     * 子小程序缓存对象
     */
    private Map<String, IUniMP> iUniMPMap;

    /**
     * uniapp下载进度
     */
    private Map<String, Integer> uniDownLoad;

    /**
     * 获取web缓存
     */
    public static HashMap<String, HashMap<String, String>> getWebMap() {
        // Returns null until onCreate has run in this process.
        return webMap;
    }

    /**
     * The type returned is the base Application, so callers must cast to reach closeUni or the
     * cache methods.
     */
    public static Application getInstance() {
        return sInstance;
    }

    /**
     * Scans the running-process list for an entry with the given pid and returns its name. It
     * returns null when the list is null or empty or no pid matches, and a null name makes the
     * process check in onCreate fail.
     */
    private String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null || runningApps.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * 获取uniapp版本对象集合
     */
    public static List<UpdateItem> getUniAppList() {
        return uniAppList;
    }

    /**
     * Stores the given list reference in place of the one onCreate made; it replaces the list and
     * does not merge into it.
     */
    public static void setUniAppList(List<UpdateItem> uniAppList) {
        UnityApplication.uniAppList = uniAppList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        String processName = getProcessName(this, android.os.Process.myPid());
        // Static fields are per process, so each process that runs onCreate gets its own fresh,
        // empty caches.
        webMap = new HashMap<>();
        uniAppList = new ArrayList<>();
        // The preferences helper is set up in every process, not only in the one checked below.
        SharedPreferencesHelper.getInstance().init(this);
        iUniMPMap = new HashMap<>();
        uniDownLoad = new HashMap<>();
        // Mini-program SDK, scanning, image viewer, push and location setup run only in the
        // process named com.evlenor.unity.pro. Every other process skips them.
        if ("com.evlenor.unity.pro".equals(processName)) {

            // The ids hideUni and closeUni are the strings the default menu callback below
            // switches on, so renaming one here means changing its case there too.
            List<MenuActionSheetItem> items = new ArrayList<>();
            items.add(new MenuActionSheetItem("将小程序隐藏到后台", "hideUni"));
            items.add(new MenuActionSheetItem("关闭小程序", "closeUni"));

            DCSDKInitConfig config = new DCSDKInitConfig.Builder()
                    .setCapsule(true)
                    .setMenuDefFontSize("16px")
                    .setMenuDefFontColor("#000000")
                    .setMenuDefFontWeight("normal")
                    .setEnableBackground(false)
                    .setMenuActionSheetItems(items)
                    .setUniMPFromRecents(true)
                    .build();
            // registerEventCallback runs only after the SDK reports that initialisation has
            // finished, and it runs whatever isInitialized says.
            DCUniMPSDK.getInstance().initialize(this, config, (isInitialized) -> {
                Log.i("unimp", "onInitFinished----" + isInitialized);
                registerEventCallback();
            });
            // Both menu ids lead to closeUni, so hiding to the background and closing act the same
            // way here; any other id is ignored.
            DCUniMPSDK.getInstance().setDefMenuButtonClickCallBack((appid, index) -> {
                switch (index) {
                    case "hideUni":
                    case "closeUni":
                        closeUni(appid);
                        break;
                    default:
                        break;
                }
            });

            /**
             * 扫码布局初始化
             */
            ZXingLibrary.initDisplayOpinion(this);
            /**
             * 初始化大图查看
             */
            ZoomMediaLoader.getInstance().init(new PluginImageLoader());
            /**
             * 初始化自定义推送通道
             */
            //开启DEBUG模式
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
            // Marks the location privacy notice as shown and accepted, with every flag set to true
            // and no user input checked here.
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
        }
        // Registration sits outside the process check, so the module name is registered in every
        // process; a WXException is only printed, and onCreate carries on.
        try {
            //注册weex自定义模块
            WXSDKEngine.registerModule("BGYUniCommonNativeModule", BGYDataManagerModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        initLifeCycle();
        // This object implements both listener interfaces and is passed to init and bindService;
        // its callback methods further down are the ones those interfaces define.
        ActivityLifeCallbackSdk.INSTANCE.init(false, this, this);
        ActivityLifeCallbackSdk.INSTANCE.bindService(this, this);
        // The success and error callbacks are empty, so the logger's init result leaves no trace
        // here.
        MLog.getInstance().init(this, true, "bgyApp", new MLog.CallBackListener() {
            @Override
            public void onInitSuccess() {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * 关闭uni
     */
    public void closeUni(String appId) {
        // Looks up the handle for appId and closes it. Nothing happens when the cache is empty or
        // has no handle for that id. The entry stays in iUniMPMap, because only removeUniMPMap
        // deletes it.
        Set<String> keys = getUniAppKeys();
        if (keys.size() > 0) {
            IUniMP uniMP = getUniMP(appId);
            if (uniMP != null) {
                uniMP.closeUniMP();
            }
        }
    }


    /**
     * Registers its own set of activity callbacks, separate from the interface methods this class
     * implements. Created and resumed both pass the activity to UnityActivityManager, so it holds
     * whichever activity was last created or brought to the front.
     */
    private void initLifeCycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, @Nullable Bundle bundle) {
                UnityActivityManager.getInstance().setCurrentActivity(activity);
                Log.d("LifecycleCallbacks", "onActivityCreated" + activity.getPackageName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("LifecycleCallbacks", "onActivityStarted" + activity.getPackageName());

            }

            @Override
            public void onActivityResumed(Activity activity) {
                UnityActivityManager.getInstance().setCurrentActivity(activity);
                Log.d("LifecycleCallbacks", "onActivityResumed" + activity.getPackageName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("LifecycleCallbacks", "onActivityPaused" + activity.getPackageName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d("LifecycleCallbacks", "onActivityStopped" + activity.getPackageName());

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle bundle) {
                Log.d("LifecycleCallbacks", "onActivitySaveInstanceState" + activity.getPackageName());

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Each time any activity is destroyed, this logs the name of every running process
                // the system reports, or a single kill line when the list is null or empty. No
                // process is stopped.
                Log.d("LifecycleCallbacks", "Destroyed" + activity.getClass().getName());
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
                if (appProcesses != null && !appProcesses.isEmpty()) {
                    for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
                        Log.d(TAG, "onBackToDesktop:" + info.processName);
                    }

                } else {
                    Log.d(TAG, "onBackToDesktop:kill");

                }
            }
        });
    }

    /**
     * 删除所有缓存的进程名
     */
    private void deleteProcessName() {
        // Removing through the key-set iterator deletes the entry from iUniMPMap itself, since
        // keySet is a live view. A key whose handle is null is left in place.
        Set<String> keys = getUniAppKeys();
        Iterator<String> iterator = keys.iterator();
        if (keys.size() > 0) {
            while (iterator.hasNext()) {
                String next = iterator.next();
                IUniMP uniMP = getUniMP(next);
                if (uniMP != null) {
                    uniMP.closeUniMP();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 监听uniApp事件
     */
    private void registerEventCallback() {
        // The event callback has an empty body, so mini-program events reach the app and are
        // dropped.
        DCUniMPSDK.getInstance().setOnUniMPEventCallBack(
                (event, appid, data, callback) -> {
                });
    }

    @Override
    public void onAppForeground(boolean isForeground) {
        // Only logs the foreground flag; no state changes.
        Log.d("测试前后台", isForeground + "");
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    /**
     * 缓存unimp对象
     */
    public void addiUniMPMap(String key, IUniMP iUniMP) {
        // put replaces any handle already stored under the same key, and it does not close the old
        // handle.
        iUniMPMap.put(key, iUniMP);
    }

    /**
     * 获取uniapp 对象集合keys
     */
    public Set<String> getUniAppKeys() {
        // Returns the live key view of iUniMPMap, not a copy; removing a key from it also removes
        // its handle.
        return iUniMPMap.keySet();
    }


    /**
     * 获取uniappmap 根据key 获取对象
     */
    public IUniMP getUniMP(String key) {
        return iUniMPMap.get(key);
    }

    /**
     * 移除uniapp map对象缓存
     */
    public void removeUniMPMap(String key) {
        iUniMPMap.remove(key);
    }


    @Override
    public void onProcessForeground(boolean isForeground, String foregroundProcess, boolean isWebPage) {

    }

    @Override
    public void onBindLifeServiceSuccess() {

    }

    @Override
    public void onBindLifeServiceDisConnect() {

    }

    /**
     * 获取uniapp 下载进度
     */
    public Map<String, Integer> getUniDownLoad() {
        // Returns the map itself, so callers see later updates and can change it.
        return uniDownLoad;
    }

    /**
     * 落入uniapp 下载进度
     *
     * @param key      uniappid
     * @param progress 下载进度
     */
    public void addUniDownLoad(String key, int progress) {
        // A new value for the same appid overwrites the previous progress.
        uniDownLoad.put(key, progress);
    }

    /**
     * 移除map 缓存
     */

    public void removeUniDownLoad(String key) {
        uniDownLoad.remove(key);
    }

}
