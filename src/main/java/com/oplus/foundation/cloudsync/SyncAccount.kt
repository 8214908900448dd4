package com.oplus.foundation.cloudsync

import app.account.AccountAgent2

interface SyncAccount {

    /**
     * May be null, so callers pass the id to startSync separately as a non-null value.
     */
    val accountId : String?

    val accountAgent : AccountAgent2
}
