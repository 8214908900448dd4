package app.cache

/** Loads a list under a key, from the cache when it holds one. */
interface KeyedLoader<T> {
    fun withKey(key: String): KeyedLoader<T>

    fun loadList(key: String): List<T>
}
