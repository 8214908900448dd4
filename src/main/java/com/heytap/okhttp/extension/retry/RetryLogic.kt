/*
 * Maps a host to a retry count, using the entries that a cloud config subscription delivers.
 * observeCloudConfig subscribes at most once per instance. Until entries arrive, resolveRetryCount
 * returns 0 for every host.
 */
package com.heytap.okhttp.extension.retry

import com.heytap.nearx.cloudconfig.CloudConfigCtrl

class RetryLogic {
    @Volatile
    var configLoaded = false

    var entities: List<RetryEntity>? = null

    /**
     * Each host could get a unique strategy.
     *
     * @return returns num of retry times， max is 2，
     */
    fun resolveRetryCount(host: String): Int {
        // The first entry whose retryUrl exactly equals host decides, and later matches are
        // ignored.
        entities?.forEach {
            if (it.retryUrl == host) {
                // A count that does not parse gives 1. A parsed count is clamped to 0..2, so "5"
                // gives 2 and "-3" gives 0.
                val retryCount = try {
                    Integer.parseInt(it.retryCount)
                } catch (e: Exception) {
                    return 1
                }
                return if (retryCount < 0) 0 else (if (retryCount > 2) 2 else retryCount)
            }
        }
        return 0
    }

    fun observeCloudConfig(cloudConfigCtrl: CloudConfigCtrl) {
        if (!configLoaded) {
            synchronized(this) {
                if (configLoaded) {
                    return
                }
                // The flag is set before subscribing, so if create or subscribe throws, later
                // calls do not try again.
                configLoaded = true
            }
            cloudConfigCtrl.create(RetryConfig::class.java).getRetryEntities().subscribe {
                entities = it
            }
        }
    }
}
