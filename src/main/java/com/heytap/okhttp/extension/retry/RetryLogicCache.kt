/*
 * Hands out one RetryLogic per productId and holds each one only weakly. Once no caller keeps a
 * logic, it can be collected, and the next call builds a fresh one that has to subscribe to config
 * again.
 */
package com.heytap.okhttp.extension.retry

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object RetryLogicCache {

    private val cache: ConcurrentHashMap<String, WeakReference<RetryLogic>> by lazy {
        ConcurrentHashMap<String, WeakReference<RetryLogic>>()
    }

    /**
     * Synchronized so that concurrent callers with the same id cannot create two instances.
     */
    @Synchronized
    fun getOrCreateLogic(productId: String): RetryLogic {
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        var logic = cache.get(productId)?.get()
        if (logic != null) {
            return logic
        }
        logic = RetryLogic()
        cache[productId] = WeakReference(logic)
        return logic
    }
}
