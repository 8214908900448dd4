// Stand-in for the account SDK's stored account: token, device, name and id.
package com.heytap.usercenter.accountsdk.model;

public class AccountEntity {
    public String authToken;
    public String deviceId;
    public String accountName;
    public String ssoid;
}
