/*
 * Bridges a uni-app mini program to native features: token refresh, reading the stored user, face
 * checks, speech input, a watermark camera and overlay, web pages, logging, location, a camera
 * permission check and opening another mini program. Most entry points store the JS callback in a
 * field, start an activity with a request code, and answer later from onActivityResult, which
 * dispatches on that code. When no user info is stored, refreshToken, getUserInfo and faceAuth
 * first launch UserInfoActivity with actionType 0 and resume in the matching result branch, using
 * the options they cached in fields. openUniMP parks its options in a field, binds
 * MessengerService, and the connection callback sends them once and unbinds.
 */
package com.ixvilix.unity.uni;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvilix.unity.BgyIntegrationBaseCallback;
import com.ixvilix.unity.activity.CordovaActivity;
import com.ixvilix.unity.activity.FaceDetectorActivity;
import com.ixvilix.unity.activity.SpeechRecognitionActivity;
import com.ixvilix.unity.activity.UserFaceRecognitionActivity;
import com.ixvilix.unity.activity.UserInfoActivity;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.network.HttpManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.uni.ipc.MessengerService;
import com.ixvilix.unity.unipemissions.PermissionsUtils;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.PermissionsDialogUtils;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.ixvilix.unity.utils.SharedPreferencesOtherHelper;
import com.ixvilix.unity.utils.TimeUtil;
import com.ixvilix.unity.view.Watermark;
import com.example.mlog.MLog;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * 开放给小程序调用的模块
 */

public class BGYDataManagerModule extends UniModule {
    /**
     * Messenger for MessengerService, created only when the connection opens for an openUniMP
     * request and used once by sendMessage.
     */
    Messenger mService = null;
    /**
     * Static, so it is shared by every instance of this module; refreshToken, getUserInfo and
     * faceAuth assign it, and the 1032 result branch answers through it and then sets it to null.
     */
    private static UniJSCallback callback;
    /**
     * Static callback stored by openWatermarkCamera and invoked by the 2005 result branch with the
     * Base64 image; a second call before the result arrives replaces the first.
     */
    private static UniJSCallback openWatermarkcallback;
    /**
     * Answered by the 1036 result branch when getUserInfo had to fetch the user first.
     */
    UniJSCallback getUserInfoCallback;
    /**
     * Answered by the 4562 result branch.
     */
    UniJSCallback speechRecognizeCallback;
    /**
     * Answered by the 1045 and 1046 result branches.
     */
    UniJSCallback faceAuthCallback;

    /**
     * Watermark camera options set by openWatermarkCamera; save is stored but not read anywhere in
     * this class.
     */
    private boolean save;
    /**
     * 0 selects JPEG in the 2005 branch; any other value selects PNG.
     */
    private int encodingType;
    /**
     * -1 means keep the photo's own width or height in the 2005 branch.
     */
    private int targetWidth;
    private int targetHeight;

    /**
     * Options cached by faceAuth so the 1034 result branch, which runs after UserInfoActivity
     * returns, can finish the same check with the same values.
     */
    int faceType;
    String userId;
    String userName;
    int imageQality;
    int score;
    int close;


    /**
     * JSON text of the openUniMP options, held until the service connects and cleared when it
     * disconnects.
     */
    private String param;

    /**
     * -1 means no request is pending; openUniMP sets MSG_OPEN_UNIMP, and onServiceConnected
     * forwards a message only when it matches.
     */
    private int currICPType = -1;
    /**
     * Returns {"msg":"success"} at once; the token itself reaches the JS side later through the
     * callback. With stored user info it refreshes right away; without it, UserInfoActivity runs
     * under request 1032 and the refresh continues in onActivityResult.
     */
    @UniJSMethod(uiThread = true)
    public JSONObject refreshToken(JSONObject options, final UniJSCallback callback) {
        Log.d("kratos","refreshToken start");
        JSONObject result = new JSONObject();
        result.put("msg", "success");
        try
        {
            // The helper is initialised with the context before every read.
            SharedPreferencesOtherHelper.getInstance().init(mUniSDKInstance.getContext());
            String userInfoJson=  SharedPreferencesOtherHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
            // An empty value and the literal text "null" both count as no stored user.
            if(TextUtils.isEmpty(userInfoJson)||userInfoJson.equals("null")){
                Log.d("kratos","说明是第一次启动，这个时候sp里拿不到用户信息");
                // Kept in the static field because the answer is sent from onActivityResult, after
                // this method has returned.
                this.callback = callback;
                Intent mIntent = new Intent(mUniSDKInstance.getContext(), UserInfoActivity.class);
                mIntent.putExtra("actionType", 0);
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(mIntent,1032);
            }else{
                // The parsed user is saved into UserHelper before the request, so later readers
                // such as showWatermarks see it.
                UserInfo  mBGYUserInfo= ParseHelper.parseUserInfo(userInfoJson);
                UserHelper.getInstance().saveUserInfo(mBGYUserInfo);
                //执行token刷新操作
                HttpManager.getInstance().refreshToken( mBGYUserInfo.getRefreshToken(), new ResponseHandler() {
                    @Override
                    public void onRequestFinished(int statusCode, String jsonStr) {
                        // On 200 the answer is {code:200, data:{accessToken, accessTokenExp}};
                        // missing keys become "" and 0, and a body that isn't JSON still answers
                        // 200 with empty data.
                        if (statusCode == 200) {
                            JSONObject mJSONObject4UniModel = new JSONObject();
                            mJSONObject4UniModel.put("code", 200);
                            JSONObject data = new JSONObject();
                            try {
                                org.json.JSONObject jsonObject = new org.json.JSONObject(jsonStr);
                                String accessToken = jsonObject.optString("accessToken", "");
                                long accessTokenExp = jsonObject.optLong("accessTokenExp", 0);
                                data.put("accessToken", accessToken);
                                data.put("accessTokenExp", accessTokenExp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mJSONObject4UniModel.put("data", data);
                            callback.invoke(mJSONObject4UniModel);

                            // After answering, UserInfoActivity is started with actionType 1 and
                            // the current user under request 1033; onActivityResult has no branch
                            // for 1033, so that result goes to super.
                            Intent intent = new Intent(mUniSDKInstance.getContext(), UserInfoActivity.class);
                            intent.putExtra("actionType", 1);
                            intent.putExtra("userInfo", ParseHelper.parseUserInfo(UserHelper.getInstance().getUserInfo()));
                            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1033);
                            Log.d("kratos","refreshToken :"+mJSONObject4UniModel);
                        } else {
                            JSONObject mJSONObject4UniModel = new JSONObject();
                            mJSONObject4UniModel.put("code", statusCode);
                            mJSONObject4UniModel.put("message", jsonStr);
                            callback.invoke(mJSONObject4UniModel);

                        }
                    }
                });
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Dispatches by request code. Every branch requires non-null data, and 1032, 1034 and 1036
     * also require a "result" extra; anything else, including a cancelled activity that returns no
     * data, falls through to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInfo mBGYUserInfo = null;
        // Result of the UserInfoActivity that refreshToken started when nothing was stored: the
        // returned JSON is saved, parsed into UserHelper, and then the token is refreshed with the
        // same answer format as refreshToken.
        if(requestCode == 1032&&data!=null&&data.hasExtra("result"))
        {
            SharedPreferencesHelper.getInstance().setStringValue("USER_INFO_SP_KEY", data.getStringExtra("result"));
            String userInfoJson = data.getStringExtra("result");
            mBGYUserInfo = ParseHelper.parseUserInfo(userInfoJson);
            UserHelper.getInstance().saveUserInfo(mBGYUserInfo);
            Log.d("kratos","说明是第一次启动，刷新token");
            ResponseHandler responseHandler = new ResponseHandler() {
                @Override
                public void onRequestFinished(int statusCode, String jsonStr) {
                    if (statusCode == 200) {
                        JSONObject mJSONObject4UniModel = new JSONObject();
                        mJSONObject4UniModel.put("code", 200);
                        JSONObject data = new JSONObject();
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonStr);
                            String accessToken = jsonObject.optString("accessToken", "");
                            long accessTokenExp = jsonObject.optLong("accessTokenExp", 0);
                            data.put("accessToken", accessToken);
                            data.put("accessTokenExp", accessTokenExp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mJSONObject4UniModel.put("data", data);
                        callback.invoke(mJSONObject4UniModel);

                        Intent intent = new Intent(mUniSDKInstance.getContext(), UserInfoActivity.class);
                        intent.putExtra("actionType", 1);
                        intent.putExtra("userInfo", ParseHelper.parseUserInfo(UserHelper.getInstance().getUserInfo()));
                        ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1033);
                        Log.d("kratos","refreshToken :"+mJSONObject4UniModel);
                    } else {
                        JSONObject mJSONObject4UniModel = new JSONObject();
                        mJSONObject4UniModel.put("code", statusCode);
                        mJSONObject4UniModel.put("message", jsonStr);
                        callback.invoke(mJSONObject4UniModel);

                    }
                    // Runs after either outcome, so the static callback is cleared once this path
                    // has answered; the refreshToken path that already had a user leaves it set.
                    callback = null;
                }
            };
            //执行token刷新操作
            HttpManager.getInstance().refreshToken(mBGYUserInfo.getRefreshToken(), responseHandler);
        }
        else if(requestCode == 1034&&data!=null&&data.hasExtra("result")){
            SharedPreferencesHelper.getInstance().setStringValue("USER_INFO_SP_KEY", data.getStringExtra("result"));
            String userInfoJson = data.getStringExtra("result");
            mBGYUserInfo = ParseHelper.parseUserInfo(userInfoJson);
            UserHelper.getInstance().saveUserInfo(mBGYUserInfo);
            String storedUserInfoJson=  SharedPreferencesHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
            // If the read-back value is still empty or "null", UserInfoActivity is launched again
            // under 1034, so this repeats until a user is stored or the activity returns without a
            // "result".
            if(TextUtils.isEmpty(storedUserInfoJson)||storedUserInfoJson.equals("null")){
                Log.d("kratos","说明是第一次启动，这个时候sp里拿不到用户信息");
                this.callback = callback;
                Intent mIntent = new Intent(mUniSDKInstance.getContext(), UserInfoActivity.class);
                mIntent.putExtra("actionType", 0);
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(mIntent,1034);
            }else{
                UserInfo localBGYUserInfo = ParseHelper.parseUserInfo(storedUserInfoJson);
                String userAccount = localBGYUserInfo.getUserAccount();
                // No userId in the faceAuth options answers code 300 through the static callback.
                if(TextUtils.isEmpty(userId)){
                    Toast.makeText(mUniSDKInstance.getContext(),"userId不能为空",Toast.LENGTH_SHORT).show();
                    JSONObject mJSONObject4UniModel = new JSONObject();
                    mJSONObject4UniModel.put("code", 300);
                    mJSONObject4UniModel.put("data", " userId不能为空");
                    this.callback.invoke(mJSONObject4UniModel);
                }else{
                    // The userId must equal the stored account exactly. faceType 0 starts
                    // recognition (1045); 1 starts liveness (1046) with checkScore, isAuth true
                    // and close; any other value starts nothing and sends no answer.
                    if(userId.equals(userAccount)) {
                        if(this.faceType==0) {
                            Intent intent = new Intent(mUniSDKInstance.getContext(), UserFaceRecognitionActivity.class);
                            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1045);//人脸识别校验
                        }else   if(this.faceType==1) {
                            Intent intent = new Intent(mUniSDKInstance.getContext(), FaceDetectorActivity.class);
                            intent.putExtra("checkScore", score);
                            intent.putExtra("isAuth", true);
                            intent.putExtra("close", close);
                            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1046);//人脸活体校验

                        }
                    }else{
                        // A different account answers code 401.
                        Toast.makeText(mUniSDKInstance.getContext(),"输入用户和基座用户不匹配",Toast.LENGTH_SHORT).show();
                        JSONObject mJSONObject4UniModel = new JSONObject();
                        mJSONObject4UniModel.put("code", 401);
                        mJSONObject4UniModel.put("data", "输入用户和基座用户不匹配");
                        this.callback.invoke(mJSONObject4UniModel);
                    }
                }

            }



        }else if(requestCode == 1036&&data!=null&&data.hasExtra("result"))//获取用户信息时返回
        {
            SharedPreferencesHelper.getInstance().setStringValue("USER_INFO_SP_KEY", data.getStringExtra("result"));
            String userInfoJson=  SharedPreferencesHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
            if(TextUtils.isEmpty(userInfoJson)||userInfoJson.equals("null")){

            }else{
                UserInfo  localBGYUserInfo= ParseHelper.parseUserInfo(userInfoJson);
                JSONObject indexObject = new JSONObject();
                indexObject.put("accessToken",localBGYUserInfo.getAccessToken());
                indexObject.put("refreshToken",localBGYUserInfo.getRefreshToken());
                indexObject.put("userAccount",localBGYUserInfo.getUserAccount());
                indexObject.put("userName",localBGYUserInfo.getUserName());
                indexObject.put("accessTokenExp",localBGYUserInfo.getAccessTokenExp());
                indexObject.put("refreshTokenExp",localBGYUserInfo.getRefreshTokenExp());
                // userType 0 maps to "bip" and any other value to "supplier"; the key is written
                // twice below with the same value, so the second put changes nothing.
                indexObject.put("userType",localBGYUserInfo.getUserType()==0?"bip":"supplier");
                indexObject.put("ssoToken",localBGYUserInfo.getSsoToken());
                indexObject.put("ssoTokenExp",localBGYUserInfo.getSsoTokenExp());
                indexObject.put("picPath",localBGYUserInfo.getPicPath());
                indexObject.put("userType",localBGYUserInfo.getUserType()==0?"bip":"supplier");
                JSONObject mJSONObject4UniModel = new JSONObject();
                mJSONObject4UniModel.put("code", 200);
                mJSONObject4UniModel.put("data", indexObject);
                getUserInfoCallback.invoke(mJSONObject4UniModel);

            }



        }else  if(requestCode==2005&&data!=null){
            JSONObject mJSONObject4UniModel = new JSONObject();
            mJSONObject4UniModel.put("code", 200);
            mJSONObject4UniModel.put("message", "null");
            //回调  path
            String path=data.getStringExtra("imagePath");
            Uri imagePath = Uri.fromFile(new File(path));
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mUniSDKInstance.getContext().getContentResolver()
                        , imagePath);
                //bitmap对象就是图片的真实数据
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int tempWidth=targetWidth;
                int tempHeight=targetHeight;
                if(targetWidth==-1){
                    tempWidth=width;
                }
                if(targetHeight==-1){
                    tempHeight=height;
                }
                //对于bitmap 的缩放
                // 设置想要的大小
                int newWidth =tempWidth;
                int newHeight = tempHeight;
                // 计算缩放比例
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                // 取得想要缩放的matrix参数
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // 得到新的图片
                Bitmap   tempBitmap  = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                //按大小再压缩一次
                Bitmap zoomedBitmap = imageZoom(tempBitmap);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                if(encodingType == 0){
                    format = Bitmap.CompressFormat.JPEG;
                }else{
                    format = Bitmap.CompressFormat.PNG;
                }
                // Quality 100 is the highest JPEG quality; PNG ignores the quality value because
                // it is lossless.
                zoomedBitmap.compress(format, 100, baos);
                byte[] bytes = baos.toByteArray();
                // NO_WRAP keeps the Base64 text on one line with no newline characters.
                byte[] base64 = Base64.encode(bytes, Base64.NO_WRAP);
                String imageData = new String(base64);
                JSONObject resultData = new JSONObject();
                resultData.put("imageData", imageData);
                mJSONObject4UniModel.put("data", resultData);
                openWatermarkcallback.invoke(mJSONObject4UniModel);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(requestCode==1045&&data!=null){ //人脸识别
            JSONObject mJSONObject4UniModel = new JSONObject();
            mJSONObject4UniModel.put("code", 200);
            JSONObject resultData = new JSONObject();
            resultData.put("userId", data.getStringExtra("userId"));
            resultData.put("faceType",0);
            resultData.put("varifyed", data.getIntExtra("varifyed",-1));
            resultData.put("score", data.getIntExtra("score",-1));
            mJSONObject4UniModel.put("data", resultData);
            faceAuthCallback.invoke(mJSONObject4UniModel);
        }
        else if(requestCode==1046&&data!=null){//人脸活体
            JSONObject mJSONObject4UniModel = new JSONObject();
            mJSONObject4UniModel.put("code", 200);
            JSONObject resultData = new JSONObject();
            resultData.put("userId", data.getStringExtra("userId"));
            resultData.put("faceType",1);
            resultData.put("varifyed", data.getIntExtra("varifyed",-1));
            resultData.put("score", data.getIntExtra("score",-1));
            mJSONObject4UniModel.put("data", resultData);
            faceAuthCallback.invoke(mJSONObject4UniModel);
        }
        else if(requestCode==4562&&data!=null){
            //语音识别：bestResult 为识别出的字符串，isFinal 表示识别结束
            JSONObject mJSONObject4UniModel = new JSONObject();
            mJSONObject4UniModel.put("code", 200);
            JSONObject resultData = new JSONObject();
            resultData.put("bestResult", data.getStringExtra("audioString"));
            resultData.put("isFinal",1);
            mJSONObject4UniModel.put("data", resultData);
            speechRecognizeCallback.invoke(mJSONObject4UniModel);
        }
        else{
            // Request codes this module doesn't own are handed to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * Measures the bitmap as a quality-100 JPEG and, above 400 KB, shrinks both sides by the
     * square root of size over 400, because byte size grows roughly with area. Example: 1600 KB
     * gives ratio 4 and factor 2, so 2000×1500 becomes 1000×750. Kilobytes come from integer
     * division, so 410000 bytes count as 400 KB and are left unscaled. The estimate uses JPEG even
     * when the final output will be PNG.
     */
    private Bitmap imageZoom(Bitmap bitmap) {
        //图片允许最大空间   单位：KB
        double maxSize = 400.00;
        //将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        //将字节换成KB
        double sizeKb = b.length/1024;
        //判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
        if (sizeKb > maxSize) {
            //获取bitmap大小 是允许最大大小的多少倍
            double ratio = sizeKb / maxSize;
            //开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍 （1.保持刻度和高度和原bitmap比率一致，压缩后也达到了最大大小占用空间的大小）
            bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(ratio),
                    bitmap.getHeight() / Math.sqrt(ratio));
        }
        // Either the original bitmap, when small enough, or the scaled copy.
        return bitmap;
    }

    /***
     * 图片的缩放方法
     *
     * @param bgimage
     *            ：源图片资源
     * @param newWidth
     *            ：缩放后宽度
     * @param newHeight
     *            ：缩放后高度
     * @return 缩放后的图片
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                   double newHeight)
    {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
    }


    /**
     * Reads url, appTitle and param as strings and opens them in CordovaActivity; the callback is
     * never invoked and the return value is always msg success.
     */
    @UniJSMethod(uiThread = true)
    public JSONObject openWebView(JSONObject options, final UniJSCallback callback) {
        JSONObject result = new JSONObject();
        result.put("msg", "success");
        openWebView(options.getString("url"),options.getString("appTitle"),options.getString("param") );
        return result;
    }



    /**
     * Caches the options that the 2005 result branch needs, then hands the callback, context and
     * options to BgyIntegrationBaseCallback to open the camera. Each option is read through an
     * org.json copy of the fastjson object so optInt and optBoolean defaults apply: encodingType
     * 0, targetWidth and targetHeight -1, save false.
     */
    @UniJSMethod(uiThread = true)
    public void openWatermarkCamera( final JSONObject options, UniJSCallback openWatermarkcallback) {
        this.openWatermarkcallback = openWatermarkcallback;
        //先缓存参数，然后走同步逻辑
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(JSON.toJSONString(options));
            encodingType = jsonObject.optInt("encodingType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(JSON.toJSONString(options));
            targetWidth = jsonObject.optInt("targetWidth", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(JSON.toJSONString(options));
            targetHeight = jsonObject.optInt("targetHeight", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(JSON.toJSONString(options));
            save = jsonObject.optBoolean("save", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(JSON.toJSONString(options));
            BgyIntegrationBaseCallback.getInstance().getUniopenWatermarkCamera(openWatermarkcallback,mWXSDKInstance.getContext(), jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void openWatermarkCamera() {

    }

    /**
     * Only type 1, the camera permission, starts a check; any other type returns {code:200} and
     * the callback is never invoked. The returned object and the one passed to the callback are
     * the same instance, so the dialog later adds msg "success" or "error" to it before invoking
     * the callback.
     */
    @UniJSMethod(uiThread = true)
    public JSONObject checkUniPermissions(JSONObject options, final UniJSCallback callbackChecPermissions) {

        final JSONObject callBackJsonObject=new JSONObject();
        callBackJsonObject.put("code", 200);
        int type=options.getIntValue("type");
        if(type==1)   PermissionsDialogUtils.getInstance().chekPermissionsShowUni((Activity) mWXSDKInstance.getContext(), new String[] { Manifest.permission.CAMERA },
                "权限获取说明", "一体化App将在您使用扫一扫时,获取您的相机权限", new PermissionsDialogUtils.IPermissionDialogsResult() {
                    @Override
                    public void passShowDialogPermissons() {
                        callBackJsonObject.put("msg", "success");
                        callbackChecPermissions.invoke(callBackJsonObject);

                    }

                    @Override
                    public void noPassPermissons() {
                        callBackJsonObject.put("msg", "error");
                        callbackChecPermissions.invoke(callBackJsonObject);

                    }

                    @Override
                    public void passShowDialogPermissons(CordovaPlugin plugin) {

                    }
                });

       return callBackJsonObject;
    }


    /**
     * Does nothing when there is no SDK instance. Otherwise the options are serialized, the
     * request type is set and the service is bound; the message itself is sent from
     * onServiceConnected. The callback is not used.
     */
    @UniJSMethod(uiThread = true)
    public void openUniMP(final JSONObject options, UniJSCallback callback){
        if(mUniSDKInstance!=null){
            this.param=options.toJSONString();
            currICPType=MessengerService.MSG_OPEN_UNIMP;
            bindService();
        }
    }


    /**
     * Unbinds after both a successful send and a RemoteException, so each binding carries exactly
     * one message.
     */
    private void sendMessage(Message message) {
        try {
            mService.send(message);
            unbind();
        } catch (RemoteException e) {
            e.printStackTrace();
            unbind();
        }
    }
    
    /**
     * Only unbinds while an SDK instance exists, since its context made the binding.
     */
    private void unbind() {
        if (mUniSDKInstance != null) {
            mUniSDKInstance.getContext().unbindService(mConnection);
            bound = false;
        }
    }
    
    /**
     * BIND_AUTO_CREATE starts MessengerService if it is not already running; the connection below
     * receives the binder.
     */
    private void bindService() {
        if (mUniSDKInstance != null) {
            Context context = mUniSDKInstance.getContext();
            Intent intent = new Intent(context, MessengerService.class);
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
    /**
     * True from a successful connection until unbind; not read elsewhere in this class.
     */
    boolean bound;
    private ServiceConnection mConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Message msg = Message.obtain();
            // Forwards only when openUniMP set the request type; any other state, such as -1 after
            // a disconnect, unbinds at once without sending.
            if (currICPType == MessengerService.MSG_OPEN_UNIMP) {
                //openUniMP 发起的绑定，把参数转发给服务
                mService = new Messenger(service);
                bound = true;
                Bundle data = new Bundle();
                // The service receives the options JSON under "param" and the request type as
                // msg.what.
                data.putString("param", param);
                msg.setData(data);
                msg.what = currICPType;
                sendMessage(msg);
            } else {
                unbind();
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
           // Reset so a later connection does not resend stale options.
           currICPType = -1;
           param = null;
        }
    };

    /**
     * Starts CordovaActivity without expecting a result; all three values travel as string extras.
     */
    private void openWebView(String url, String appTitle, String param) {
       Intent intent = new Intent(mWXSDKInstance.getContext(), CordovaActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("appTitle", appTitle);
        intent.putExtra("param", param);
        mWXSDKInstance.getContext().startActivity(intent);

    }

    /**
     * Builds the watermark lines and shows them over android.R.id.content with isShow, topSpace
     * and bottomSpace (each 0 by default); the callback is never invoked. Example: empty content,
     * userName "A", account "001" gives the lines "A001" and the current time as yyyy-MM-dd
     * HH:mm:ss.
     */
    @UniJSMethod(uiThread = true)
    public void showWatermarks(final JSONObject options, UniJSCallback callbackShowWatermarks) {
        List<String> text = new ArrayList<>();
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(JSON.toJSONString(options));
            int isShow = jsonObject.optInt("isShow", 0);
            int topSpace =  jsonObject.optInt("topSpace", 0);
            int bottomSpace =  jsonObject.optInt("bottomSpace", 0);
            String content =  jsonObject.optString("content", "");
            if(!TextUtils.isEmpty(content)){
                text.add(content);
            }
            // The user line is added only when no content was given, so content replaces it; name
            // and account are joined with no separator.
            if (UserHelper.getInstance().getUserInfo() != null&&TextUtils.isEmpty(content)) {
                text.add(UserHelper.getInstance().getUserInfo().getUserName() + UserHelper.getInstance().getUserInfo().getUserAccount());
            }
            // The timestamp is always the last line.
            text.add(TimeUtil.dateFormat(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss"));
            Watermark.getInstance().show((Activity)mWXSDKInstance.getContext(), text, android.R.id.content, isShow,topSpace,bottomSpace);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * With a stored user, answers at once with code 200 and ten user fields; otherwise
     * UserInfoActivity runs under request 1036 and the 1036 result branch answers through
     * getUserInfoCallback.
     */
    @UniJSMethod(uiThread = true)
    public void getUserInfo(final JSONObject options, final UniJSCallback callbackGetUserInfo) {
        getUserInfoCallback=callbackGetUserInfo;
        SharedPreferencesOtherHelper.getInstance().init(mUniSDKInstance.getContext());
        String userInfoStr=  SharedPreferencesOtherHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
        if(TextUtils.isEmpty(userInfoStr)||userInfoStr.equals("null")){
            Log.d("kratos","说明是第一次启动，这个时候sp里拿不到用户信息");
            this.callback = getUserInfoCallback;
            Intent mIntent = new Intent(mUniSDKInstance.getContext(), UserInfoActivity.class);
            mIntent.putExtra("actionType", 0);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(mIntent,1036);
        }else{
            UserInfo  localBGYUserInfo= ParseHelper.parseUserInfo(userInfoStr);
            JSONObject indexObject = new JSONObject();
            indexObject.put("accessToken",localBGYUserInfo.getAccessToken());
            indexObject.put("refreshToken",localBGYUserInfo.getRefreshToken());
            indexObject.put("userAccount",localBGYUserInfo.getUserAccount());
            indexObject.put("userName",localBGYUserInfo.getUserName());
            indexObject.put("accessTokenExp",localBGYUserInfo.getAccessTokenExp());
            indexObject.put("refreshTokenExp",localBGYUserInfo.getRefreshTokenExp());
            indexObject.put("userType",localBGYUserInfo.getUserType()==0?"bip":"supplier");
            indexObject.put("ssoToken", localBGYUserInfo.getSsoToken());
            indexObject.put("ssoTokenExp", localBGYUserInfo.getSsoTokenExp());
            indexObject.put("picPath", localBGYUserInfo.getPicPath());
            indexObject.put("userType", localBGYUserInfo.getUserType()==0?"bip":"supplier");
            JSONObject mJSONObject4UniModel = new JSONObject();
            mJSONObject4UniModel.put("code", 200);
            mJSONObject4UniModel.put("data", indexObject);
            callbackGetUserInfo.invoke(mJSONObject4UniModel);

        }
    }




    /**
     * Location lookup and its answer are delegated to BgyIntegrationBaseCallback.
     */
    @UniJSMethod(uiThread = true)
    public void getLocation(JSONObject options, final UniJSCallback callback) {
        BgyIntegrationBaseCallback.getInstance().getUniLocation(mWXSDKInstance.getContext(), callback);
    }




    /**
     * Forwards one log record to MLog; level defaults to -1 and every missing string field to "".
     * The callback is not used.
     */
    @UniJSMethod(uiThread = true)
    public void log(JSONObject options,UniJSCallback callback) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(options.toJSONString());
            int level = jsonObject.optInt("level", -1);
            String userAccount =  jsonObject.optString("userAccount");
            String msg =  jsonObject.optString("msg");
            String exception =  jsonObject.optString("exception","");
            String dplm =  jsonObject.optString("dplm");
            String tag =  jsonObject.optString("tag");
            MLog.getInstance().addUniMLog(level,userAccount,msg,exception,dplm,tag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The options are only converted to check that they parse; if conversion throws, the activity
     * is not started and no answer is sent.
     */
    @UniJSMethod(uiThread = true)
    public void startSpeechRecognize(JSONObject options,UniJSCallback callback) {
        this.speechRecognizeCallback=callback;
        try {
            // 参数只做 JSON 校验，暂不使用
            new org.json.JSONObject(options.toJSONString());
            Intent intent = new Intent(mUniSDKInstance.getContext(), SpeechRecognitionActivity.class);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent,4562);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Caches the options in fields; faceType, score and imageQality default to 0, close to 1, and
     * userId and userName to "". Without a stored user, UserInfoActivity runs under request 1034
     * and the 1034 result branch finishes the check; otherwise the check runs here.
     */
    @UniJSMethod(uiThread = true)
    public void faceAuth(JSONObject options,UniJSCallback callback) {
        this.faceAuthCallback=callback;
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(options.toJSONString());
            faceType = jsonObject.optInt("faceType");
            score =  jsonObject.optInt("score");
            userId =  jsonObject.optString("userId");
            userName =  jsonObject.optString("userName");
            imageQality =  jsonObject.optInt("imageQality");
            close = jsonObject.optInt("close",1);
            SharedPreferencesOtherHelper.getInstance().init(mUniSDKInstance.getContext());
            String userInfoJson=  SharedPreferencesOtherHelper.getInstance().getStringValue("USER_INFO_SP_KEY");
            if(TextUtils.isEmpty(userInfoJson)||userInfoJson.equals("null")){
                Log.d("kratos","说明是第一次启动，这个时候sp里拿不到用户信息");
                this.callback = callback;
                Intent mIntent = new Intent(mUniSDKInstance.getContext(), UserInfoActivity.class);
                mIntent.putExtra("actionType", 0);
                ((Activity) mUniSDKInstance.getContext()).startActivityForResult(mIntent,1034);
            }else{
                UserInfo localBGYUserInfo = ParseHelper.parseUserInfo(userInfoJson);
                String userAccount = localBGYUserInfo.getUserAccount();
                // A missing userId key also lands here, because optString yields "" for it, and
                // answers code 300.
                if(TextUtils.isEmpty(userId)){
                    Toast.makeText(mUniSDKInstance.getContext(),"userId不能为空",Toast.LENGTH_SHORT).show();
                    JSONObject mJSONObject4UniModel = new JSONObject();
                    mJSONObject4UniModel.put("code", 300);
                    mJSONObject4UniModel.put("data", " userId不能为空");
                    callback.invoke(mJSONObject4UniModel);
                }else{
                    // Same dispatch as the 1034 branch: faceType 0 starts recognition (1045), 1
                    // starts liveness (1046), and any other value starts nothing and leaves the
                    // callback unanswered.
                    if(userId.equals(userAccount)) {
                        if(this.faceType==0) {
                            Intent intent = new Intent(mUniSDKInstance.getContext(), UserFaceRecognitionActivity.class);
                            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1045);//人脸识别校验
                        }else   if(this.faceType==1) {
                            Intent intent = new Intent(mUniSDKInstance.getContext(), FaceDetectorActivity.class);
                            intent.putExtra("checkScore", score);
                            intent.putExtra("isAuth", true);
                            intent.putExtra("close", close);
                            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, 1046);//人脸活体校验

                        }
                    }else{
                        Toast.makeText(mUniSDKInstance.getContext(),"输入用户和基座用户不匹配",Toast.LENGTH_SHORT).show();
                        JSONObject mJSONObject4UniModel = new JSONObject();
                        mJSONObject4UniModel.put("code", 401);
                        mJSONObject4UniModel.put("data", "输入用户和基座用户不匹配");
                        callback.invoke(mJSONObject4UniModel);
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * PermissionsUtils gets the permission result before the base class does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsUtils.getInstance().onRequestPermissionsResult((Activity) mUniSDKInstance.getContext(), requestCode,
                permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
