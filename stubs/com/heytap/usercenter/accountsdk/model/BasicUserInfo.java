// Stand-in for the account SDK's user bean.
package com.heytap.usercenter.accountsdk.model;

public class BasicUserInfo {
    private String ssoid;
    private String accountName;
    private String avatarUrl;
    private String status;

    public String getSsoid() {
        return ssoid;
    }

    public void setSsoid(String ssoid) {
        this.ssoid = ssoid;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getStatus() {
        return status;
    }
}
