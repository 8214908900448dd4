package com.heytap.okhttp

import com.heytap.okhttp.trace.TraceSettingStore
import app.cache.LogAdapter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/*
 * Get a  TraceSettingStore,from the cache if exist ,if not create a new one and cache it
 *
 */
internal object TraceSettingCache {
    private val cache by lazy {
        ConcurrentHashMap<String, WeakReference<TraceSettingStore>>()
    }

    @Synchronized
    internal fun getStore(productId: String, logAdapter: LogAdapter?): TraceSettingStore {
        require(productId.isNotBlank()) { "productId can not be blank!" }
        // The entry is weak, so a store no caller still holds can be collected; the lookup then
        // yields null and a fresh store replaces it.
        var store = cache[productId]?.get()
        if (store != null) return store
        store = TraceSettingStore(logAdapter)
        cache[productId] = WeakReference(store)
        return store
    }
}
