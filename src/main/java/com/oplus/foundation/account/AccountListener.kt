package com.oplus.foundation.account

import com.heytap.usercenter.accountsdk.model.SignInAccount

/**
 * account event listener
 *
 */
interface AccountListener {
    /**
     * Receives the account that signed in, null when the request gave none.
     */
    fun onAccountResult(account: SignInAccount?)
}
