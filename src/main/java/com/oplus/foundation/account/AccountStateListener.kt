package com.oplus.foundation.account

import com.heytap.usercenter.accountsdk.model.SignInAccount

/** Hears the account's sign-in state as AccountManager finds it. */
interface AccountStateListener {
    fun onAccountStateChanged(state: AccountState)

    enum class State { LOGIN, LOGOUT, ACCOUNT_CHANGE }

    interface AccountState {
        fun getState(): State
    }

    interface LoginState : AccountState {
        fun getAccount(): SignInAccount
    }

    interface LogoutState : AccountState {
        /** True when the account's data is to be cleaned from the device. */
        fun getLogoutInfo(): Boolean
    }

    open class SignedIn(private val state: State, private val account: SignInAccount) : LoginState {
        override fun getState() = state
        override fun getAccount() = account
        override fun toString() = "$state $account"
    }

    /** Signed in, and no account was known before. */
    class LoggedInNewUser(account: SignInAccount) : SignedIn(State.LOGIN, account)

    class LoggedInSameUser(account: SignInAccount) : SignedIn(State.LOGIN, account)

    /** Signed in with another account than the one known before. */
    class UserChanged(account: SignInAccount) : SignedIn(State.ACCOUNT_CHANGE, account)

    open class LoggedOutRefresh(private val clean: Boolean) : LogoutState {
        override fun getState() = State.LOGOUT
        override fun getLogoutInfo() = clean
        override fun toString() = "LOGOUT clean=$clean"
    }

    /** Signed out while no account was known. */
    class LoggedOut : LoggedOutRefresh(false)
}
