/*
 * Declares the cloud-config stream of per-host connect retry counts.
 */
package com.heytap.okhttp.extension.retry

import com.heytap.nearx.cloudconfig.observable.Observable

/** The per-host connect retry counts in cloud config. */
interface RetryConfig {
    fun getRetryEntities(): Observable<List<RetryEntity>>
}
