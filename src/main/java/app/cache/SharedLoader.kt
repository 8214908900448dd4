/*
 * Every reader made here shares one CacheCore and one executor. Its key picks the cache slot, and
 * its condition decides when that slot is dropped before a read through ListCacheLoader.
 */
package app.cache

import java.util.concurrent.ExecutorService

/**
 * Lists shared in memory under keys, each filled by a loader (a database read, a server request)
 * on first use; a loader with a condition loads again whenever the condition holds.
 */
class SharedLoader<T> private constructor(private val executor: ExecutorService) {
    private val core = CacheCore<T>()

    fun memoryCache(): CacheCore<T> = core

    fun loader(load: () -> List<T>?): CacheBuilder<T> = Reader(load)

    /**
     * Builds the same Reader as loader; the two differ only in name.
     */
    fun requester(request: () -> List<T>?): CacheBuilder<T> = Reader(request)

    private inner class Reader(load: () -> List<T>?) : CacheBuilder<T> {
        private val loader: KeyedLoader<T> = ListCacheLoader(core, load, executor)
        private var key = ""
        private var condition: () -> Boolean = { false }

        override fun withKey(key: String): CacheBuilder<T> = apply {
            this.key = key
            loader.withKey(key)
        }

        override fun setCondition(condition: () -> Boolean): CacheBuilder<T> = apply { this.condition = condition }

        override fun get(): List<T> {
            // A true condition drops the cached list first, so loadList finds no cached entry; the
            // default condition never does this.
            if (condition()) core.remove(key)
            return loader.loadList(key)
        }

        override fun getAsync() {
            // Runs get on the executor and discards the list, so it only warms the cache.
            executor.execute { get() }
        }
    }

    companion object {
        fun <T> create(executor: ExecutorService): SharedLoader<T> = SharedLoader(executor)
    }
}
