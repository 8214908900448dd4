// Stand-in for the account SDK's client: keeps the config it was started with.
package com.heytap.usercenter.accountsdk;

public class AccountAgentClient {
    private static final AccountAgentClient INSTANCE = new AccountAgentClient();
    AccountSDKConfig config;

    public static AccountAgentClient get() {
        return INSTANCE;
    }

    public void init(AccountSDKConfig config) {
        this.config = config;
    }
}
