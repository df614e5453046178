/*
 * Decides which packaged mini-apps need a hot update and starts their downloads. Two lists of
 * UpdateItem, one for H5 and one for uni apps, are cached through weak references and mirrored as
 * JSON in shared preferences, so a getter can rebuild a list after the cached one is collected.
 * compareAndUpdate and downSingleUni read a list and skip items without the permission flag. For
 * each remaining item they compare its version with the one in the app's own config preferences
 * or, when none exists, with the version in the packaged assets, and hand the item to the Cordova
 * or uni downloader. A list must have been set, in this or an earlier run, before the update
 * methods have anything to process.
 */
package com.ixvilix.unity.hotfix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.fenterio.chcp.main.config.ApplicationConfig;
import com.fenterio.chcp.main.config.DownloadInfo;
import com.fenterio.chcp.main.model.ChcpError;
import com.fenterio.chcp.main.model.UpdateItem;
import com.fenterio.chcp.main.updater.Downloader;
import com.fenterio.chcp.main.updater.DownloaderForUni;
import com.fenterio.chcp.main.updater.UpdateDownloadRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotFixUtil {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static HotFixUtil mInstance = new HotFixUtil();

    /**
     * Weak references keep a list cached only while other code still holds it; once it is
     * collected, the getters fall back to parsing the stored JSON, which builds a new list on each
     * call.
     */
    private WeakReference<List<UpdateItem>> h5UpdateAppListWeak=null;
    private WeakReference<List<UpdateItem>> uniUpdateAppListWeak=null;

    private HotFixUtil() {
    }

    public static HotFixUtil getInstance() {
        return mInstance;
    }

    public List<UpdateItem> getUniUpdateAppList() {
        // A cached list that is empty is treated like a missing one and falls through to storage.
        if (uniUpdateAppListWeak!=null&&uniUpdateAppListWeak.get() != null && uniUpdateAppListWeak.get().size() > 0) {
            return uniUpdateAppListWeak.get();
        } else {
            // May return null when nothing was stored or the stored JSON cannot be parsed.
            return getAppListFromPersistentStorage("UPDATE_APP_LIST_UNI");
        }
    }

    public void setUniUpdateAppList(List<UpdateItem> appList) {
        // Null or empty lists are ignored, so neither the cache nor the stored copy can be cleared
        // through this setter.
        if (appList != null && appList.size() > 0) {
            if (uniUpdateAppListWeak!=null){
                // Clearing only detaches the old list from this holder; the list itself is left
                // untouched.
                uniUpdateAppListWeak.clear();
                uniUpdateAppListWeak=null;
            }
            uniUpdateAppListWeak =new WeakReference<>(appList);
            try {
                // A JSONException while saving is swallowed, so the previously stored value stays
                // in place while the cache already holds the new list.
                saveAppList2PersistentStorage(appList, "UPDATE_APP_LIST_UNI");
            } catch (JSONException ignore) {
            }
        }
    }

    public List<UpdateItem> getH5UpdateAppList() {
        if (h5UpdateAppListWeak!=null&&h5UpdateAppListWeak.get() != null && h5UpdateAppListWeak.get().size() > 0) {
            return h5UpdateAppListWeak.get();
        } else {
            return getAppListFromPersistentStorage("UPDATE_APP_LIST_H5");
        }
    }

    public void setH5UpdateAppList(List<UpdateItem> appList) {
        // Same rules as setUniUpdateAppList but under the H5 storage key, so the two lists never
        // overwrite each other.
        if (appList != null && appList.size() > 0) {
            if (h5UpdateAppListWeak!=null){
                h5UpdateAppListWeak.clear();
                h5UpdateAppListWeak=null;
            }
            h5UpdateAppListWeak =new WeakReference<>(appList);
            try {
                saveAppList2PersistentStorage(appList, "UPDATE_APP_LIST_H5");
            } catch (JSONException ignore) {
            }
        }
    }

    private List<UpdateItem> getAppListFromPersistentStorage(String key) {
        String appListJsonString = SharedPreferencesHelper.getInstance().getStringValue(key);
        // Returns null, not an empty list, for a missing value, an empty array or malformed JSON;
        // callers check for both.
        if (TextUtils.isEmpty(appListJsonString)) return null;
        try {
            JSONArray jsonArray = new JSONArray(appListJsonString);
            if (jsonArray.length() > 0) {
                List<UpdateItem> appList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    UpdateItem updateItem = new UpdateItem();
                    JSONObject jsObj = jsonArray.optJSONObject(i);
                    updateItem.setAppId(jsObj.optString("appId", ""));
                    updateItem.setDownUrl(jsObj.optString("downUrl", ""));
                    updateItem.setVersionName(jsObj.optString("versionName", ""));
                    // Missing fields get defaults: empty strings, version number -1, and false for
                    // the permission flag, so an item stored without the flag is never downloaded.
                    updateItem.setVersionNumber(jsObj.optInt("versionNumber", -1));
                    updateItem.setMd5(jsObj.optString("md5", ""));
                    updateItem.setHavePermission(jsObj.optBoolean("havePermission"));
                    appList.add(updateItem);
                }
                return appList;
            }
        } catch (JSONException ignored) {
        }
        return null;
    }

    /**
     * The permission flag is stored too: items rebuilt from storage are downloaded only with it.
     */
    private void saveAppList2PersistentStorage(List<UpdateItem> appList, String key) throws JSONException {
        // The array uses the same field names that getAppListFromPersistentStorage reads back.
        JSONArray jsonArray = new JSONArray();
        for (UpdateItem item : appList) {
            JSONObject jsObj = new JSONObject();
            jsObj.put("appId", item.getAppId());
            jsObj.put("versionName", item.getVersionName());
            jsObj.put("versionNumber", item.getVersionNumber());
            jsObj.put("downUrl", item.getDownUrl());
            jsObj.put("md5", item.getMd5());
            jsObj.put("havePermission", item.isHavePermission());
            jsonArray.put(jsObj);
        }
        // An empty list writes nothing, so the earlier stored value survives.
        if (jsonArray.length() > 0) SharedPreferencesHelper.getInstance().setStringValue(key, jsonArray.toString());
    }

    // 0-h5,1-uni
    public void compareAndUpdate(Context context, int type) {
        // Any type other than 0 or 1 leaves the list null and only logs that no update info was
        // found.
        List<UpdateItem> updateAppList = null;
        if (type == 0) {
            updateAppList = HotFixUtil.getInstance().getH5UpdateAppList();
        } else if (type == 1) {
            updateAppList = HotFixUtil.getInstance().getUniUpdateAppList();
        }
        if (updateAppList != null && updateAppList.size() > 0) {
            for (UpdateItem app : updateAppList) {
                if (app.isHavePermission()) {
                    Log.d("kratos", "have permission " + app.getAppId() + ":" + app.getVersionName());
                    // The app id prefix picks both the version check and the downloader; ids with
                    // neither prefix are skipped after the permission log.
                    if (app.getAppId().startsWith("__CDV__")) {
                        String ver = needCordovaAppUpdate(context, app.getAppId(), app.getVersionName());
                        // For Cordova apps an empty result means no download, which covers equal
                        // versions, a corrupt stored config and an app that is neither stored nor
                        // built in.
                        if (!TextUtils.isEmpty(ver)) {
                            Log.d("kratos", app.getAppId() + " need update from " + ver + " to " + app.getVersionName());
                            // check for content update
                            downloadCordova(context, app, ver);
                        }

                    } else if (app.getAppId().startsWith("__UNI__")) {
                        String ver = needUniAppUpdate(context, app.getAppId(), app.getVersionName());
                        // Empty here means there is no stored config and no built-in copy with a
                        // readable version, so the app is treated as new: it is registered with
                        // the application and downloaded with the literal string null as its
                        // current version.
                        if (TextUtils.isEmpty(ver)) {
                            Log.d("thor@asgard", app.getAppId() + " need update from 新增 to " + app.getVersionName());
                            ((UnityApplication)UnityApplication.getInstance()).addUniDownLoad(app.getAppId(),0);

                            downloadUni(context, app, "null");
                        } else if (ver.equals("JSONException")) {
                            Log.d("thor@asgard", app.getAppId() + "JSONException ");
                        } else if (ver.equals("equal")) {
                            Log.d("thor@asgard", app.getAppId() + " equal");
                        } else {
                            // Only the new-app branch calls addUniDownLoad; an upgrade of an
                            // installed app is downloaded without registering it first.
                            Log.d("thor@asgard", app.getAppId() + " need update from " + ver + " to " + app.getVersionName());
                            downloadUni(context, app, ver);
                        }
                    }
                } else {
                    Log.d("kratos", "have not permission " + app.getAppId() + ":" + app.getVersionName());
                }
            }
        } else {
            Log.d("kratos", "为获取到小程序版本更新信息");
        }
    }

    /**
     * Runs the same comparison as compareAndUpdate for every permitted uni item and logs each
     * result, but downloads only the item whose id equals appid; unlike compareAndUpdate it
     * registers the download in both the new and the upgrade case.
     */
    public void downSingleUni(Context context, String appid) {//单独更新某一个小程序
        List<UpdateItem> updateAppList = HotFixUtil.getInstance().getUniUpdateAppList();
        if (updateAppList != null && updateAppList.size() > 0) {
            for (UpdateItem app : updateAppList) {
                if (app.isHavePermission()) {
                    Log.d("kratos2", "have permission " + app.getAppId() + ":" + app.getVersionName());
                    if (app.getAppId().startsWith("__UNI__")) {
                        String ver = needUniAppUpdate(context, app.getAppId(), app.getVersionName());
                        if (TextUtils.isEmpty(ver)) {
                            Log.d("thor@asgard2", app.getAppId() + " need update from 新增 to " + app.getVersionName());
                            // A requested app whose versions are equal or whose stored config is
                            // corrupt is not downloaded here.
                            if (appid.equals(app.getAppId())){
                                ((UnityApplication)UnityApplication.getInstance()).addUniDownLoad(app.getAppId(),0);
                                downloadUni(context, app, "null");
                            }
                        } else if (ver.equals("JSONException")) {
                            Log.d("thor@asgard2", app.getAppId() + "JSONException ");
                        } else if (ver.equals("equal")) {
                            Log.d("thor@asgard2", app.getAppId() + " equal");
                        } else {
                            Log.d("thor@asgard2", app.getAppId() + " need update from " + ver + " to " + app.getVersionName());
                            if (appid.equals(app.getAppId())){
                                ((UnityApplication)UnityApplication.getInstance()).addUniDownLoad(app.getAppId(),0);
                                downloadUni(context, app, ver);
                            }
                        }
                    }
                } else {
                    Log.d("kratos", "have not permission " + app.getAppId() + ":" + app.getVersionName());
                }
            }
        } else {
            Log.d("kratos", "为获取到小程序版本更新信息");
        }
    }

    private void downloadUni(Context context, UpdateItem updateItem, String currentVer) {
        String urlStr = updateItem.getDownUrl();
        DownloadInfo downloadInfo = new DownloadInfo(urlStr, updateItem.getAppId(), updateItem.getMd5(), updateItem.getVersionName());
        // The download URL is passed as the config URL, the native version is fixed at 10 and no
        // headers are sent; currentVer becomes the current release version, for example 1.0.0 when
        // updating from 1.0.0, or the string null for a new app.
        UpdateDownloadRequest task = UpdateDownloadRequest.builder(context).setConfigURL(downloadInfo.getDownloadUrl()).setCurrentNativeVersion(10).setCurrentReleaseVersion(currentVer).setRequestHeaders(null).setId(updateItem.getAppId()).build();
        // The returned error is only logged; nothing retries or reports the failure to the caller.
        ChcpError error = DownloaderForUni.download(task, downloadInfo);
        if (error != ChcpError.NONE) {
            Log.d("kratos", "cordova app " + updateItem.getAppId() + " download error");
        }
    }

    private void downloadCordova(Context context, UpdateItem updateItem, String currentVer) {
        String urlStr = updateItem.getDownUrl();
        DownloadInfo downloadInfo = new DownloadInfo(urlStr, updateItem.getAppId(), updateItem.getMd5(), updateItem.getVersionName());
        UpdateDownloadRequest task = UpdateDownloadRequest.builder(context).setConfigURL(downloadInfo.getDownloadUrl()).setCurrentNativeVersion(10).setCurrentReleaseVersion(currentVer).setRequestHeaders(null).setId(updateItem.getAppId()).build();
        // Built the same way as in downloadUni, but handed to Downloader instead of
        // DownloaderForUni.
        ChcpError error = Downloader.download(task, downloadInfo);
        if (error != ChcpError.NONE) {
            Log.d("kratos", "cordova app " + updateItem.getAppId() + " download error");
        }
    }

    //返回empty为新增，
    // equal为不需要更新，其他为原版本号
    // 为JSONException为文件损坏，不更新
    private String needUniAppUpdate(Context context, String appid, String newVersion) {
        // Per-app config is read from a preferences file named by appending the app id to a fixed
        // prefix, under the key config_json.
        SharedPreferences sp = SharedPreferencesHelper.getInstance().getSharedPreferences(context, "chcp_plugin_config_pref_" + appid);
        String jsonString = sp.getString("config_json", null);
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // A stored config without the version field yields -1, which differs from the new
                // version unless that is -1 too, so a download starts from -1. Example: stored
                // 1.0.0 and new 1.0.1 return 1.0.0; stored 1.0.1 and new 1.0.1 return equal.
                String current_release_version_name = jsonObject.optString("current_release_version_name", "-1");
                if (newVersion.equals(current_release_version_name)) {
                    return "equal";
                } else {
                    return current_release_version_name;
                }
            } catch (JSONException e) {
                return "JSONException";//文件损坏，不更新
            }
        } else {//没有jsonString，说明没更新过，检查是否无版本更新
            // Without a stored config the app is looked up among the built-in asset folders, and a
            // match is compared against the version name in its packaged manifest.
            List<String> uniAppList = obtainBuildInUniAppId(context);
            for (String uniAppid : uniAppList) {
                if (appid.equals(uniAppid)) {
                    String ver = readBuildInUniAppVersionInfo(context, uniAppid);
                    if (newVersion.equals(ver)) {
                        return "equal";
                    } else {
                        return ver;
                    }
                }
            }
        }
        // Reached when the app is neither configured nor built in, which the callers read as a new
        // app.
        return "";
    }

    //返回empty为不需要更新，其他为原版本号
    private String needCordovaAppUpdate(Context context, String appid, String newVersion) {
        SharedPreferences sp = SharedPreferencesHelper.getInstance().getSharedPreferences(context, "chcp_plugin_config_pref_" + appid);
        String jsonString = sp.getString("config_json", null);
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Same lookup as needUniAppUpdate, but equal versions and unparsable config both
                // map to the empty string, so the caller cannot tell them apart and downloads in
                // neither case.
                String current_release_version_name = jsonObject.optString("current_release_version_name", "-1");
                if (newVersion.equals(current_release_version_name)) {
                    return "";
                } else {
                    return current_release_version_name;
                }
            } catch (JSONException e) {
                return "";//文件损坏，不更新
            }
        } else {//没有jsonString，说明没更新过，检查是否无版本更新
            List<String> cordovaAppList = obtainBuildInCordovaAppId(context);
            for (String cordovaAppid : cordovaAppList) {
                if (appid.equals(cordovaAppid)) {
                    // Built-in Cordova versions come from the app_config.json asset for this app
                    // id rather than from a manifest.
                    ApplicationConfig applicationConfig = ApplicationConfig.configFromAssets(context, "app_config.json", appid);
                    String ver = applicationConfig.getContentConfig().getReleaseVersion();
                    if (newVersion.equals(ver)) {
                        return "";
                    } else {
                        return ver;
                    }
                }
            }
        }
        // An app with no stored config and no built-in folder also returns empty, so a Cordova app
        // is never downloaded as new.
        return "";
    }

    private List<String> obtainBuildInUniAppId(Context context) {
        List<String> uniAppList = new ArrayList<>();
        AssetManager assets = context.getResources().getAssets();
        try {
            // Lists the top-level entries of the apps asset folder; a listing failure is printed
            // and yields an empty list, which makes every uni app without stored config look new.
            String[] list = assets.list("apps" + File.separator);
            if (list != null) {
                for (String l : list) {
                    // The filter uses the shorter prefix __UNI, and the caller then compares full
                    // ids.
                    if (l.startsWith("__UNI")) {
                        uniAppList.add(l);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uniAppList;
    }

    private List<String> obtainBuildInCordovaAppId(Context context) {
        List<String> cordovaAppList = new ArrayList<>();
        AssetManager assets = context.getResources().getAssets();
        try {
            String[] list = assets.list("apps" + File.separator);
            if (list != null) {
                for (String l : list) {
                    // Same listing as obtainBuildInUniAppId, filtered by the __CDV prefix.
                    if (l.startsWith("__CDV")) {
                        cordovaAppList.add(l);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cordovaAppList;
    }

    private String readBuildInUniAppVersionInfo(Context context, String appid) {
        AssetManager assets = context.getResources().getAssets();
        StringBuilder sb = new StringBuilder();
        BufferedReader bf = null;
        // Reads apps/<appid>/www/manifest.json from the packaged assets.
        String path = "apps" + File.separator + appid + File.separator + "www" + File.separator + "manifest.json";
        try {
            bf = new BufferedReader(new InputStreamReader(assets.open(path)));
            String line;
            while ((line = bf.readLine()) != null) {
                // Lines are joined without separators, which is enough for JSON; a read failure
                // keeps whatever was read before it.
                sb.append(line);
            }
        } catch (Exception ignored) {
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (Exception ignored1) {
                }
            }
        }
        // Empty text fails to parse and gives an empty result, which needUniAppUpdate, unless the
        // new version is empty too, reports as a new app.
        String jsonString = sb.toString();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject versionObj = jsonObject.optJSONObject("version");
            if (versionObj != null) {
                String versionName = versionObj.optString("name", "");
                String versionNumber = versionObj.optString("code", "");
                Log.d("kratos",appid + ": " + versionName + ", " + versionNumber);
                // Only version.name is returned; version.code is read just for the log.
                return versionName;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
