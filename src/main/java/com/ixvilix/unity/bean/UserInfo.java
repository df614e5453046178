/*
 * Mutable bean for the signed-in user that is serialized to JSON and back, so each field is read
 * and written only through its getter and setter. MainActivity sends accessToken with each of its
 * server calls.
 */
package com.ixvilix.unity.bean;

/**
 * The signed-in user: the login session (tokens and their expiry) merged with the profile from
 * /app/user/v1/user. Stored as JSON under USER_INFO_SP_KEY (ParseHelper.parseUserInfo), so every
 * field has a getter and a setter.
 */
public class UserInfo {
    /**
     * Sent as the credential on the ad, device-binding, policy and version requests that
     * MainActivity makes.
     */
    private String accessToken;
    private String refreshToken;
    private String userAccount;
    private String userName;
    private String ssoToken;
    private String picPath;
    /**
     * The three expiry fields are primitive longs, so an expiry missing from the JSON reads as 0
     * rather than null.
     */
    private long accessTokenExp;
    private long refreshTokenExp;
    private long ssoTokenExp;
    /** 0 = bip, 1 = supplier */
    private int userType;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public long getAccessTokenExp() {
        return accessTokenExp;
    }

    public void setAccessTokenExp(long accessTokenExp) {
        this.accessTokenExp = accessTokenExp;
    }

    public long getRefreshTokenExp() {
        return refreshTokenExp;
    }

    public void setRefreshTokenExp(long refreshTokenExp) {
        this.refreshTokenExp = refreshTokenExp;
    }

    public long getSsoTokenExp() {
        return ssoTokenExp;
    }

    public void setSsoTokenExp(long ssoTokenExp) {
        this.ssoTokenExp = ssoTokenExp;
    }

    /**
     * Only the values 0 and 1 are described in the field's comment; nothing here checks the range.
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
