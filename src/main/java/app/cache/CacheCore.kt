package app.cache

/** Where cached lists of [T] are kept, by key. */
interface CacheCore<T> {
    fun contains(key: String): Boolean

    fun get(key: String): List<T>

    fun put(key: String, list: List<T>)
}
