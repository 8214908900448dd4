// Stand-in for the account SDK's request task: its callback.
package com.heytap.usercenter.accountsdk.http;

public class AccountNameTask {
    public interface onReqAccountCallback<T> {
        void onReqStart();

        void onReqLoading();

        void onReqFinish(T result);
    }
}
