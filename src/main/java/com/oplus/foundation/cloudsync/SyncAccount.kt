/*
 * Supplies the logged-in account id and the account fetcher used when the SDK is initialized.
 */
package com.oplus.foundation.cloudsync

import syncaccount.AccountInfoFetcher

interface SyncAccount {

    fun getLoginAccountId(): String?

    fun getAccountInfoFetcher(): AccountInfoFetcher
}
