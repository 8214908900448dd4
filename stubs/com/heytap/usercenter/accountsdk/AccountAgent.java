// Stand-in for the account SDK's agent. The phone's account app (not rebuilt) keeps the signed-in
// account; here it is the global setting "heytap_account_ssoid": the account's id, absent or empty
// when nobody is signed in. Answers come at once, on the caller's thread.
package com.heytap.usercenter.accountsdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.usercenter.accountsdk.http.AccountNameTask;
import com.heytap.usercenter.accountsdk.model.AccountEntity;
import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.heytap.usercenter.accountsdk.model.SignInAccount;

public class AccountAgent {
    public static final String SETTING_SSOID = "heytap_account_ssoid";
    public static final String ACTION_SIGN_IN = "heytap.usercenter.SIGN_IN";

    public static AccountEntity getAccountEntity(Context context, String appCode) {
        String ssoid = context == null ? null : Settings.Global.getString(context.getContentResolver(), SETTING_SSOID);
        if (TextUtils.isEmpty(ssoid)) {
            return null;
        }
        AccountEntity entity = new AccountEntity();
        entity.ssoid = ssoid;
        entity.accountName = ssoid;
        entity.authToken = "token-" + ssoid;
        entity.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return entity;
    }

    public static void getSignInAccount(Context context, String appCode, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        callback.onReqStart();
        callback.onReqFinish(signInAccount(getAccountEntity(context, appCode)));
    }

    /**
     * A fresh request. With nobody signed in, and the app allowing it, the account app is asked to
     * show its sign-in screen (intent action [ACTION_SIGN_IN]); the answer is the account as it is.
     */
    public static void reqSignInAccount(Context context, String appCode, AccountNameTask.onReqAccountCallback<SignInAccount> callback) {
        AccountSDKConfig config = AccountAgentClient.get().config;
        if (getAccountEntity(context, appCode) == null && config != null && config.extension != null && config.extension.isShowAcPage()) {
            try {
                context.startActivity(new Intent(ACTION_SIGN_IN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                Log.w("AccountAgent", "no account app: " + e);
            }
        }
        getSignInAccount(context, appCode, callback);
    }

    private static SignInAccount signInAccount(AccountEntity entity) {
        SignInAccount account = new SignInAccount();
        account.setResultCode(entity == null ? "3" : "0");
        account.setResultMsg(entity == null ? "not signed in" : "ok");
        if (entity != null) {
            account.setLogin(true);
            account.setToken(entity.authToken);
            account.setDeviceId(entity.deviceId);
            BasicUserInfo info = new BasicUserInfo();
            info.setSsoid(entity.ssoid);
            info.setAccountName(entity.accountName);
            account.setUserInfo(info);
        }
        return account;
    }
}
