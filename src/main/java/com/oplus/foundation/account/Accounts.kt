package com.oplus.foundation.account

import android.app.Application
import com.heytap.usercenter.accountsdk.model.SignInAccount

/** The account calls of cloud sync, answered by [AccountManager]. */
object Accounts {
    private var hasHost = false

    fun init(application: Application, config: AppConfig, debug: Boolean) {
        AccountLog.setEnabled(debug)
        hasHost = config.appHost.isNotBlank()
        AccountManager.instance.configure(application, config, false)
    }

    /** The account's devices, as the account server counts them; -1 (unknown) with no server set, asking nothing. */
    fun getDevicesCount(token: String, deviceId: String): Int =
        if (hasHost) AccountManager.instance.getDevicesCount(token, deviceId) else -1

    fun addAccountStateListener(listener: AccountStateListener) {
        AccountManager.instance.addAccountStateListener(listener)
    }

    /** Asks for the account again; [show] lets the account app ask the user to sign in. */
    fun requestAccount(listener: AccountListener, show: Boolean) {
        AccountManager.instance.refreshAccountWithCallback(listener, show)
    }

    /** The account as stored on the device, without asking the account app. */
    fun getAccount(): SignInAccount = AccountManager.instance.getSimpleAccount()

    fun getSignInAccount(): SignInAccount? = AccountManager.instance.fetchSignInAccount()
}
