/*
 * Wraps the app's REST calls to the portal and face-image services behind one lazily created
 * singleton. Each public method starts its own thread, builds an Authorization header and a JSON
 * body, and hands off to doGet, doDelete, post or put, all of which end in doRequest. doRequest
 * runs the call synchronously, then routes the reply by status and URL substring to a handle*
 * method that reports to the ResponseHandler, or ends the session and opens LoginActivity. Login
 * takes two requests linked through tmpLoginType and mSessionUserInfo, and a 401 on most URLs
 * starts a refresh whose reply rewrites the stored tokens.
 */
package com.ixvilix.unity.network;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ixvilix.unity.BusinessError;
import com.ixvilix.unity.UnityApplication;
import com.ixvilix.unity.activity.LoginActivity;
import com.ixvilix.unity.bean.UserInfo;
import com.ixvilix.unity.env.UserHelper;
import com.ixvilix.unity.hotfix.HotFixUtil;
import com.ixvilix.unity.manager.VersionUpdateManager;
import com.ixvilix.unity.thread.ResponseHandler;
import com.ixvilix.unity.utils.JwtUtils;
import com.ixvilix.unity.utils.NetWork;
import com.ixvilix.unity.utils.ParseHelper;
import com.ixvilix.unity.utils.SharedPreferencesHelper;
import com.ixvilix.unity.utils.TimeUtil;
import com.fenterio.chcp.main.model.UpdateItem;

import java.io.IOException;
import java.io.Reader;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one OkHttpClient and the login state shared by every worker thread; the private
 * constructor leaves getInstance as the only way to obtain it.
 */
public class HttpManager {

    /**
     * Media type for every JSON body built in doDelete, post and put; RequestBody.create with it
     * encodes the string as UTF-8.
     */
    public static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(toServer(chain.request().url().toString())).build()))
            .build();

    /**
     * The one place that reads the setting "portal.server" (a system property such as
     * http://127.0.0.1:8080): when it is set, a request's scheme, host and port are those of that
     * server, so the portal and face services can be answered on this machine.
     */
    public static String toServer(String url) {
        String server = System.getProperty("portal.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException when the property is not a well-formed http
        // or https URL.
        HttpUrl base = HttpUrl.get(server);
        return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HttpManager mInstance;

    /**
     * Session parsed from the password-login reply. handleUserInfoWithPicPath reads it for every
     * user-info reply, including the GET from queryUserInfo and a 400 E0000 reply. It stays null
     * until a login reply parses.
     */
    private UserInfo mSessionUserInfo;

    /**
     * Written on the caller's thread by login before the worker starts. Read and then reset to ""
     * by handleLoginSuccessData on the worker thread once the reply arrives.
     */
    private String tmpLoginType = "";

    public static HttpManager getInstance(){
        // The class lock makes the null check and the construction one step, so two threads
        // calling at once still share a single instance and a single OkHttpClient.
        synchronized (HttpManager.class) {
            if (mInstance == null) {
                mInstance = new HttpManager();
            }
            return mInstance;
        }
    }

    private HttpManager(){
    }

    /*
   绑定用户与设备
    */
    public void bindDevice(final String accessToken, final ResponseHandler handler) {
        // PUTs the refresh-token expiry to this device's entry. A 200 reply lands in doRequest's
        // /app/msg/v1/device branch, which passes the HTTP status message, not the body.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            // refreshTokenExp is taken as seconds and scaled to milliseconds for Date. UserHelper
            // must already hold a user here; a null user throws on this worker thread, and neither
            // catch clause handles it.
            long refreshTime = UserHelper.getInstance().getUserInfo().getRefreshTokenExp() * 1000L;
            JSONObject json = new JSONObject();
            try {
                json.put("expire", TimeUtil.dateFormat(new Date(refreshTime), "yyyy-MM-dd HH:mm:ss"));
                put("https://api.mobile-portal.example/app/msg/v1/device/user/" + JwtUtils.getUniquePsuedoID(), json.toString(), handler, map);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    // 8435 is sent for every IOException: "没有网络" when the ping also fails, else
                    // "网络请求失败" (a timeout or reset). JSONException is always silent.
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }
        });
        t.start();
    }

    /*
    获取轮播图列表
     */
    public void adInfoPage(final String accessToken, final int deviceType, final int cmsType, final ResponseHandler handler) {

        // POSTs {"deviceType": n, "type": n}. A 200 reply reaches the handler as the raw body
        // through handleadInfoPage, even when that body is empty.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("deviceType", deviceType);
                json.put("type", cmsType);
                post("https://api.mobile-portal.example/app/cms/v1/adInfo/page", json.toString(), handler, map);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }
        });
        t.start();
    }

    /**
     * 用户账号解绑
     */
    public void unbindDevice(final String accessToken, final String account, final String userType, final ResponseHandler handler) {
        // Sends DELETE to this device's user entry. account and userType go through Uri.encode, so
        // "a b" becomes "a%20b". The empty JSONObject serialises to "{}", which is not empty, so
        // doDelete attaches it as the body.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                doDelete("https://api.mobile-portal.example/app/msg/v1/device/user/"
                        + JwtUtils.getUniquePsuedoID() + "?userAccount=" +  Uri.encode(account) + "&userType=" + Uri.encode(userType), map,  json.toString(), handler);
            } catch (IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }
        });
        t.start();
    }

    /*
   获取BIP授权跳转地址
    */
    public void getAuthorizeUrl(final String accessToken, final ResponseHandler handler) {
        // GETs the authorize address. A non-empty 200 body reaches the handler unchanged through
        // handleAuthorizeUrl. An empty one falls through the routing to the 8478 reply.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("Authorization", accessToken);
                doGet("https://api.mobile-portal.example/app/basic/v1/config/authorize", map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /*
   第三方服务 建议菜单列表
    */
    public void getSuggestMenu(final String accessToken, final ResponseHandler handler) {
        // GETs the personalCenter config. A non-empty 200 body is passed unchanged by
        // handleSuggestMenu.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("Authorization", accessToken);
                doGet("https://api.mobile-portal.example/app/basic/v1/config/personalCenter", map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /*
   FloatMenu获取
    */
    public void getFloatMenu(final String key, final String accessToken, final ResponseHandler handler) {
        // key becomes the last path segment. doRequest routes only "buoy-bip" and "buoy-supplier"
        // to handleFloatMenu, and "personalCenter" or "authorize" to their own handlers. Any other
        // key with a 200 reply ends at the 8478 "response charStream is null" reply, even when a
        // body arrived.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("key", key);
                doGet("https://api.mobile-portal.example/app/basic/v1/config/" + key, map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /*
    获取版本更新信息
     */
    public void getUpdateVersionInfo(final String accessToken, final ResponseHandler handler){
        // Channel 1 of getNewVersion. The reply goes to handleAppUpdateVersionInfo, which offers
        // the update through VersionUpdateManager before the handler hears back.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("Authorization", accessToken);
                doGet("https://api.mobile-portal.example/app/application/v1/app/version/getNewVersion?channel=1", map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    public void getH5UpdateVersionInfo(final String accessToken, final ResponseHandler handler){
        // Channel 3 of getAllVersion. handleH5UpdateVersionInfo feeds HotFixUtil and never calls
        // the handler, so callers get no reply on success.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("Authorization", accessToken);
                doGet("https://api.mobile-portal.example/app/application/v1/app/version/getAllVersion?channel=3" , map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    public void getUniUpdateVersionInfo(final String accessToken, final ResponseHandler handler){
        // Online applet versions for channel 1. handleUniUpdateVersionInfo stores the list and
        // runs a hot-fix comparison without calling the handler.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("Authorization", accessToken);
                doGet("https://api.mobile-portal.example/app/application/v1/app/applet/version/getAllOnlineVersion?channel=1", map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /**
     * Second request of login, sent with the access token just parsed. handleLoginSuccessData is
     * its only caller. A 200 reply, and a 400 with code E0000, both reach
     * handleUserInfoWithPicPath, which finishes the login for the original handler.
     */
    private void addUserInfo(final String accessToken, final ResponseHandler handler) {
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("Authorization", accessToken);
                post("https://api.mobile-portal.example/app/user/v1/user", json.toString(), handler, map);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /*
    查询服务协议
     */
    public void queryPolicy(final String accessToken, final ResponseHandler handler){
        // GETs the service agreement. A non-empty 200 body is passed unparsed by handlePolicy.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("Authorization", accessToken);
                doGet("https://api.mobile-portal.example/app/cms/v1/policy", map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /**
     * 查询sso token信息
     */
    public void querySsoToken(String accessToken, ResponseHandler handler){
        // A non-empty 200 reply goes to handleSsoToken, which stores the token from its "data"
        // field and sets a cookie before calling the handler.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("Authorization", accessToken);
                doGet("https://api.mobile-portal.example/basic/iam/v1/sso/tokenId", map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /*
    查询部分用户信息
     */
    public void queryUserInfo(final String accessToken, final ResponseHandler handler){
        // Uses the same path as addUserInfo but with GET. doRequest's user branch takes any 200
        // body here, empty or not, and merges it with mSessionUserInfo.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("Authorization", accessToken);
                doGet("https://api.mobile-portal.example/app/user/v1/user", map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /*
   添加已读协议
    */
    public void addPolicyRead(final String accessToken, final String policyId, final ResponseHandler handler){
        // policyId must be decimal: Long.valueOf throws NumberFormatException otherwise, which
        // neither catch clause handles. The thread then ends and the handler hears nothing.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("policyId", Long.valueOf(policyId));
                // The path /app/cms/v1/policy/read/{id} also contains "/app/cms/v1/policy", so a
                // non-empty 200 reply is routed to handlePolicy like queryPolicy's.
                put("https://api.mobile-portal.example/app/cms/v1/policy/read/" + policyId, json.toString(), handler, map);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }
        });
        t.start();
    }

    /**
     * 查询头像信息
     */
    public void getImage(final String uid, final ResponseHandler handler){
        // Sends no Authorization header. A 404 therefore reaches the handler rather than logging
        // the user out, and a 401 still starts a token refresh when a refresh token is stored. uid
        // is appended as given.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                doGet("https://face.identity-service.example/api/image/getImage?uid=" + uid, map, handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /**
     * DELETEs the portal session with {"accessToken": token}. Any 200, even with an empty body,
     * gives handler(200, null) through handleLogoutSuccessData. Local user data in UserHelper is
     * not cleared here.
     */
    public void logout(final String accessToken, final ResponseHandler handler){
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                json.put("accessToken", accessToken);
                doDelete("https://api.mobile-portal.example/basic/iam/v1/session/portal",  map, json.toString(), handler);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }
        });
        t.start();
    }

    /*
    获取accessToken
     */
    public void refreshToken(final String refreshToken, final ResponseHandler handler) {
        // Sends no Authorization header, so a 404 skips the session-404 branch. Any failure status
        // on this URL still ends the session in doRequest: 400, 401 and any other non-200. A 401
        // on another URL calls this with a null handler.
        Thread t = new Thread(() -> {
            UserHelper.getInstance().getUserInfo().getRefreshToken();
            JSONObject json = new JSONObject();
            try {
                json.put("refreshToken", refreshToken);
                // A non-empty 200 reply goes to handleRefreshToken, which rewrites the stored
                // tokens and persists them.
                post("https://api.mobile-portal.example/basic/iam/v1/session/refreshToken", json.toString(), handler, null);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }
    /*
    登录接口
     */
    public void login(final String account, final String passwd, final String loginType, final ResponseHandler handler) {
        // Set before the thread starts so handleLoginSuccessData can map it to a userType: "bip"
        // to 0 and "supplier" to 1.
        tmpLoginType = loginType;
        Thread t = new Thread(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("account", account);
                json.put("password", passwd);
                json.put("type", loginType);
                json.put("clientCode", "APP");
                // clientCode is fixed to "APP". A non-empty 200 reply continues in
                // handleLoginSuccessData. A 400 passes the server's msg to the handler, and other
                // failures pass the HTTP status message.
                post("https://api.mobile-portal.example/basic/iam/v1/session/password", json.toString(), handler, null);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /**
     * 用户信息查询
     */
    public void getUserInformation(JSONArray userList, String seqId, String appId, String sign, final ResponseHandler handler){
        // Posts to the face service with no headers. A 200 reply reaches the handler as the raw
        // body through handleadInfoPage.
        Thread t = new Thread(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("userList", userList);
                json.put("seqId", seqId);
                json.put("appId", appId);
                json.put("sign", sign);
                post("https://face.identity-service.example/api/image/getUserInformation", json.toString(), handler, null);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /**
     * 上传用户头像
     */
    public void uploadImage(String uid, String userName, String image, final ResponseHandler handler){
        // image is put into the JSON as given. As with the other face-service calls, a 200 reply
        // is handed on raw through handleadInfoPage.
        Thread t = new Thread(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("username", userName);
                json.put("image", image);
                post("https://face.identity-service.example/api/image/uploadImage", json.toString(), handler, null);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    public void varifyImage(String uid, String seqId, String appId, String image, String sign, final ResponseHandler handler){
        // Same path as the other face-service posts. Its catch also prints the stack trace, so a
        // JSONException is logged but otherwise silent.
        Thread t = new Thread(() -> {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("seqId", seqId);
                json.put("appId", appId);
                json.put("image", image);
                json.put("sign", sign);
                post("https://face.identity-service.example/api/image/varifyImage", json.toString(), handler, null);
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }

        });
        t.start();
    }

    /*
    上报设备信息
     */
    public void reported(final String accessToken, final ResponseHandler handler) {
        // PUTs this device's description keyed by the pseudo ID. The URL contains
        // /app/msg/v1/device, so a 200 gives the handler only the status message. A 401 here is
        // the one case that does not start a token refresh.
        Thread t = new Thread(() -> {
            Map map = new HashMap();
            map.put("Authorization", "Bearer " + accessToken);
            JSONObject json = new JSONObject();
            try {
                JSONObject deviceInfo = new JSONObject();
                String appPackage = UnityApplication.getInstance().getPackageName();
                String appVersion = JwtUtils.getVersionName(UnityApplication.getInstance());
                deviceInfo.put("appPackage", appPackage);
                deviceInfo.put("appVersion", appVersion);
                deviceInfo.put("os", "ANDROID");
                deviceInfo.put("osVersion", "" + Build.VERSION.RELEASE);
                JSONArray jsonArray = new JSONArray();
                // Two channel entries share the JPush registration ID and differ only in msgType:
                // NOTIFY and MSG.
                JSONObject jsonChanel1 = new JSONObject();
                jsonChanel1.put("msgType", "NOTIFY");
                jsonChanel1.put("channelDeviceId", JPushInterface.getRegistrationID(UnityApplication.getInstance()));
                jsonChanel1.put("channel", "JPUSH");

                JSONObject jsonChanel2 = new JSONObject();
                jsonChanel2.put("msgType", "MSG");
                jsonChanel2.put("channelDeviceId", JPushInterface.getRegistrationID(UnityApplication.getInstance()));
                jsonChanel2.put("channel", "JPUSH");
                jsonArray.put(jsonChanel1);
                jsonArray.put(jsonChanel2);
                deviceInfo.put("msgChannels", jsonArray);
                deviceInfo.put("appName", "portalApp");
                // totalDiskSpace is always sent as an empty string, and appBuild carries the SDK
                // level as text, e.g. "33".
                deviceInfo.put("totalDiskSpace", "");
                deviceInfo.put("mobileModel", Build.BRAND + " " + Build.MODEL);/*设备品牌 + 型号*/
                deviceInfo.put("appBuild", "" + Build.VERSION.SDK_INT);
                put("https://api.mobile-portal.example/app/msg/v1/device/info/reported/" + JwtUtils.getUniquePsuedoID(), deviceInfo.toString(), handler, map);
            } catch (JSONException | IOException e) {
                if (e instanceof IOException) {
                    if (handler != null) {
                        handler.onRequestFinished(8435, NetWork.ping() ? "网络请求失败" : "没有网络");
                    }
                }
            }
        });
        t.start();
    }


    /**
     * Each header is added with addHeader, so headers are appended, not replaced. A null map sends
     * the request without extra headers.
     */
    private void doGet(String url, Map<String, String> headers, ResponseHandler handler) throws IOException{
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        if(headers != null) {
            for(Map.Entry<String, String> entry: headers.entrySet()){
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        doRequest(builder.build(), handler);
    }

    /**
     * The body is attached only when json is non-empty. Both callers pass a serialised object, so
     * a body is always sent.
     */
    private int doDelete(String url,  Map<String, String> headers, String json, ResponseHandler handler) throws IOException{
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (!TextUtils.isEmpty(json)) {
            builder.delete(RequestBody.create(json, JSON));
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return doRequest(builder.build(), handler);
    }

    /**
     * headers may be null; login, refreshToken and the face-service calls pass null. Content-Type
     * is also added as an explicit header next to the body's media type.
     */
    private int post(String url, String json, ResponseHandler handler, Map<String, String> headers) throws IOException{
        Request.Builder builder = new Request.Builder();
        if (!TextUtils.isEmpty(json)) {
            builder.post(RequestBody.create(json, JSON));
        }
        if (headers != null && headers.size() > 0 ){
            for (Map.Entry<String, String> entry: headers.entrySet()){
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.addHeader("Content-Type", "application/json").url(url).build();
        return doRequest(request, handler);
    }

    /**
     * Same steps as post, with PUT. Used by bindDevice, addPolicyRead and reported.
     */
    private int put(String url, String json, ResponseHandler handler, Map<String, String> headers) throws IOException{
        Request.Builder builder = new Request.Builder();
        if(!TextUtils.isEmpty(json)){
            builder.put(RequestBody.create(json, JSON));
        }
        if(headers != null && headers.size() > 0 ){
            for (Map.Entry<String, String> entry: headers.entrySet()){
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.addHeader("Content-Type", "application/json").url(url).build();
        return doRequest(request, handler);
    }

    /**
     * Runs the call synchronously on the caller's worker thread and routes the result: first by
     * HTTP status (400, other non-200, 200), then by substring matches on the URL. Handlers are
     * called on that same thread. The raw status code is returned. IOException escapes to the API
     * method, whose catch reports 8435 to the handler.
     */
    private int doRequest(Request request, ResponseHandler handler) throws IOException {
        int rawCode;
        // try-with-resources closes the response, and with it the body stream, once routing
        // returns or an IOException is thrown.
        try (Response resp = client.newCall(request).execute()) {
            rawCode = resp.code();
            String errorMsg = resp.message();
            if (rawCode == 400) {
                //业务错误，解析 code + msg
                ResponseBody body = resp.body();
                if (body != null) {
                    Reader reader = body.charStream();
                    StringBuilder builder = new StringBuilder();
                    // Reads the body 1024 chars at a time until read reports the end. A 2500-char
                    // body takes reads of 1024, 1024 and 452, then -1 ends the loop.
                    char[] buffer = new char[1024];
                    while (true) {
                        int r = reader.read(buffer);
                        if (r <= 0) {
                            break;
                        }
                        builder.append(buffer, 0, r);
                    }
                    if (!TextUtils.isEmpty(builder.toString())) {
                        try {
                            JSONObject json = new JSONObject(builder.toString());
                            String errorCode = json.optString("code");
                            String msg = json.optString("msg");
                            BusinessError error = new BusinessError();
                            error.setRawCode(rawCode);
                            error.setCode(errorCode);
                            error.setMsg(msg);
                            error.setApi(request.url().toString());
                            // An E0000 reply from the user endpoint is handled as a successful
                            // user-info response with an empty body. Login then completes from
                            // mSessionUserInfo alone. Any 400 from the refresh URL ends the session
                            // instead of reaching the handler.
                            if ("E0000".equals(errorCode) && request.url().toString().contains("/app/user/v1/user")) {
                                handleUserInfoWithPicPath("", handler);
                            } else if (request.url().toString().contains("/basic/iam/v1/session/refreshToken")) {
                                UserHelper.getInstance().logout();
                                Intent intent = new Intent(UnityApplication.getInstance(), LoginActivity.class);
                                intent.putExtra("needCloseOthers", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                UnityApplication.getInstance().startActivity(intent);
                            } else if (handler != null) {
                                handler.onRequestFinished(rawCode, msg);
                            }
                        } catch (JSONException e) {
                            if (handler != null) {
                                handler.onRequestFinished(rawCode, "接口返回错误信息不符合code+msg的规范！:" + builder);
                            }
                        }
                    } else if (handler != null) {
                        handler.onRequestFinished(rawCode, "接口返回错误信息为空");
                    }
                }
            } else if (rawCode != 200) {
                // A 404 to a request that carries the session token (its account is gone) logs the
                // user out and opens LoginActivity with needCloseOthers set; the handler is not
                // called. Any other 404 reaches the handler below.
                if (rawCode == 404 && request.header("Authorization") != null) {
                    Log.d("http",""+errorMsg);
                    Log.d("http","code:"+rawCode);
                    UserHelper.getInstance().logout();
                    Intent intent = new Intent(UnityApplication.getInstance(), LoginActivity.class);
                    intent.putExtra("needCloseOthers", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UnityApplication.getInstance().startActivity(intent);
                } else if (rawCode == 401) {
                    if (request.url().toString().contains("/basic/iam/v1/session/refreshToken")) {
                        UserHelper.getInstance().logout();
                        Intent intent = new Intent(UnityApplication.getInstance(), LoginActivity.class);
                        intent.putExtra("needCloseOthers", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UnityApplication.getInstance().startActivity(intent);
                    } else {
                        if (!request.url().toString().contains("device/info/reported")){
                            // The refresh starts only when a user is held and its refresh token is
                            // non-empty. Otherwise the 401 is dropped silently.
                            if(UserHelper.getInstance().getUserInfo() != null && !TextUtils.isEmpty(UserHelper.getInstance().getUserInfo().getRefreshToken())){
                                // 刷新 token
                                refreshToken(UserHelper.getInstance().getUserInfo().getRefreshToken(), null);
                            }
                        }
                    }
                } else {
                    // Any other failure status on the refresh URL also logs out. Unlike 401 and
                    // the session's 404, this path still reports the code and status message to
                    // the handler afterwards.
                    if (request.url().toString().contains("/basic/iam/v1/session/refreshToken")) {
                        UserHelper.getInstance().logout();
                        Intent intent = new Intent(UnityApplication.getInstance(), LoginActivity.class);
                        intent.putExtra("needCloseOthers", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        UnityApplication.getInstance().startActivity(intent);
                    }
                    if (handler != null) {
                        handler.onRequestFinished(rawCode, errorMsg);
                    }
                }
            } else {
                // On 200 the body is read in full before routing, so each handle* method gets the
                // whole text.
                ResponseBody body = resp.body();
                if (body != null) {
                    Reader reader = body.charStream();
                    StringBuilder builder = new StringBuilder();
                    char[] buffer = new char[1024];
                    while (true) {
                        int r = reader.read(buffer);
                        if (r <= 0) {
                            break;
                        }
                        builder.append(buffer, 0, r);
                    }
                    Log.d("http", "" + request.url().toString());
                    Log.d("http1", "response length:" + builder.length());
                    // Routing uses contains on the URL, so order matters. Most branches also
                    // require a non-empty body, so an empty body skips them and is tested against
                    // later paths. For example, an empty getNewVersion reply reaches the final
                    // else and gets 8478. The logout, user, device, adInfo and image branches
                    // accept an empty body.
                    if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/basic/iam/v1/session/password")) {
                        //登录正常响应
                        handleLoginSuccessData(builder.toString(), handler);
                        Log.d("httplog", "login response length:" + builder.length());
                    } else if (request.url().toString().contains("/basic/iam/v1/session/portal")) {
                        //登出正常响应
                        handleLogoutSuccessData(handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/basic/iam/v1/session/refreshToken")) {
                        //刷新 token
                        handleRefreshToken(builder.toString(), handler);
                    } else if (request.url().toString().contains("/app/user/v1/user")) {
                        //请求个人信息
                        handleUserInfoWithPicPath(builder.toString(), handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/app/application/v1/app/version/getNewVersion")) {
                        //请求版本更新的信息
                        handleAppUpdateVersionInfo(builder.toString(), handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/app/application/v1/app/applet/version/getAllOnlineVersion")) {
                        //请求版本更新的信息
                        handleUniUpdateVersionInfo(builder.toString(), handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/app/application/v1/app/version/getAllVersion")) {
                        //请求版本更新的信息
                        handleH5UpdateVersionInfo(builder.toString(), handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/app/basic/v1/config/personalCenter")) {
                        //建议菜单列表
                        handleSuggestMenu(builder.toString(), handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/app/basic/v1/config/authorize")) {
                        //bip 授权页url
                        handleAuthorizeUrl(builder.toString(), handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/app/basic/v1/config/buoy-bip")) {
                        //bip 浮动菜单列表
                        handleFloatMenu(builder.toString(), handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/app/basic/v1/config/buoy-supplier")) {
                        //supplier 浮动菜单列表
                        handleFloatMenu(builder.toString(), handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/basic/iam/v1/sso/tokenId")) {
                        //bip sso token
                        handleSsoToken(builder.toString(), handler);
                    } else if (!TextUtils.isEmpty(builder.toString()) && request.url().toString().contains("/app/cms/v1/policy")) {
                        //服务协议
                        handlePolicy(builder.toString(), handler);
                    } else if (request.url().toString().contains("/app/msg/v1/device")) {
                        if (handler != null) {
                            //设备相关接口，直接回调
                            handler.onRequestFinished(rawCode, resp.message());
                        }
                    } else if (request.url().toString().contains("/app/cms/v1/adInfo/page")) {
                        //获取轮播图列表
                        handleadInfoPage(builder.toString(), handler);
                    } else if (request.url().toString().contains("/api/image/getUserInformation")) {
                        //获取用户信息
                        handleadInfoPage(builder.toString(), handler);
                    } else if (request.url().toString().contains("/api/image/uploadImage")) {
                        //上传用户头像
                        handleadInfoPage(builder.toString(), handler);
                    } else if (request.url().toString().contains("/api/image/getImage")) {
                        //获取用户头像
                        handleadInfoPage(builder.toString(), handler);
                    } else if (request.url().toString().contains("/api/image/varifyImage")) {
                        //对比用户头像
                        handleadInfoPage(builder.toString(), handler);
                    } else {
                        // A 200 from a URL no branch knows, or an empty body on a branch that
                        // needs one, reports 8478 even though the request succeeded.
                        if (handler != null) {
                            handler.onRequestFinished(8478, "response charStream is null");
                        }
                    }
                } else {
                    //响应体为空
                    if (handler != null) {
                        handler.onRequestFinished(8478, "response charStream is null");
                    }
                }
            }
        } catch (IOException e) {
            // Propagates the failure so the calling API method can report it to the handler.
            throw e;
        }
        return rawCode;
    }

    /**
     * Passes the raw body with 200. Used both for the agreement query and for the read-mark PUT.
     */
    private void handlePolicy(String responseBody, ResponseHandler handler ){
        if(handler != null) {
            handler.onRequestFinished(200, responseBody);
        }
    }

    /**
     * Pass-through shared by the carousel list and the face-service endpoints; it does not parse
     * the body.
     */
    private void handleadInfoPage(String responseBody, ResponseHandler handler){
        if(handler != null) {
            handler.onRequestFinished(200, responseBody);
        }

    }

    /**
     * Only a non-empty "data" string is stored on the current user and passed to
     * NetWork.injectBipCookie, which needs UserHelper to hold a user. A missing or empty "data"
     * still reaches the handler. A body that is not a JSON object is only printed, and the handler
     * is not called.
     */
    private void handleSsoToken(String responseBody, ResponseHandler handler){
        Log.d("http", "sso token response received");
        try {
            JSONObject json = new JSONObject(responseBody);
            String ssoToken = json.optString("data", "");
            if(!TextUtils.isEmpty(ssoToken)){
                UserHelper.getInstance().getUserInfo().setSsoToken(ssoToken);
                NetWork.injectBipCookie(ssoToken, "sso.portal-login.example" );
            }
            if(handler != null) {
                handler.onRequestFinished(200, responseBody);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleAuthorizeUrl(String responseBody, ResponseHandler handler){
        if(handler != null) {
            handler.onRequestFinished(200, responseBody);
        }
    }

    private void handleSuggestMenu(String responseBody, ResponseHandler handler){
        if(handler != null) {
            handler.onRequestFinished(200, responseBody);
        }
    }

    /**
     * Shared by the buoy-bip and buoy-supplier keys. The caller tells the replies apart by which
     * request it sent.
     */
    private void handleFloatMenu(String responseBody, ResponseHandler handler){
        if(handler != null) {
            handler.onRequestFinished(200, responseBody);
        }
    }

    /**
     * VersionUpdateManager gets the body before the handler, so any update prompt starts before
     * the caller sees the reply.
     */
    private void handleAppUpdateVersionInfo(String responseBody, ResponseHandler handler){
        Log.d("http", "version:" + responseBody);
        VersionUpdateManager.getInstance().showIfNewer(responseBody);
        if(handler != null) {
            handler.onRequestFinished(200, responseBody);
        }
    }

    /**
     * The parsed list goes to both UnityApplication and HotFixUtil. The worker thread then waits
     * 2000 ms before compareAndUpdate with 1. An interrupt during the wait skips the comparison.
     * The handler argument is never called.
     */
    private void handleUniUpdateVersionInfo(String responseBody, ResponseHandler handler){
        Log.d("hotfix", "uni version:" + responseBody);
        List<UpdateItem> updateItemList = ParseHelper.parseUpdateItemUni(responseBody);
        UnityApplication.setUniAppList(updateItemList);
        HotFixUtil.getInstance().setUniUpdateAppList(updateItemList);
        try {
            Thread.sleep(2000);
            HotFixUtil.getInstance().compareAndUpdate(UnityApplication.getInstance(), 1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Differs from the applet path in two ways: the list is stored only in HotFixUtil, and
     * compareAndUpdate is given 0 after the same 2000 ms wait.
     */
    private void handleH5UpdateVersionInfo(String responseBody, ResponseHandler handler){
        Log.d("http", "version:" + responseBody);
        List<UpdateItem> updateItemList = ParseHelper.parseUpdateItemH5(responseBody);
        HotFixUtil.getInstance().setH5UpdateAppList(updateItemList);
        try {
            Thread.sleep(2000);
            HotFixUtil.getInstance().compareAndUpdate(UnityApplication.getInstance(), 0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The refresh token and its expiry change only when the reply carries a non-empty or positive
     * value. The access token is always overwritten. For example, {"accessToken":"a"} keeps the
     * old refresh token and expiry, sets the access token to "a", and persists the result. A reply
     * without accessToken stores "". A body that is not a JSON object is only printed, and the
     * handler is not called.
     */
    private void handleRefreshToken(String responseBody, ResponseHandler handler){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(responseBody);
            if(!TextUtils.isEmpty(jsonObject.optString("refreshToken", ""))){
                UserHelper.getInstance().getUserInfo().setRefreshToken(jsonObject.optString("refreshToken", ""));
            }
            if(jsonObject.optLong("refreshTokenExp", 0) > 0){
                UserHelper.getInstance().getUserInfo().setRefreshTokenExp(jsonObject.optLong("refreshTokenExp", 0));
            }
            UserHelper.getInstance().getUserInfo().setAccessToken(jsonObject.optString("accessToken"));
            String userString = ParseHelper.parseUserInfo(UserHelper.getInstance().getUserInfo());
            SharedPreferencesHelper.getInstance().setStringValue("USER_INFO_SP_KEY", userString);
            if(handler != null) {
                handler.onRequestFinished(200, responseBody);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The handler gets 200 with a null message whatever the logout body holds.
     */
    private void handleLogoutSuccessData(ResponseHandler handler) {
        if (handler != null) {
            handler.onRequestFinished(200, null);
        }
    }

    /**
     * Second step of login. The parsed session is kept in mSessionUserInfo, and then POST
     * /app/user/v1/user is sent with the new access token. The caller's handler only hears back
     * after that reply reaches handleUserInfoWithPicPath, which merges the two and persists them.
     * "bip" maps to userType 0 and "supplier" to 1. Any other value leaves the type as parsed.
     */
    private void handleLoginSuccessData(String responseBody, ResponseHandler handler ){
        // A null parse result reports 200 with a text message and leaves mSessionUserInfo as it
        // was.
        UserInfo tmpUserInfo = ParseHelper.parseUserInfo(responseBody);
        if(tmpUserInfo != null){
            if(!TextUtils.isEmpty(tmpLoginType)){
                if("bip".equals(tmpLoginType)){
                    tmpUserInfo.setUserType(0);
                } else if("supplier".equals(tmpLoginType)){
                    tmpUserInfo.setUserType(1);
                }
            }
            // Reset once used, so the next login starts from its own loginType.
            tmpLoginType = "";
            mSessionUserInfo = tmpUserInfo;
            // The original handler is handed on, so the caller hears back only when the user-info
            // reply arrives on that new thread.
            addUserInfo(tmpUserInfo.getAccessToken(), handler);
        } else {
            //用户信息解析异常
            if (handler != null) {
                handler.onRequestFinished(200, "用户信息解析异常");
            }
        }
    }
    /**
     * Merges mSessionUserInfo (from the login step) with this response, stores it in UserHelper,
     * and persists it under USER_INFO_SP_KEY. Both outcomes report 200. Success carries a null
     * message and a parse failure carries a text, so callers must tell them apart by the message.
     */
    private void handleUserInfoWithPicPath(String responseBody ,ResponseHandler handler){
        // For a 400 E0000 reply the body is "", so the result rests on mSessionUserInfo alone.
        UserInfo tmpUserInfo = ParseHelper.parseCusUserInfo(mSessionUserInfo, responseBody);
        if(tmpUserInfo != null){
            // Stored in UserHelper first, then serialised and written under USER_INFO_SP_KEY, the
            // same key handleRefreshToken writes.
            UserHelper.getInstance().saveUserInfo(tmpUserInfo);
            String userString = ParseHelper.parseUserInfo(tmpUserInfo);
            SharedPreferencesHelper.getInstance().setStringValue("USER_INFO_SP_KEY", userString);
            if (handler != null) {
                handler.onRequestFinished(200, null);
            }
        } else {
            //用户信息解析异常
            if (handler != null) {
                handler.onRequestFinished(200, "用户头像解析异常");
            }
        }
    }
}
