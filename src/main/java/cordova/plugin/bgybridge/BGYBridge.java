/*
 * Connects the web pages of a Cordova app to native features of the host app. execute maps each
 * action string from JavaScript to a helper. The helpers cover reading and refreshing the session,
 * QR scanning, launching uni mini-programs, and controlling the main and web activities (reload,
 * menu, watermark, close). They also handle a channel-keyed cache, one-shot location, logout and
 * status-bar styling. Most replies are JSON objects whose "code" is 200 on success. Scanning is
 * asynchronous: after the camera permission is granted, its callback is parked in a field and
 * answered later in onActivityResult, and the Android context comes from initialize.
 */
package cordova.plugin.bgybridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ixvilix.unity.BgyIntegrationBaseCallback;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.activity.CordovaActivity;
import com.ixvilix.unity.activity.LoginActivity;
import com.ixvilix.unity.activity.MainActivity;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.manager.LocationManager;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.ClickUtils;
import com.ixvilix.unity.utils.PermissionsUtils;
import com.ixvilix.unity.utils.UniHelper;
import com.ixvilix.unity.utils.UnityActivityManager;
import com.ixvilix.unity.utils.WebSharedPreferencesHelper;
import com.gyf.immersionbar.ImmersionBar;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGYBridge extends CordovaPlugin {
    /**
     * Holds the caller of the latest granted scan between the launch of CaptureActivity and
     * onActivityResult; each new scan overwrites it, so only the most recent caller gets the scan
     * result.
     */
    private CallbackContext scanCallbackContext;
    /**
     * Set in initialize and used by the navigation check, location, the cache helper, toasts and
     * the uni launch, so those paths rely on initialize having run first.
     */
    private Context context;
    /**
     * Static, so the watermark camera flow can reach the JavaScript callback without this plugin
     * instance; each openWatermarkCamera call replaces it.
     */
    public static CallbackContext openWatermarkcallback;
    public static final String MEMORY_LIST_KEY = "MEMORY_LIST_KEY";
    /**
     * Passed to cordova.startActivityForResult and compared in onActivityResult to tell the
     * scanner's result apart from other activity results.
     */
    private int SCAN_REQUEST_CODE=1024;

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // Only logs the URL; the decision is left to the default Cordova behaviour.
        Log.d("thanos","BGYBridge shouldAllowBridgeAccess:"+url);
        return super.shouldAllowBridgeAccess(url);
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        // 只放行 App 自己的页面（打包的和热更新到 files 下的），其他地址按 config.xml 的白名单
        if(!TextUtils.isEmpty(url) && (url.startsWith("file:///android_asset/") || url.startsWith(Uri.fromFile(context.getFilesDir()) + "/"))){
            return true;
        }
        return super.shouldAllowNavigation(url);
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getContext();
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("getUserLoginInfo")) {
            getUserLoginInfo(callbackContext);
            return true;
        }else if(action.equals("scanQRCode")){
            scanQRCode(callbackContext,this);
            return true;
        }else if(action.equals("openUniMP")){
            openUniApp( args);
            return true;
        }else if(action.equals("getCurrent")){
            getCurrent(callbackContext);
            return true;
        }else if(action.equals("reloadPage")){
            // Reload only applies when the plugin's activity is MainActivity. pageIndex comes from
            // the first argument object and defaults to 0 when absent.
            if(cordova.getActivity() instanceof  MainActivity){
                int index=args.getJSONObject(0).optInt("pageIndex",0);
                ((MainActivity) cordova.getActivity()).reloadPage(index);
            }
            return true;
        }else if(action.equals("refreshToken")){
            // Without a stored user the call fails at once with code 401. Otherwise the refresh
            // token is sent, and the reply arrives later in the ResponseHandler.
            if(UserHelper.getInstance().getUserInfo() != null){
                HttpManager.getInstance().refreshToken(UserHelper.getInstance().getUserInfo().getRefreshToken(), new ResponseHandler() {
                    @Override
                    public void onRequestFinished(int code, String result) {
                        // On HTTP 200 the body is parsed as JSON and wrapped as
                        // {code:200,data:body}. If the body is not a JSON object, the exception is
                        // only printed and no reply is sent.
                        if(code==200){
                            try {
                                JSONObject jsonObject=new JSONObject();
                                jsonObject.put("code",200);
                                jsonObject.put("data",new JSONObject(result));
                                callbackContext.success(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else {
                            try {
                                // Non-200 replies pass the HTTP code through and use the raw
                                // response text as the message.
                                callbackContext.error(new JSONObject().put("code", code).put("message", result));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }else {
                callbackContext.error(new JSONObject().put("code", 401).put("message", "未登录"));
            }

            return true;
        }else if(action.equals("openAppSetting")){
            // Opens the system Wi-Fi settings screen; no callback is sent.
            openWiftSetting();
            return true;
        }else if(action.equals("openWebView")){
            // Needs an object in the first argument; with no arguments nothing happens. The page
            // only opens when ClickUtils.isFastClick() returns true, and no callback is sent
            // either way.
            if(args.length()>0){
                JSONObject jsonObject= (JSONObject) args.get(0);
                if (ClickUtils.isFastClick()) {
                    openWebView(jsonObject.optString("url"),jsonObject.optString("appTitle"),jsonObject.optString("param"));
                }
            }
            return true;
        } else if (action.equals("controlStatusBar")) {
            // The colour string goes to Color.parseColor, for example "#FFFFFF". A string it
            // cannot parse throws IllegalArgumentException, which this method does not catch.
            String color = args.getString(0);
            ActionBar actionBar = cordova.getActivity().getSupportActionBar();
            // The action bar is hidden before ImmersionBar styles the status bar, with
            // fitsSystemWindows keeping content below it.
            if (null != actionBar) {
                actionBar.hide();
            }
            ImmersionBar.with(cordova.getActivity())
                    .fitsSystemWindows(true)
                    .statusBarColorInt(Color.parseColor(color))
                    .autoStatusBarDarkModeEnable(true, 0.2f)
                    .init();
            // Only on API 19 and 20 is the translucent-status flag added as well.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

                cordova.getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            return true;
        } else if (action.equals("addCacheKeyValue")) {
            // The four cache actions share controlCache; the number picks the operation: 1 add, 2
            // fetch, 3 delete key, 4 delete channel.
            controlCache(args, 1, callbackContext);
            return true;
        } else if (action.equals("fetchCacheKeyValue")) {
            controlCache(args, 2, callbackContext);
            return true;
        } else if (action.equals("deleteCacheKeyValue")) {
            controlCache(args, 3, callbackContext);
            return true;
        } else if (action.equals("deleteCacheKeyChannel")) {
            controlCache(args, 4, callbackContext);
            return true;
        } else if (action.equals("controlMenu")) {
            controlMenu(callbackContext, args);
            return true;
        } else if (action.equals("getLocation")) {
            getLocation(callbackContext);
            return true;
        }else if(action.equals("gotoLogin")){
            gotoLogin(callbackContext);
            return true;
        }else if(action.equals("closeWebView")){
            closeWebView(callbackContext);
            return true;
        }else if(action.equals("showWaterMarks")){
            JSONObject jsonObject= (JSONObject) args.get(0);
            // Targets the activity UnityActivityManager reports as current, which need not be the
            // plugin's own activity. isShow, topSpace and bottomSpace default to 0, and no
            // callback is sent.
            if(UnityActivityManager.getInstance().getCurrentActivity() instanceof  CordovaActivity){
                ((CordovaActivity)UnityActivityManager.getInstance().getCurrentActivity()).showWatermark(jsonObject.optInt("isShow",0),jsonObject.
                        optInt("topSpace",0),jsonObject.optInt("bottomSpace",0));
            }else if(UnityActivityManager.getInstance().getCurrentActivity()  instanceof MainActivity){
                ((MainActivity)UnityActivityManager.getInstance().getCurrentActivity()).showWaterMart(jsonObject.optInt("isShow",0),jsonObject.
                        optInt("topSpace",0),jsonObject.optInt("bottomSpace",0));
            }
            return true;
        }else if(action.equals("getStatusManager")){
            // The callback is handed on to BgyIntegrationBaseCallback, which decides how it is
            // answered.
            BgyIntegrationBaseCallback.getInstance().getHeightstatusBar(cordova.getActivity(),callbackContext,null,null,1);
            return true;
        }else if(action.equals("openWatermarkCamera")){
            JSONObject jsonObject= (JSONObject) args.get(0);
            // Missing options fall back to encodingType 0, targetWidth -1, targetHeight -1 and
            // save false; they are kept in fields from the latest call.
            encodingType = jsonObject.optInt("encodingType",0);
            targetWidth = jsonObject.optInt("targetWidth",-1);
            targetHeight = jsonObject.optInt("targetHeight",-1);
            save = jsonObject.optBoolean("save",false);

            // Stored in the static field before the camera is started, so it is already set when
            // the camera flow needs it.
            this.openWatermarkcallback=callbackContext;
            BgyIntegrationBaseCallback.getInstance().openWatermarkCamera(callbackContext,cordova.getActivity(), jsonObject);

            return true;
        }
        // Unknown action: Cordova treats false as an invalid action.
        return false;
        
    }

    private int encodingType;
    private int targetWidth;
    private int targetHeight;

    private boolean save;

    /**
     * Finishes the current activity only when it is a CordovaActivity. It reports code 200 in
     * every case, including when nothing was closed.
     */
    private void closeWebView(CallbackContext callbackContext){
        try {
            if(UnityActivityManager.getInstance().getCurrentActivity() instanceof  CordovaActivity){
                Activity activity=UnityActivityManager.getInstance().getCurrentActivity();
                activity.finish();
            }
            callbackContext.success(new JSONObject().put("code", 200));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void getLocation(CallbackContext callbackContext) {
        String[] permissions;
        // Up to API 29 only coarse and fine location are requested. From API 30 background
        // location is added to the same request.
        if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.Q){
            permissions=new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        }else {
            permissions=new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }
        // On grant, location starts. The refuse and forbid handlers are empty, so a denial leaves
        // the JavaScript callback unanswered.
        PermissionsUtils.getInstance().chekPermissions("权限获取说明","一体化App将在您执行考察任务时,获取您的位置信息(经纬度信息)",cordova.getActivity(),permissions, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                LocationManager.getInstance().startLocation(context,new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // A null location is ignored and updates keep running. The first location
                        // with error code 0 is reported as latitude, longitude and address, and
                        // location is then stopped, so each call yields at most one reply.
                        if (aMapLocation != null) {
                            if (aMapLocation.getErrorCode() == 0) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("code", 200);
                                    JSONObject data = new JSONObject();
                                    data.put("latitude", aMapLocation.getLatitude());
                                    data.put("longitude", aMapLocation.getLongitude());
                                    data.put("address", aMapLocation.getAddress());
                                    jsonObject.put("data", data);
                                    Log.e("测试定位",jsonObject.toString());
                                    callbackContext.success(jsonObject);
                                    LocationManager.getInstance().stopLocation();
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            } else {
                                // 定位失败（如定位服务关闭）：回传错误码并停止定位
                                try {
                                    // A non-zero error code is returned as the error's code, and
                                    // location stops, so a failed attempt also ends the request.
                                    callbackContext.error(new JSONObject().put("code", aMapLocation.getErrorCode()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LocationManager.getInstance().stopLocation();
                            }
                        }
                    }

                });
            }

            @Override
            public void refusePermissons() {

            }

            @Override
            public void forbitPermissons() {

            }
        });

    }

    private void controlMenu(CallbackContext callbackContext, JSONArray args) {
        // Acts only when the current activity is MainActivity; otherwise no callback is sent.
        if (UnityActivityManager.getInstance().getCurrentActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) UnityActivityManager.getInstance().getCurrentActivity();
            try {
                // The first argument is cast to Integer, so a whole number such as 1 works. Any
                // other type throws ClassCastException, which is not caught here because only
                // JSONException is handled.
                activity.setMenuShow((Integer) args.get(0));
                callbackContext.success(new JSONObject().put("code", 200));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Argument layout is [channel, level, key, value]: key is read for types 1 to 3 and value only
     * for type 1. Any failure while reading or casting them, for example a missing index or a
     * number where a string is expected, ends in the catch below with a bare 7004 error.
     */
    private void controlCache(JSONArray args, int type, CallbackContext callbackContext) {
        try {
            /**
             * 子渠道(Channel)
             */
            String channel = (String) args.get(0);
            /**
             * 缓存级别 0(内存)  1(long)（缓存）
             */
            int level = (Integer) args.get(1);
            /**
             * Key
             */
            String key = (type == 1 || type == 2 || type == 3) ? (String) args.get(2) : null;
            /**
             * Value
             */
            String value = (type == 1) ? (String) args.get(3) : null;

            //内存缓存，以渠道的维度保存，可通过全局变量获取
            switch (type) {
                // Set Value ("addCacheKeyValue")
                case 1:
                    // Level 0 stores in the app-wide map from UnityApplication.getWebMap, keyed by
                    // channel then key. Any other level uses shared preferences opened for the
                    // channel. Example: ["user",0,"token","abc"] leaves map["user"]["token"] =
                    // "abc", creating the inner map if "user" was new.
                    if (level == 0) {
                        if (UnityApplication.getWebMap().containsKey(channel)) {
                            HashMap<String, String> existMap = UnityApplication.getWebMap().get(channel);
                            existMap.put(key, value);
                            UnityApplication.getWebMap().put(channel, existMap);
                            callbackContext.success(new JSONObject().put("code", 200));
                        } else {
                            HashMap<String, String> newMap = new HashMap<>();
                            newMap.put(key, value);
                            UnityApplication.getWebMap().put(channel, newMap);
                            callbackContext.success(new JSONObject().put("code", 200));
                        }
                    }
                    //long（SharedPreference)
                    else {
                        // init is called with this channel before every preference read or write,
                        // so each call works on the store selected for that channel.
                        WebSharedPreferencesHelper.getInstance().init(context, channel);
                        WebSharedPreferencesHelper.getInstance().setStringValue(key, value);
                        callbackContext.success(new JSONObject().put("code", 200));
                    }
                    break;
                // Get Value ("fetchCacheKeyValue")
                case 2:
                    if (level == 0) {
                        if (UnityApplication.getWebMap().containsKey(channel)) {
                            HashMap<String, String> existMap = UnityApplication.getWebMap().get(channel);
                            // If the channel exists but the key does not, the value is null.
                            // JSONObject.put with a null value removes the key, so the reply is
                            // just {code:200} with no data field.
                            callbackContext.success(new JSONObject().put("code", 200).put("data", existMap.get(key)));
                        } else {
                            // A memory channel that was never written gives error 7004 for fetch,
                            // delete-key and delete-channel alike.
                            callbackContext.error(new JSONObject().put("code", 7004).put("message", "channel不存在"));
                        }
                    } else {
                        WebSharedPreferencesHelper.getInstance().init(context, channel);
                        String cacheValue = WebSharedPreferencesHelper.getInstance().getStringValue(key);
                        callbackContext.success(new JSONObject().put("code", 200).put("data", cacheValue));
                    }
                    break;
                // Delete Value("deleteCacheKeyValue")
                case 3:
                    if (level == 0) {
                        if (UnityApplication.getWebMap().containsKey(channel)) {
                            HashMap<String, String> existMap = UnityApplication.getWebMap().get(channel);
                            // Removing a key that the channel does not hold still reports success.
                            existMap.remove(key);
                            UnityApplication.getWebMap().put(channel, existMap);
                            callbackContext.success(new JSONObject().put("code", 200));
                        } else {
                            callbackContext.error(new JSONObject().put("code", 7004).put("message", "channel不存在"));
                        }
                    } else {
                        WebSharedPreferencesHelper.getInstance().init(context, channel);
                        WebSharedPreferencesHelper.getInstance().removeValue(key);
                        callbackContext.success(new JSONObject().put("code", 200));
                    }
                    break;
                //Delete Column("deleteCacheKeyChannel")
                case 4:
                    // Level 0 drops the whole channel from the map. Any other level clears every
                    // value in that channel's preferences, and succeeds even if they were already
                    // empty.
                    if (level == 0) {
                        if (UnityApplication.getWebMap().containsKey(channel)) {
                            UnityApplication.getWebMap().remove(channel);
                            callbackContext.success(new JSONObject().put("code", 200));
                        } else {
                            callbackContext.error(new JSONObject().put("code", 7004).put("message", "channel不存在"));
                        }
                    } else {
                        WebSharedPreferencesHelper.getInstance().init(context, channel);
                        WebSharedPreferencesHelper.getInstance().clearAll();
                        callbackContext.success(new JSONObject().put("code", 200));
                    }
                    break;
            }
        } catch (Exception e) {
            // Unlike the other branches, this error carries the plain number 7004, not a JSON
            // object.
            callbackContext.error(7004);
        }
    }


    /**
     * 打开
     *
     * @param url
     * @param appTitle
     * @param param
     */
    private void openWebView(String url, String appTitle, String param) {

        Intent intent = new Intent(
                cordova.getActivity(),
                CordovaActivity.class);

        intent.putExtra("url", url + (param.equals("") ? "" : "?" + param));
        intent.putExtra("appTitle", appTitle);
        // Starts a CordovaActivity that reads the "url" and "appTitle" extras; no callback is
        // sent.
        cordova.getActivity().startActivity(intent);
    }

    private void openWiftSetting() {
        openSettingUI(cordova.getActivity());

    }

    /**
     * Public and static, so it can be called without a plugin instance. FLAG_ACTIVITY_NEW_TASK
     * starts the settings screen in its own task.
     */
    public static void openSettingUI(Activity activity) {
        Intent settingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(settingIntent);
    }

    private void getCurrent(CallbackContext callbackContext) {
        // Reports {"Current": ...} from MainActivity.getCurrentFragmet; when another activity is
        // current, no callback is sent.
        if (UnityActivityManager.getInstance().getCurrentActivity() instanceof MainActivity) {
            try {
                MainActivity activity = (MainActivity) UnityActivityManager.getInstance().getCurrentActivity();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Current", activity.getCurrentFragmet());
                callbackContext.success(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void openUniApp(JSONArray args) {
        UserInfo userInfo = UserHelper.getInstance().getUserInfo();
        // Does nothing without a logged-in user, and never answers the callback.
        if (userInfo != null) {
            try {
                if (ClickUtils.isFastClick()) {
                    JSONObject userInfoJson = new JSONObject();
                    userInfoJson.put("userAccount",userInfo.getUserAccount());
                    userInfoJson.put("userName",userInfo.getUserName());
                    userInfoJson.put("accessToken",userInfo.getAccessToken());
                    userInfoJson.put("accessTokenExp",userInfo.getAccessTokenExp());
                    // envType is always "prod". userType 0 maps to "bip" and any other value to
                    // "supplier", the same rule getUserLoginInfo uses.
                    userInfoJson.put("envType","prod");
                    userInfoJson.put("userType",UserHelper.getInstance().getUserInfo().getUserType() == 0 ? "bip":"supplier");
                    JSONObject uniObj=args.optJSONObject(0);
                    String appid= uniObj.optString("appid","");
                    String path=uniObj.optString("path","");
                    // An empty or absent appid only shows a toast; otherwise the mini-program
                    // opens with the user JSON and the optional path.
                    if(TextUtils.isEmpty(appid)){
                        Toast.makeText(context, "appId 不能为空", Toast.LENGTH_SHORT).show();
                    }else {
                        UniHelper.openUniApp(context,
                                appid,
                                userInfoJson,path);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void scanQRCode(CallbackContext callbackContext,CordovaPlugin cordovaPlugin) {
        // Asks for the camera permission. Only on grant is the callback parked and CaptureActivity
        // started; refusal leaves the caller unanswered.
        PermissionsUtils.getInstance().chekPermissions("权限获取说明","一体化App将在您使用扫一扫时,获取您的相册访问权限",cordova.getActivity(),new String[]{Manifest.permission.CAMERA}, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                scanCallbackContext=callbackContext;
                Intent intent = new Intent(cordova.getActivity(), CaptureActivity.class);
                // Passing this plugin to cordova.startActivityForResult makes Cordova deliver the
                // result to this plugin's onActivityResult under SCAN_REQUEST_CODE.
                cordova.startActivityForResult(cordovaPlugin, intent, SCAN_REQUEST_CODE);
            }

            @Override
            public void refusePermissons() {

            }

            @Override
            public void forbitPermissons() {

            }
        });

    }

    private void gotoLogin(CallbackContext callbackContext){
        try{
            // The session is cleared before the login screen opens, which receives the extra
            // noShow = 1.
            UserHelper.getInstance().logout();
            Intent intent=new Intent(cordova.getActivity(), LoginActivity.class);
            intent.putExtra("noShow",1);
            cordova.getActivity().startActivity(intent);
            // A web page hosted in a CordovaActivity is closed, so going back from login does not
            // return to it; success is reported afterwards.
            if(UnityActivityManager.getInstance().getCurrentActivity() instanceof  CordovaActivity){
                Activity activity=UnityActivityManager.getInstance().getCurrentActivity();
                activity.finish();
            }
            callbackContext.success(new JSONObject().put("code",200));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void getUserLoginInfo(CallbackContext callbackContext) throws JSONException {
        // Always replies with code 200. When no user is stored, data is an empty object, so
        // callers must check the fields, not the code.
        JSONObject resultJson = new JSONObject();
        UserInfo userInfo = UserHelper.getInstance().getUserInfo();
        try {
            JSONObject jsonObject = new JSONObject();
            if (userInfo != null) {
                jsonObject.put("accessToken", userInfo.getAccessToken());
                jsonObject.put("refreshToken", userInfo.getRefreshToken());
                jsonObject.put("userAccount", userInfo.getUserAccount());
                jsonObject.put("userName", userInfo.getUserName());
                jsonObject.put("accessTokenExp", userInfo.getAccessTokenExp());
                jsonObject.put("refreshTokenExp", userInfo.getRefreshTokenExp());
                jsonObject.put("userType", UserHelper.getInstance().getUserInfo().getUserType() == 0 ? "bip":"supplier");
                jsonObject.put("ssoToken", userInfo.getSsoToken());
                jsonObject.put("ssoTokenExp", userInfo.getSsoTokenExp());
                jsonObject.put("picPath", userInfo.getPicPath());
                // Writes userType again with the same mapping as above (0 becomes "bip", anything
                // else "supplier"), so the value does not change.
                jsonObject.put("userType",
                        UserHelper.getInstance().getUserInfo().getUserType() != 0 ? "supplier" : "bip");
            }
            JSONObject jo = new JSONObject();
            jo.put("code", 200);
            jo.put("data",jsonObject);
            callbackContext.success(jo);
        } catch (JSONException e) {

        }


    }

    /**
     * Override this method to handle results from calls to startActivityForResult and cordova.startActivityForResult.
     * Use cordova.getActivity() to get the Android context.
     *
     * @param requestCode The request code that is passed to startActivityForResult
     * @param resultCode  The result code returned by the second activity
     * @param intent      An Intent, which can return result data to the caller
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
       // Only the scanner's request code is handled here; the resultCode is not consulted.
       if(requestCode==SCAN_REQUEST_CODE){
           /**
            * 处理扫描结果
            */
           if (null != intent) {
               Bundle bundle = intent.getExtras();
               // A null intent or a missing bundle, for example when the scanner is left without a
               // result, ends with no reply to the caller.
               if (bundle == null) {
                   return;
               }
               // result_type 1 sends the decoded text as data with code 200. Type 2 sends error
               // code 5000. Any other type sends nothing.
               if (bundle.getInt("result_type") == 1) {
                   String result = bundle.getString("result_string");
                   try {
                       JSONObject jsonObject=new JSONObject();
                       jsonObject.put("code",200);
                       jsonObject.put("data",result);
                       scanCallbackContext.success(jsonObject);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               } else if (bundle.getInt("result_type") == 2) {
                   try {
                       scanCallbackContext.error(new JSONObject().put("code",5000));
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           }
       }
        // The default handler runs for every result, scan or not.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Callback to handle the dialog interaction result for Android version M and above. Currently handles only permission requests.
     * Can be extended to handle other permission requests
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Permission results go to PermissionsUtils, the same helper that getLocation and
        // scanQRCode use for their permission requests.
        PermissionsUtils.getInstance().onRequestPermissionsResult(cordova.getActivity(),requestCode, permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




}
