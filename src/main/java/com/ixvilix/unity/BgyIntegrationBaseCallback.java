/*
 * Connects native device features to two kinds of web-page caller, a Cordova CallbackContext and a
 * uni-app UniJSCallback, through one lazily created singleton. Most replies are JSON with a code
 * field, 200 on success, and a data field. Methods that take an int type route the reply by it: 1
 * goes to the Cordova context, 2 to the uni callback, and any other value to a MessageLister.
 * getUserLoginInfo differs and sends every non-1 type to the uni callback. Location and
 * watermark-camera requests first go through a permission helper, and work starts only in its pass
 * callback; a refusal is answered with an error code instead. A location reply is sent once and
 * updates are stopped, while a camera photo comes back later through the host activity's result
 * callback.
 */
package com.ixvilix.unity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ellelix.watermarkcamera.view.camera.CameraActivity;
import com.ixvilix.unity.activity.CordovaActivity;
import com.ixvilix.unity.activity.SystemPermissionsSettingActivity;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.manager.LocationManager;
import com.ixvilix.unity.utils.NetWorkUtil;
import com.ixvilix.unity.utils.PermissionsUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that also holds the shared permission dialog; every method is an instance method
 * reached through getInstance.
 */
public class BgyIntegrationBaseCallback {

    /**
     * Shared by showSystemPermissionsSettingDialog and cancelPermissionDialog; null means no
     * dialog is built, and a cancel resets it so the next show builds one bound to the activity
     * then passed.
     */
    AlertDialog mPermissionDialog;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BgyIntegrationBaseCallback mInstance = null;


    /**
     * Private, so instances come only from getInstance.
     */
    private BgyIntegrationBaseCallback() {
    }


    /**
     * Receives replies when a caller is neither a Cordova context nor a uni callback, that is when
     * type is neither 1 nor 2.
     */
    public interface MessageLister {

         void onMessage(JSONObject jsonObject);


    }

    //获取用户数据
    public void getUserLoginInfo(CallbackContext callbackContext, final UniJSCallback callback, int type) throws JSONException {
        // Copies the current user's tokens, expiry values, account, name and picture path into
        // data, and wraps data as {code:200, data:{...}}. Type 1 sends the reply through Cordova
        // success. Any other type passes it through fastjson's JSON.toJSON and then invokes the
        // uni callback.
        JSONObject json=new JSONObject();
        final UserInfo userInfo= UserHelper.getInstance().getUserInfo();
        try {
            JSONObject data=new JSONObject();
            data.put("accessToken",userInfo.getAccessToken());
            data.put("refreshToken",userInfo.getRefreshToken());
            data.put("userAccount",userInfo.getUserAccount());
            data.put("userName",userInfo.getUserName());
            data.put("accessTokenExp",userInfo.getAccessTokenExp());
            data.put("refreshTokenExp",userInfo.getRefreshTokenExp());
            // userType is mapped from the numeric type, with 0 giving "bip" and any other value
            // giving "supplier".
            data.put("userType",UserHelper.getInstance().getUserInfo().getUserType()==0?"bip":"supplier");
            data.put("ssoToken",userInfo.getSsoToken());
            data.put("ssoTokenExp",userInfo.getSsoTokenExp());
            data.put("picPath",userInfo.getPicPath());
            data.put("userType",UserHelper.getInstance().getUserInfo().getUserType()==0?"bip":"supplier");
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("code",200);
            jsonObject.put("data",data);
            // Only the argument that matches type is used, so the other callback argument is
            // ignored.
            if(type==1){
                callbackContext.success(jsonObject);
            }else {
                callback.invoke(JSON.toJSON(jsonObject));
            }
        }catch (JSONException e){

        }


    }

    //打开wifi设置界面
    public void openWiftSetting(Activity activity){
        // FLAG_ACTIVITY_NEW_TASK launches the system Wi-Fi settings screen in its own task.
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(wifiSettingsIntent);
    }

    //打开内置浏览器
    public void openWebView(Activity activity,String url,String appTitle,String param){
        Intent intent = new Intent(activity, CordovaActivity.class);
        // An empty param leaves url as it is; otherwise param is appended as a query string, e.g.
        // url "page.html" with param "a=1" gives "page.html?a=1". param must not be null, because
        // equals is called on it.
        intent.putExtra("url", url+(param.equals("")?"":"?"+param));
        intent.putExtra("appTitle", appTitle);
        activity.startActivity(intent);
    }


    /**
     * Locks on the class for each call, so two threads can't both see null and create separate
     * instances.
     */
    public static BgyIntegrationBaseCallback getInstance() {
        synchronized (BgyIntegrationBaseCallback.class) {
            if (mInstance == null) {
                mInstance = new BgyIntegrationBaseCallback();
            }
            return mInstance;
        }
    }


   public void getLocation (final Context context, final CallbackContext callbackContext,final UniJSCallback callback,final MessageLister lister,final int type){

       // Android 10 (API 29) and below ask for coarse and fine location; from API 30 background
       // location is added, so a device on API 30 requests three permissions.
       final String[] needPermissions;
       if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
         // Android 10及以下
           needPermissions=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
       }else {
           needPermissions=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION};
       }


       //开始定位
       PermissionsUtils.getInstance().chekPermissions("权限获取说明", "一体化App将在您执行考察任务时,获取您的位置信息(经纬度信息)", (Activity) context,needPermissions, new PermissionsUtils.IPermissionsResult() {
           @Override
           public void passPermissons() {
               // Location starts only after the permission helper reports a pass, and the listener
               // may fire repeatedly until stopLocation is called.
               LocationManager.getInstance().startLocation(context, new AMapLocationListener() {
                   @Override
                   public void onLocationChanged(AMapLocation mAMapLocation) {
                       // Error code 0 marks a good fix. A null location matches neither branch, so
                       // nothing is sent and updates keep running.
                       if (mAMapLocation != null && mAMapLocation.getErrorCode() == 0) {
                           JSONObject result = new JSONObject();
                           try {
                               result.put("code", 200);
                               JSONObject data = new JSONObject();
                               // Coordinates become strings by appending "", e.g. 22.54 becomes
                               // "22.54".
                               data.put("latitude", mAMapLocation.getLatitude() + "");
                               data.put("longitude", mAMapLocation.getLongitude() + "");
                               data.put("address", mAMapLocation.getAddress());
                               // data goes in as its JSON text, so the caller gets a string to
                               // parse, unlike getHeightstatusBar and getNetworkStatus, which nest
                               // an object.
                               result.put("data", data.toString());
                               Log.e("测试定位",result.toString());
                               // Type 2 passes the org.json object straight to the uni callback,
                               // unlike getUserLoginInfo, which converts it first.
                               if(type==1){
                                   callbackContext.success(result);
                               }else if(type==2){
                                   callback.invoke(result);
                               }else {
                                   lister.onMessage(result);
                               }

                               // Stopping after the first good fix means each call answers once.
                               LocationManager.getInstance().stopLocation();
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       } else if (mAMapLocation != null) {
                           // The fix failed (e.g. positioning is off): the caller gets its error
                           // code, and the updates stop as after a fix.
                           JSONObject result = new JSONObject();
                           try {
                               result.put("code", mAMapLocation.getErrorCode());
                               if(type==1){
                                   callbackContext.error(result);
                               }else if(type==2){
                                   callback.invoke(result);
                               }else {
                                   lister.onMessage(result);
                               }
                               LocationManager.getInstance().stopLocation();
                           } catch (JSONException e) {
                               e.printStackTrace();
                           }
                       }
                   }
               });
           }

           @Override
           public void refusePermissons(  ) {
               // A refusal answers code 5002 to Cordova callers and code 3000 to the others, with
               // no data field.
               if(type==1){
                   JSONObject jsonObject=new JSONObject();
                   try {
                       jsonObject.put("code",5002);
                       callbackContext.error(jsonObject);
                   }catch (JSONException e){
                       e.printStackTrace();
                   }

               }else if(type==2){
                   // fastjson's put throws no JSONException, so this branch needs no try block.
                   com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                   result.put("code",3000);
                   callback.invoke(result);
               }else {
                   JSONObject jsonObject = new JSONObject();
                   try {
                       jsonObject.put("code", 3000);
                       lister.onMessage(jsonObject);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           }



           @Override
           public void forbitPermissons() {
           }
       });



    }



    /**
     * Runs the getLocation flow for uni callers only, but through the uni permission helper, whose
     * extra toSetting callback opens SystemPermissionsSettingActivity.
     */
    public void getUniLocation (final Context context ,final UniJSCallback callback){

        final String[] needPermissions;
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
            // Android 10及以下
            needPermissions=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        }else {
            needPermissions=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        }


        //开始定位
        com.ixvilix.unity.unipemissions.PermissionsUtils.getInstance().chekPermissions("权限获取说明", "一体化App将在您执行考察任务时,获取您的位置信息(经纬度信息)", (Activity) context,needPermissions, new com.ixvilix.unity.unipemissions.PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {
                LocationManager.getInstance().startLocation(context, new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation mAMapLocation) {
                        if (mAMapLocation != null && mAMapLocation.getErrorCode() == 0) {
                            // The reply is a fastjson object while data is built with org.json, so
                            // the try block is there only for data.put; data again goes in as a
                            // JSON string.
                            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                            try {
                                result.put("code", 200);
                                JSONObject data = new JSONObject();
                                data.put("latitude", mAMapLocation.getLatitude() + "");
                                data.put("longitude", mAMapLocation.getLongitude() + "");
                                data.put("address", mAMapLocation.getAddress());
                                result.put("data", data.toString());
                                Log.e("测试定位",result.toString());
                                callback.invoke(result);
                                LocationManager.getInstance().stopLocation();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (mAMapLocation != null) {
                            // The fix failed: the caller gets its error code, and the updates stop.
                            com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                            result.put("code", mAMapLocation.getErrorCode());
                            callback.invoke(result);
                            LocationManager.getInstance().stopLocation();
                        }
                    }
                });
            }

            @Override
            public void refusePermissons(  ) {
                // A refusal here always answers code 3000.
                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                result.put("code",3000);
                callback.invoke(result);


            }
            @Override
            public void toSetting() {
                // No new-task flag is set, so starting the activity relies on context being an
                // Activity, which the cast in the permission call already requires.
                Intent intent = new Intent(context, SystemPermissionsSettingActivity.class);
                context.startActivity(intent);
            }
            @Override
            public void forbitPermissons() {

            }
        });



    }



    /**
     * @param callback
     * @param context
     * @param jsonObject  quality 图像质量
     * maskAlpha  透明度
     * showTime  显示当前时间
     * showLocation  显示位置信息
     * expandTtile  左下角拓展文字  （比如任务名称，考核项目名称）
     * showTitleexpandText 左下角拓展文字是否显示
     * encodingType   图片编码类型
     */
    public void getUniopenWatermarkCamera (final UniJSCallback callback,final Context context , final JSONObject jsonObject){

        // Besides location, the camera needs camera permission and storage read and write
        // permission. The same API 29 split adds background location from API 30.
        final String[] needPermissions;
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
            // Android 10及以下
            needPermissions=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        }else {
            needPermissions=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        }


        //打开水印相机
        com.ixvilix.unity.unipemissions.PermissionsUtils.getInstance().chekPermissions("权限获取说明", "一体化App将在您执行考察任务时,获取您的位置信息(经纬度信息)", (Activity) context,needPermissions, new com.ixvilix.unity.unipemissions.PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {

                // Each option falls back to a default when it is missing from jsonObject: quality
                // 50, maskAlpha 50, expandTtile empty, encodingType 0, and showTime, showLocation
                // and showTitleexpandText true. For example, {"quality":80} yields quality 80 with
                // every other value at its default. The photo returns through the host activity's
                // onActivityResult under request code 2005; callback is used only for a refusal.
                Intent intent = new Intent(context, CameraActivity.class);
                intent.putExtra("quality", jsonObject.optInt("quality", 50));
                intent.putExtra("maskAlpha", jsonObject.optInt("maskAlpha", 50));
                intent.putExtra("showTime", jsonObject.optBoolean("showTime", true));
                intent.putExtra("showLocation", jsonObject.optBoolean("showLocation", true));
                intent.putExtra("expandTtile", jsonObject.optString("expandTtile", ""));
                intent.putExtra("showTitleexpandText", jsonObject.optBoolean("showTitleexpandText", true));
                intent.putExtra("encodingType", jsonObject.optInt("encodingType", 0));
                ((Activity) context).startActivityForResult(intent, 2005);

            }

            @Override
            public void toSetting() {
                Intent intent = new Intent(context, SystemPermissionsSettingActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void refusePermissons(  ) {

                com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                result.put("code",3000);
                callback.invoke(result);

            }
            @Override
            public void forbitPermissons() {

            }
        });


    }



    /**
     * Cordova counterpart of getUniopenWatermarkCamera, with the same extras and request code. It
     * uses the Cordova permission helper, overrides no toSetting callback, and on refusal sends
     * code 5002 through callback.error.
     */
    public void openWatermarkCamera (final CallbackContext callback,final Context context , final JSONObject jsonObject){

        final String[] needPermissions;
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.Q){
            // Android 10及以下
            needPermissions=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        }else {
            needPermissions=new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_BACKGROUND_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        }


        //打开水印相机
        PermissionsUtils.getInstance().chekPermissions("权限获取说明", "一体化App将在您执行考察任务时,获取您的位置信息(经纬度信息)", (Activity) context,needPermissions, new PermissionsUtils.IPermissionsResult() {
            @Override
            public void passPermissons() {

                Intent intent = new Intent(context, CameraActivity.class);
                intent.putExtra("quality", jsonObject.optInt("quality", 50));
                intent.putExtra("maskAlpha", jsonObject.optInt("maskAlpha", 50));
                intent.putExtra("showTime", jsonObject.optBoolean("showTime", true));
                intent.putExtra("showLocation", jsonObject.optBoolean("showLocation", true));
                intent.putExtra("expandTtile", jsonObject.optString("expandTtile", ""));
                intent.putExtra("showTitleexpandText", jsonObject.optBoolean("showTitleexpandText", true));
                intent.putExtra("encodingType", jsonObject.optInt("encodingType", 0));
                ((Activity) context).startActivityForResult(intent, 2005);

            }

            @Override
            public void refusePermissons(  ) {

                // Inside refusePermissons, this local jsonObject shadows the options parameter.
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("code",5002);
                    callback.error(jsonObject);
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
            @Override
            public void forbitPermissons() {

            }
        });



    }



    /**
     * Replies {code:200, data:{statusBarHeight}} with the height in pixels, routed by type: 1 to
     * Cordova success, 2 to the uni callback, any other value to lister.
     */
    public void getHeightstatusBar(Activity activity,CallbackContext callbackContext,final UniJSCallback callback,final MessageLister lister,final int type){



               try {
                   JSONObject jsonObject=new JSONObject();
                   jsonObject.put("code",200);
                   JSONObject data=new JSONObject();
                   data.put("statusBarHeight",getStatusBarHeight(activity));
                   jsonObject.put("data",data);
                   if(type==1){
                       callbackContext.success(jsonObject);
                   }else if(type==2){
                       callback.invoke(jsonObject);
                   }else {
                       lister.onMessage(jsonObject);
                   }


               } catch (JSONException e) {
                   e.printStackTrace();

               }

    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when it is absent, and the method then reports 0 instead of throwing.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }



    /**
     * Reports connectivity from NetWorkUtil.isConntect under data.isConntect, routed by type just
     * as getHeightstatusBar is.
     */
    public void getNetworkStatus(Context context,CallbackContext callbackContext,final UniJSCallback callback,final MessageLister lister,final int type){
        JSONObject jsonObject=new JSONObject();

        try {
            jsonObject.put("code",200);
            JSONObject data=new JSONObject();
            data.put("isConntect",NetWorkUtil.isConntect(context));
            jsonObject.put("data",data);
            if(type==1){
                callbackContext.success(jsonObject);
            }else if(type==2){
                callback.invoke(jsonObject);
            }else {
                lister.onMessage(jsonObject);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }


    }








    /**
     * Builds the dialog once and reuses it while mPermissionDialog stays set; both buttons cancel
     * and clear it before doing anything else.
     */
    private void showSystemPermissionsSettingDialog(final Activity context) {
       final  String mPackName = context.getPackageName();
        if (mPermissionDialog == null) {
            mPermissionDialog = new AlertDialog.Builder(context)
                    .setMessage("已禁用权限，请手动授予")
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            // The package: URI points the app-details settings screen at this app,
                            // and finishing the activity takes it off the back stack.
                            Uri packageURI = Uri.parse("package:" + mPackName);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            context.startActivity(intent);
                            context.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();

                        }
                    }).create();
        }
        mPermissionDialog.show();
    }



    private void cancelPermissionDialog() {

        // The null check makes a second call harmless, and clearing the field lets the next show
        // build a dialog for whichever activity is then passed.
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }




}
