/*
 * Returns the list cached under a preset key, or calls the request action and caches a non-empty
 * result.
 */
package app.cache

import java.util.concurrent.ExecutorService

class ListCacheLoader<T>(private val cacheCore: CacheCore<T>,
                         private val requestAction: () -> List<T>?,
                         private var executor: ExecutorService): KeyedLoader<T>{
    private var key: String = ""

    override fun withKey(key: String): KeyedLoader<T> {
        this.key = key
        return this
    }

    /**
     * Lookups use the key set through withKey, not the parameter; with no key set it returns
     * emptyList().
     */
    override fun loadList(key: String): List<T> {
        if (hasKey() && cacheCore.contains(this.key)) {
            return cacheCore.get(this.key) // 读
        } else if (hasKey() && !cacheCore.contains(this.key)) {
            val list = requestAction.invoke() // 写
            if (!list.isNullOrEmpty())
                cacheCore.put(this.key, list)
            // Reads back from the cache, so a null or empty result is never stored.
            return cacheCore.get(this.key)
        }
        return emptyList()
    }

    fun hasKey(): Boolean {
        return key.isNotEmpty()
    }

}
