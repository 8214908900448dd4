/*
 * A concurrent key-to-list map. get gives an empty list for a missing key, so only contains tells
 * a missing key from a cached empty list.
 */
package app.cache

import java.util.concurrent.ConcurrentHashMap

/** The memory cache of a SharedLoader: lists by key. */
class CacheCore<T> {
    private val lists = ConcurrentHashMap<String, List<T>>()

    fun contains(key: String) = lists.containsKey(key)

    fun get(key: String): List<T> = lists[key] ?: emptyList()

    fun put(key: String, list: List<T>) {
        lists[key] = list
    }

    fun remove(key: String) {
        lists.remove(key)
    }
}
