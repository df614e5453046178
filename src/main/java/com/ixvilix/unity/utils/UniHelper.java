/*
 * Opens uni-app mini programs through the DCUniMP SDK, choosing between opening and downloading.
 * openUniApp normalises the id, checks that the SDK is initialised, then asks isUniAppExist, which
 * consults the SDK, the bundled assets and a fixed id list in turn. Present apps are opened
 * according to a per-id status from the application's download map, with one id routed to
 * openCustom to add the signed-in user's details. Absent apps get a toast and a single download
 * request through the hot-fix utility. Every opened instance is registered back with the
 * application.
 */
package com.ixvilix.unity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilix.unity.R;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.hotfix.HotFixUtil;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UniHelper {


    /**
     * The context must be an Activity whenever a toast may be shown, since toastCollectMessage
     * casts it; any exception, including that cast, is caught and printed below, so callers get no
     * failure signal.
     */
    public static void openUniApp(final Context mContext,
                                  String appId,
                                  JSONObject data,String mPath) {

        // Accepts a package file name as the id, so "__UNI__X.wgt" becomes "__UNI__X"; replace
        // removes every occurrence of the suffix.
        if (!TextUtils.isEmpty(appId) && appId.contains(".wgt")) {
            appId = appId.replace(".wgt", "");
        }
        try {
            UnityApplication uniApplication = (UnityApplication) UnityApplication.getInstance();
            Map<String, Integer> map = uniApplication.getUniDownLoad();
            boolean sdkInit = DCUniMPSDK.getInstance().isInitialize();
            // Returns silently, without a toast, when the SDK is not ready or the input is
            // missing; the download map has already been read by this point.
            if (!sdkInit || mContext == null || TextUtils.isEmpty(appId)) {
                return;
            }

            if (isUniAppExist(appId, mContext)) {
                // This id skips the status map and opens with user data attached.
                if ("__UNI__A1BBC5A".equals(appId)) {
                    openCustom(mContext, appId, mPath, data);
                    return;
                }
                UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
                // The same JSON object is passed as both extra data and arguments.
                configuration.extraData = data;
                configuration.arguments = data;
                if (!TextUtils.isEmpty(mPath)) {
                    configuration.redirectPath = mPath;
                }
                // Status per id: 1 opens, 0 only shows the waiting toast, and 2 shows it and
                // starts a download; any other value does nothing, and an id absent from the map
                // opens directly.
                if (map.containsKey(appId)){
                    if (map.get(appId) == 1) {
                        IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(mContext, appId, configuration);
                        uniApplication.addiUniMPMap(appId, uniMP);
                    } else if (map.get(appId) == 0) {
                        toastCollectMessage("加载中，请稍候", mContext);
                    } else if (map.get(appId) == 2) {
                        toastCollectMessage("加载中，请稍候", mContext);
                        HotFixUtil.getInstance().downSingleUni(mContext, appId);
                    }
                }else{
                    IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(mContext, appId, configuration);
                    uniApplication.addiUniMPMap(appId, uniMP);
                }
            } else {
                // Whatever the status, a missing app gets the toast and a download request.
                if (map.containsKey(appId)) {
                    if (map.get(appId) == 2) {
                        toastCollectMessage("加载中，请稍候", mContext);
                        HotFixUtil.getInstance().downSingleUni(mContext, appId);
                    } else {
                        toastCollectMessage("加载中，请稍候", mContext);
                        HotFixUtil.getInstance().downSingleUni(mContext, appId);
                    }
                } else {
                    toastCollectMessage("加载中，请稍候", mContext);
                    HotFixUtil.getInstance().downSingleUni(mContext, appId);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no user is signed in; otherwise merges account fields into paramData,
     * creating it if null, so a caller's object is modified in place.
     */
    private static void openCustom(Context context,String appId,String path,JSONObject paramData) {
        UserInfo userInfo = UserHelper.getInstance().getUserInfo();
        if(userInfo != null) {
            try {
                if (paramData == null) {
                    paramData = new JSONObject();
                }
                paramData.put("userAccount", userInfo.getUserAccount());
                paramData.put("userName", userInfo.getUserName());
                paramData.put("accessToken", userInfo.getAccessToken());
                paramData.put("accessTokenExp", userInfo.getAccessTokenExp());
                paramData.put("envType",  "prod");
                // A user type of 0 maps to "bip", and any other value maps to "supplier".
                paramData.put("userType", UserHelper.getInstance().getUserInfo().getUserType() == 0 ? "bip" : "supplier");
                UniMPOpenConfiguration configuration = new UniMPOpenConfiguration();
                if(!TextUtils.isEmpty(path)) {
                    configuration.redirectPath = path;
                    // The redirect path is also put inside the data so the mini program can read
                    // it.
                    paramData.put("path", path);
                }
                configuration.extraData = paramData;
                configuration.arguments = paramData;
                UnityApplication uniApplication = (UnityApplication) UnityApplication.getInstance();
                IUniMP  uniMP =  DCUniMPSDK.getInstance().openUniMP(context, appId, configuration);
                uniApplication.addiUniMPMap(appId, uniMP);
            }catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true as soon as any source lists the id: the SDK first, then the bundled asset ids,
     * then backUpCheck; both asset branches end in the same fallback.
     */
    public static boolean isUniAppExist(String appId,Context mContext) {
        if (DCUniMPSDK.getInstance().isExistsApp(appId)) {
            return true;
        } else {
            List<String> list = obtainBuildInUniAppId(mContext);
            if (list.size() < 1) {
                return backUpCheck(appId);
            }
            for (String item : list) {
                if (appId.equals(item)) {
                    return true;
                }
            }
            return backUpCheck(appId);
        }
    }


    // Fixed set of app ids treated as present even when not found by the SDK or in assets
    private static boolean backUpCheck(String appId) {
        if ("__UNI__1ED8471".equals(appId)) {
            return true;
        } else if ("__UNI__49C99C4".equals(appId)) {
            return true;
        } else if ("__UNI__9649218".equals(appId)) {
            return true;
        } else if ("__UNI__A1BBC5A".equals(appId)) {
            return true;
        } else {
            return false;
        }
    }

    private static List<String> obtainBuildInUniAppId(Context mContext) {
        List<String> list = new ArrayList<>();
        AssetManager assetManager = mContext.getResources().getAssets();
        try {
            // Lists entries under the assets "apps/" folder; only names beginning "__UNI" count,
            // and an IOException leaves the list empty.
            String[] strings = assetManager.list("apps" + File.separator);
            if (strings != null) {
                for (String item : strings) {
                    if (item.startsWith("__UNI")) {
                        list.add(item);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Inflates a custom toast layout and shows it centred, shifted by 12 and 20 pixels.
     */
    private static void toastCollectMessage(String message, Context mContext) {
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View collectMessage = inflater.inflate(R.layout.dialog_toast_message_new, null);
        TextView textView = collectMessage.findViewById(R.id.status);
        textView.setText(message);
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 12, 20);
        toast.setView(collectMessage);
        toast.show();
    }

}
