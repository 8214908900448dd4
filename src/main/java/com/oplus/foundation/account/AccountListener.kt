package com.oplus.foundation.account

import com.heytap.usercenter.accountsdk.model.SignInAccount

/**
 * account event listener
 *
 */
interface AccountListener {
    /**
     * Receives the account that signed in.
     */
    fun onSignIn(user: SignInAccount)
}
