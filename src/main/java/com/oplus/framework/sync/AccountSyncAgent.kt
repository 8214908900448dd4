/*
 * Answers the sync layer's account queries from AccountManager. getLoginAccountId returns the
 * signed-in account's ssoid or null. The fetcher copies the current SignInAccount into an
 * AccountInfo and hands it to the callback within the same call.
 */
package com.oplus.framework.sync

import com.heytap.usercenter.accountsdk.model.SignInAccount
import com.oplus.foundation.account.AccountManager
import com.oplus.foundation.cloudsync.SyncAccount
import syncaccount.AccountInfo
import syncaccount.AccountInfoCallback
import syncaccount.AccountInfoFetcher

/**
 * @description 为同步模块提供当前登录账号的信息
 */
class AccountSyncAgent : SyncAccount {
    override fun getAccountInfoFetcher(): AccountInfoFetcher {
        return AccountInfoFetcherImpl()
    }

    override fun getLoginAccountId(): String? {
        // Returns null when no account comes back or the account is not logged in; a logged-in
        // account without userInfo also yields null.
        val signInAccount = AccountManager.instance.checkAccountState(true)
        if (signInAccount == null || !signInAccount.isLogin) {
            return null
        }
        return signInAccount.userInfo?.ssoid
    }

    class AccountInfoFetcherImpl : AccountInfoFetcher {
        override fun fetchAccountInfo(callback: AccountInfoCallback) {
            // A null account is replaced by a default-constructed SignInAccount, so the callback
            // is still invoked exactly once.
            val signInAccount = AccountManager.instance.fetchSignInAccount() ?: SignInAccount()
            callback.onAccountInfo(signInAccount.toAccountInfo())
        }

        private fun SignInAccount.toAccountInfo(): AccountInfo {
            return AccountInfo().apply {
                setLogin(isLogin)
                setToken(token)
                setResultCode(resultCode)
                setResultMsg(resultMsg)
                // With null userInfo, the user fields stay unset on AccountInfo, while the login
                // flag, token and result fields are copied regardless.
                userInfo?.let {
                    setSsoid(it.ssoid)
                    setAccountName(it.accountName)
                    setAvatarUrl(it.avatarUrl)
                    setStatus(it.status)
                }
            }
        }
    }
}
