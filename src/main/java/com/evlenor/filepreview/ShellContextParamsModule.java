/*
 * Keeps process-wide session and configuration values in one lazily created shared object reached
 * through getInstance. The constructor captures the application context. load then calls
 * loadAppMetaData, which reads the client ID and endpoint from the package's manifest meta-data,
 * and builds a per-client data directory under the shell base path. Most other members are plain
 * fields that callers fill through setters and read back through getters. putLocalParam and the
 * two fetch methods add an untyped key-value store for values that have no dedicated field.
 */
package com.evlenor.filepreview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class ShellContextParamsModule  {

    /**
     * Public and not final, so code can read it as null before getInstance first runs, or replace
     * it; getInstance creates a new object only while it is null.
     */
    public static ShellContextParamsModule instance ;

    /**
     * These feature switches are stored as the raw strings callers pass in; nothing in this class
     * parses or checks them.
     */
    public String invitation;
    public String wifiAutoEnable;
    public String photoSignEnable;
    public String isInviteApprove;
    public String groupTalk;
    public String isDefaultHidePhone;
    public String isIntergrationMode;
    public String freeCallEnable;
    public String contactStyle;

    private String openEndPoint;
    private String openId;
    private String oId;
    private String open_bizId;
    public String open_wbUserId;
    private String open_name;
    private String open_photoUrl;
    private String open_gender;
    private String open_companyName;
    public String open_department;
    private String openEid;
    private String orgId;

    private String userName;

    private int security;

    private String appDataDir;
    private String releaseHost;
    private String appClientID;
    /**
     * Stays -1 until setIdentityType is called.
     */
    private int identityType = -1;

    private String curInstanceName;
    private String curResolvedUserName;
    private String curCust3gNo;


    private boolean ssoMode;//是否是单点登录模式


    /**
     * Backs putLocalParam and the fetch methods. Values of any type share one map keyed by string,
     * so the caller must read each key back with the method that matches the stored type.
     */
    private Map<String,Object> dynamicParamsMapper = new HashMap<>();

    private Context context;

    public void setContactStyle(String contactStyle) {
        this.contactStyle = contactStyle;
    }

    public void setGroupTalk(String groupTalk) {
        this.groupTalk = groupTalk;
    }

    public void setFreeCallEnable(String freeCallEnable) {
        this.freeCallEnable = freeCallEnable;
    }

    /**
     * A later put under the same key replaces the earlier value. A stored null reads back exactly
     * like a missing key.
     */
    public void putLocalParam(String key, Object value) {
        dynamicParamsMapper.put(key,value);
    }

    public String fetchLocalString(String key) {
        Object o = dynamicParamsMapper.get(key);
        if (null == o) {
            return null;
        }
        // A value stored under this key that is not a String throws ClassCastException here.
        return (String)o;
    }

    public int fecthLocalInt(String key) {
        Object o = dynamicParamsMapper.get(key);
        if (null == o) {
            return 0;
        }
        // The cast goes through Integer and then unboxes, so a Long or String stored under the key
        // throws ClassCastException. Because an absent key returns 0, a missing value and a stored
        // 0 look the same.
        return (int)o;
    }

    /**
     * 单例方法 保证只有一个本类的实例
     *
     * @return
     */
    public static ShellContextParamsModule getInstance() {
        // The object is created on the first call, and every later call returns that same object
        // until the static field is replaced.
        if (instance == null) {
            instance = new ShellContextParamsModule();
        }

        return instance;
    }

    /**
     * 私有构造函数
     */
    private ShellContextParamsModule() {
        // The application context lives as long as the process, so the shared object can hold it
        // for its whole lifetime.
        context = YzjFoundationEnv.getApp().getApplicationContext();
    }

    /**
     * 设置用于初始化上下文参数的上下文对象
     * @param context
     * @return
     */
    public ShellContextParamsModule initContext(Context context) {
        // Replaces the context captured by the constructor and returns this for chaining, e.g.
        // getInstance().initContext(ctx).load(). loadAppMetaData reads through this field, so call
        // it before load when a different context is wanted.
        this.context = context;
        return this;
    }

    public String getOpenEndPoint() {
        return openEndPoint;
    }

    public void setOpenEndPoint(String openEndPoint) {
        this.openEndPoint = openEndPoint;
    }

    public boolean load() {
        //初始化clientID,releaseHost
        if (loadAppMetaData() == false) {
            // On failure appDataDir is left untouched, which means null if load has never
            // succeeded.
            return false;
        }
        //初始化appDataDir
        appDataDir = this.savePath() + File.separator + appClientID;
        File file = new File(appDataDir);
        if (!file.exists()) {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
        return true;
    }


    public String savePath() {
        // The concatenation with "" turns the constant into a String whatever its declared type.
        return "" + Shell.SHELL_APP_DATA_BASE_DIR;
    }

    public boolean loadAppMetaData() {
        try {
            ApplicationInfo appinfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Uses get with String.valueOf rather than getString because a numeric manifest value
            // is stored in the Bundle as an Integer. getString would return null for it, while
            // this turns 10200 into "10200".
            String clientID = String.valueOf(appinfo.metaData.get("AppClientID"));
            //获取在manifest中配置的releaseHost
            String endPoint = appinfo.metaData.getString("open_endpoint");
            // Reads the same "open_endpoint" key as the line above, so openEndPoint and
            // releaseHost end up holding the same value.
            String host = appinfo.metaData.getString("open_endpoint");
            setAppClientID(clientID);
            setOpenEndPoint(endPoint);
            setReleaseHost(host);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setReleaseHost(String releaseHost) {
        this.releaseHost = releaseHost;
    }

    public String getReleaseHost() {
        return releaseHost;
    }

    public void setSsoMode(boolean ssoMode) {
        this.ssoMode = ssoMode;
    }

    public String getAppDataDir() {
        return appDataDir;
    }

    public void setAppClientID(String appClientID) {
        this.appClientID = appClientID;
    }

    /**
     * Writes the same field as setCurCust3gNo, so the two setters are interchangeable.
     */
    public void setCurCustNo(String curCust3gNo) {
        this.curCust3gNo = curCust3gNo;
    }

    public void setCurCust3gNo(String curCust3gNo) {
        this.curCust3gNo = curCust3gNo;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getOpenEid() {
        return openEid;
    }

    public void setOpenEid(String openEid) {
        this.openEid = openEid;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public void setWifiAutoEnable(String wifiAutoEnable) {
        this.wifiAutoEnable = wifiAutoEnable;
    }

    public void setPhotoSignEnable(String photoSignEnable) {
        this.photoSignEnable = photoSignEnable;
    }

    public void setIsInviteApprove(String isInviteApprove) {
        this.isInviteApprove = isInviteApprove;
    }

    public void setIsDefaultHidePhone(String isDefaultHidePhone) {
        this.isDefaultHidePhone = isDefaultHidePhone;
    }

    public void setIsIntergrationMode(String isIntergrationMode) {
        this.isIntergrationMode = isIntergrationMode;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getoId() {
        return oId;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    public String getOpen_bizId() {
        return open_bizId;
    }

    public void setOpen_bizId(String open_bizId) {
        this.open_bizId = open_bizId;
    }

    public String getOpen_name() {
        return open_name;
    }

    public void setOpen_name(String open_name) {
        this.open_name = open_name;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getOpen_photoUrl() {
        return open_photoUrl;
    }

    public void setOpen_photoUrl(String open_photoUrl) {
        this.open_photoUrl = open_photoUrl;
    }

    public String getOpen_gender() {
        return open_gender;
    }

    public void setOpen_gender(String open_gender) {
        this.open_gender = open_gender;
    }

    public String getOpen_companyName() {
        return open_companyName;
    }

    public void setOpen_companyName(String open_companyName) {
        this.open_companyName = open_companyName;
    }

    public void setOpen_wbUserId(String open_wbUserId) {
        this.open_wbUserId = open_wbUserId;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public int getIdentityType() {
        return identityType;
    }
}
