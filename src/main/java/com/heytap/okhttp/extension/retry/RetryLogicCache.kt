package com.heytap.okhttp.extension.retry

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object RetryLogicCache {

    private val cache: ConcurrentHashMap<String, WeakReference<RetryLogic>> by lazy {
        ConcurrentHashMap<String, WeakReference<RetryLogic>>()
    }

    @Synchronized
    fun getOrCreateLogic(productId: String): RetryLogic {
        if (productId.isBlank()) {
            throw IllegalArgumentException("productId can not be blank!")
        }
        // Entries are weakly held, so once a logic has been collected, the next call for that
        // productId creates a new one.
        var obj = cache.get(productId)?.get()
        if (obj != null) {
            return obj
        }
        obj = RetryLogic()
        cache[productId] = WeakReference(obj)
        return obj
    }
}
