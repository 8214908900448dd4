// Stand-in for the account SDK's sign-in answer: logged in or not, the token, the device and the user.
package com.heytap.usercenter.accountsdk.model;

public class SignInAccount {
    private boolean login;
    private String token;
    private String deviceId;
    private BasicUserInfo userInfo;
    private String resultCode;
    private String resultMsg;

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public BasicUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(BasicUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public String toString() {
        return "SignInAccount{login=" + login + ", ssoid=" + (userInfo == null ? null : userInfo.getSsoid()) + "}";
    }
}
