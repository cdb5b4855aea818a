/*
 * A mutable bean handed to SDKCallback.onLoginSuccess through the "LoginSuccess" event; each field
 * is null until its setter runs.
 */
package com.selrifen.v5.model;

/**
 * The signed-in account as reported to the game.
 */
public class GMOUserLoginResult {
    private String accessToken;
    private String email;
    /**
     * GMOFBEventTracking reads this, with userId, into the payment and purchase events; a null
     * value goes into the Bundle as it is.
     */
    private String loginType;
    private String userId;
    private String userName;
    private String packageName;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
