/*
 * Carries a login outcome: the constructor fills user name, id, token and avatar, and those four
 * have getters and setters. It is Serializable, so instances can be written through Java
 * serialization. mLoginType, mTimeStamp, mIconUrl and mSinature have no setters here and are read
 * only by toString.
 */
package com.vallaria.support.bean;

import java.io.Serializable;

public class LoginResult implements Serializable {

    private  String  mUserId;
    private String avatar;
    private String mUserName;
    private String mLoginType;
    private Long  mTimeStamp;
    private String mIconUrl;
    private String mToken;
    private String   mSinature;

    /**
     * Parameter order is name, id, token, avatar, not the field order; swapping the first two
     * Strings still compiles.
     */
    public LoginResult(String userName, String userId, String token,String avatar) {
        mUserName = userName;
        mUserId = userId;
        mToken = token;
        this.avatar= avatar;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    @Override
    public String toString() {
        // Leaves out avatar, and prints unset fields as null.
        return "LoginResult{" +
                "mUserId='" + mUserId + '\'' +
                ", mLoginType='" + mLoginType + '\'' +
                ", mTimeStamp=" + mTimeStamp +
                ", mUserName='" + mUserName + '\'' +
                ", mIconUrl='" + mIconUrl + '\'' +
                ", mToken='" + mToken + '\'' +
                ", mSinature='" + mSinature + '\'' +
                '}';
    }
}
