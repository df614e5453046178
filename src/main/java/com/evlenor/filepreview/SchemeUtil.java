/*
 * Holds the query-parameter keys, host and function names and other literal values used to build
 * and read app scheme URLs, plus a few listener interfaces for scheme handling. The static helpers
 * work on plain URL strings or parsed android.net.Uri objects. addVerified appends a verified flag
 * and isVerified looks for it. getSchemeFunc and both getSchemeValueByKey overloads pull one query
 * parameter out of a URL, with getSchemeFunc fixed to the func key. No method keeps state; each
 * result depends only on its arguments and the static fields.
 */
package com.evlenor.filepreview;

import android.net.Uri;
import android.text.TextUtils;

public class SchemeUtil {
    /**
     * Not final, so it can be reassigned at runtime; isTrue compares against whatever value this
     * holds at call time.
     */
    public static String SCHEME_VALUE_TRUE = "1";

    public static final String SHCEME_KEY_CHAT_DRAFT = "draft";

    //to person info
    public static int REQ_TO_PERSONINFO = 1;

    public static final String SCHEME_KEY_CHECKPOINTADDRESS = "address";
    public static final String SCHEME_KEY_CHECKPOINTFEATURENAME = "positionName";
    public static final String SCHEME_KEY_CHECKPOINTLAT = "latitude";
    public static final String SCHEME_KEY_CHECKPOINTLON = "longitude";

    public static final String SCHEME_KEY_APPBRAND_ID = "brandid";
    public static final String SCHEME_KEY_APPBRAND_NAME = "brandname";
    public static final String SCHEME_KEY_APPBRAND_TYPE = "brandtype";
    public static final String SCHEME_KEY_APPBRAND_LOGO = "brandlogo";

    /**
     * The same text "appid" is also used by SCHEME_KEY_LIGHTAPP_APPID, and "urlparam" by both
     * SCHEME_KEY_URL_PARAM and SCHEME_KEY_LIGHTAPP_URLPARAM, so a URL cannot tell these pairs
     * apart by key.
     */
    public static final String SCHEME_KEY_APP_APPID = "appid";
    public static final String SCHEME_KEY_APP_APPNAME = "appname";
    public static final String SCHEME_KEY_APP_TAGID = "tagid";
    public static final String SCHEME_KEY_APP_TAGNAME = "tagname";

    public static final String SCHEME_KEY_URL_PARAM = "urlparam";
    public static final String SCHEME_KEY_AUTO = "auto";
    public static final String SCHEME_KEY_PHONE = "phone";

    //轻应用相关scheme key
    public static final String SCHEME_KEY_LIGHTAPP_APPID = "appid";
    public static final String SCHEME_KEY_LIGHTAPP_URLPARAM = "urlparam";
    public static final String SCHEME_KEY_LIGHTAPP_NEEDAUTH = "needauth";

    public static final String SCHEME_KEY_EID = "eid";
    /**
     * SCHEME_KEY_SHARE_CONTENT holds the same text, "content".
     */
    public static final String SCHEME_KEY_CONTENT = "content";
    public static final String SCHEME_KEY_START_COUNT = "count";
    public static final String SCHEME_KEY_TOKEN = "token";
    public static final String SCHEME_KEY_SECRET = "secret";

    public static final String SCHEME_KEY_RECEIVERID = "receiverid";
    /**
     * This and several other constants below are static but not final, so any code can reassign
     * them for the rest of the process.
     */
    public static String SCHEME_GROUP_CLASSIFY = "groupclassify";
    public static String SCHEME_CLASSIFY_GROUP_ID = "groupid";
    public static String SCHEME_CLASSIFY_CLASSIFY_ID = "classifyid";
    public static String SCHEME_CLASSIFY_CLASSIFY_NAME = "classifyname";
    public static String SCHEME_PINNED_GROUP = "pinnedgroup";
    public static final String SCHEME_KEY_TO_INVITE = "invite";
    public static final String SCHEME_KEY_TO_USERINFO = "profile";
    public static final String SCHEME_KEY_TO_PERSONINFO = "personinfo";
    /**
     * The key is only "id", which other parameters in the same URL could also use.
     */
    public static final String SCHEME_PROFILEID = "id";

    public static final String SCHEME_APPBRAND = "appbrand";
    public static final String SCHEME_LOCATION_APP = "locationapp";
    public static final String SCHEME_PHOTO_APP = "photoapp";
    public static final String SCHEME_TAKE_PHOTO_APP = "takephotoapp";
    public static final String SCHEME_VIDEO_APP = "videoapp";
    public static final String SCHEME_TRACELESS_APP = "tracelessapp";
    public static final String SCHEME_AT_APP = "atapp";
    public static final String SCHEME_MEETING_LIVE_APP = "liveapp";
    public static final String SCHEME_MEETING_VOICE_APP = "voicemeetingapp";
    public static final String SCHEME_MY_FILE_APP = "myfileapp";
    public static final String SCHEME_SMS_NOTIFY_APP = "smsnotifyapp";
    public static final String CREATEVOICEMEETING = "createvoicemeeting";
    public static final String FILEPREVIEW = "filepreview";
    public static final String SCHEME_FILEID = "fileid";
    public static final String SCHEME_FILENAME = "filename";
    public static final String SCHEME_FILEEXT = "fileext";
    public static final String SCHEME_FILESIZE = "filesize";


    public static final String WIFISIGNINSETTING = "wifiSignInSetting";
    public static final String SCHEME_KEY_FUNC = "func";

    public static final String SCHEME_CHAT = "chat";
    public static final String SCHEME_KEY_CHAT_PERSONID = "personId";
    public static final String SCHEME_KEY_CHAT_GROUPID = "groupId";
    public static final String SCHEME_KEY_CHAT_USERID = "userId";
    public static final String SCHEME_KEY_CHAT_MSGID = "msgId";
    public static final String SCHEME_CHAT_DETAIL = "chatdetail";
    public static String SCHEME_PARAM_RED_PACKET = "redPacket";
    public static final String SCHEME_BGY_REDPACKET = "jrmfRedpacket";
    public final static String SCHEME_BGY_REDPACKET_DETAIL = "jrmfRedpacketDetail";

    //创建日程
    public static final String SCHEME_CREATE_SCHEDULE = "createschedule";
    //创建团队
    public static final String SCHEME_CREATETEAM = "createteam";

    //邀请
    public static final String SCHEME_INVITE = "invite";

    public static final String SCHEME_KEY_SHARE_CONTENT = "content";
    public static final String SCHEME_KEY_SHARE_WEBPAGEURL = "webpageUrl";
    public static final String SCHEME_KEY_SHARE_APPID = "appId";
    public static final String SCHEME_KEY_SHARE_APPKEY = "appKey";
    public static final String SCHEME_KEY_SHARE_APPNAME = "appName";
    public static final String SCHEME_KEY_SHARE_NETWORKID = "networkId";
    public static final String SCHEME_KEY_SHARE_THUMBDATA = "thumbData";
    public static final String SCHEME_KEY_SHARE_SHARETYPE = "shareType";
    public static final String SCHEME_KEY_SHARE_TYPE = "title";

    //分享
    public static final String SCHEME_SHARE = "share";

    public static final String SCHEME_ENTERPRISEAUTH = "enterpriseauth";
    public static final String SCHEME_ENTERPRISE_CLOUD_DISK_APP = "enterprisedisk";

    public static final String SCHEME_BGY_EPASS = "epass";
    public static final String SCHEME_BGY_IDP = "idp";
    public static final String SCHEME_BGY_LTPA = "ltpa";
    public static final String SCHEME_BGY_DOMAIN = "domain";

    public static final String SCHEME_PERSONALSETTING = "personalsetting";
    public static final String SCHEME_PERSONALSETTING_PHONE = "phone";
    public static final String SCHEME_PERSONALSETTING_AVATAR = "avatar";
    public static final String SCHEME_PERSONALSETTING_USERNAME = "username";
    public static final String SCHEME_PERSONALSETTING_DEPT = "dept";
    public static final String SCHEME_PERSONALSETTING_BIRTHDAY = "birthday";

    //lightapp
    public static final String SCHEME_LIGHTAPP = "lightapp";
    public static final String SCHEME_LOCAL_APP = "cloudhub://";
    public static final String SCHEME_ORGLIST = "orglist";

    //SEARCH
    public static final String SCHEME_SEARCH = "search";

    //app分类
    public static final String SCHEME_APP_CATEGORY = "appcategory";

    public static final String SCHEME_APP_DETAIL = "appdetail";

    //发送事件
    public static String SCHEME_SEND_EVENT = "sendevent";
    public static String SCHEME_EVENT_DATA = "data";
    public static String SCHEME_EVENT_KEY = "key";
    public static final String SCHEME_TODOMSG_SENDTIME = "scheme_todomsg_sendtime";

    //跳转到群文件
    public static final String SCHEME_GROUP_FILE = "groupfile";
    public static final String SCHEME_TODOLIST = "todolist" ;

    //追加verified=1参数
    public static String addVerified(String url) {
        // Null in gives null out, so callers can pass the result on without a separate check.
        if (url == null) {
            return null;
        }

        // The separator depends on whether a query already exists. "a/b" becomes "a/b?verified=1"
        // and "a/b?x=2" becomes "a/b?x=2&verified=1". Nothing checks for an existing flag, so
        // calling this twice appends the pair twice.
        if (url.contains("?")) {
            url += "&verified=1";
        } else {
            url += "?verified=1";
        }

        return url;
    }

    public static boolean isVerified(String url) {
        if (url == null) {
            return false;
        }

        // A plain substring test anywhere in the string, not a parsed query lookup. "a?verified=1"
        // gives true, while "a?verified=0" and "a" give false.
        if (url.contains("verified=1")) {
            return true;
        }

        return false;
    }

    /**
     * Same as getSchemeValueByKey(uri, "func"), so a null uri or a missing func parameter gives
     * null.
     */
    public static String getSchemeFunc(Uri uri) {
        return getSchemeValueByKey(uri, SCHEME_KEY_FUNC);
    }

    /**
     * Holds the whole key=value pair, the same text addVerified appends and isVerified searches
     * for, although those two methods write it out as literals.
     */
    public static final String SCHEME_KEY_VERIFIED = "verified=1";

    public static final String SCHEME_LOCAL = "local";

    public static String SCHEME_CONTACT_HOST = "contact";

    public static String SCHEME_CONTACT_PATH_CONTACTTAB = "/contacttab";

    public static String SCHEME_CONTACT_FUNC_KEY = "func";

    public static String SCHEME_CONTACT_PARAM_KEY = "param";

    public static String SCHEME_CONTACT_CONTACTTAB_MAIN = "main";

    //掉起视频电话
    public static final String SCHEME_FREE_CALL = "freecall";

    public interface SchemeListener {
        void onCallBack(String func, String key, String param);
    }

    /**
     * A successful login is reported through two separate methods, so an implementation has to
     * handle both to see every success.
     */
    public interface LoginByTokenListener {

        void onLoginCancel();

        void onLoginSuccessInitOK();

        void onLoginSuccessInitFailed();

        void onLoginFailed(String errorInfo);
    }

    public interface UpdatePersonInfoListener{
        void onUpdateCancel();

        void onUpdateOK();
    }

    public interface JumpListener{
        void jump(boolean isJumpNative);
    }

    public static final String SCHEME_TODONew = "todonew";

    //邀请参会者
    public static final String SCHEME_START= "start";
    public static final String SCHEME_VOICE_JOIN_METTING = "joinvoicemeeting";
    public final static String SCHEME_LOCAL_CAMERA = "camera";
    public final static String SCHEME_LOCAL_GALLERY = "gallery";
    public final static String SCHEME_LOCAL_FUNCTION = "localFunction";

    //待办协助者
    public final static String SCHEME_TODO = "todo";
    public final static String SCHEME_STATUS= "status";
    public final static String KEY_USERIDS = "userIds";

    public final static String SCHEME_TOPIC = "topic";
    public final static String SCHEME_LIVE_VIDEO_MSG = "live";
    public final static String SCHEME_LIVE_RESERVATION_MSG = "liveReservation";

    // 语音会议邀请好友加入会议通知
    public final static String SCHEME_VOICE_MEETING_MSG = "voiceMeeting";
    private static final String SCHEME_GROUP_AUDIT = "groupadminaudit";
    public static final String SCHEME_XIAOYUN = "xiaoyun";

    public final static String SCHEME_JOIN_TO_FORWARD= "jointoforward";

    // 曲线图
    public final static String SCHEME_KEY_ATTENDSETID = "attendSetId";

    public static String SCHEME_SIGN_TYPE = "type";

    public static final String SCHEME_RECOGNIZE_QRCODE_AND_BIZCARD = "recognizeqrcodeandbizcard";

    public static final String SCHEME_TEL = "tel";

    public static final String SCHEME_GOTO_MY_FILE = "gotoMyFile";

    /**
     * TextUtils.equals is null-safe. "1" gives true, while null, "" and "true" all give false.
     */
    public static boolean isTrue(String value) {
        return TextUtils.equals(SCHEME_VALUE_TRUE, value);
    }

    /**
     * uri 获取 url scheme的值
     */
    public static String getSchemeValueByKey(Uri uri, String key) {
        // A null argument returns null instead of throwing, which matches the result for an absent
        // parameter.
        if (uri == null || key == null) {
            return null;
        }

        return uri.getQueryParameter(key);
    }


    /**
     * url 获取 url scheme的值
     */
    public static String getSchemeValueByKey(String url, String key) {
        // The string overload applies the same null rule as the Uri overload before parsing.
        if (url == null || key == null) {
            return null;
        }

        // Uri.parse does not validate the text, so a string with no query simply yields null from
        // the lookup below.
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return null;
        }

        return uri.getQueryParameter(key);
    }

}
