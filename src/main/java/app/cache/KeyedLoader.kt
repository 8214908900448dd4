/*
 * withKey returns a loader so calls chain; loadList names its key.
 */
package app.cache

/** Loads the list of a key, from the cache when there. */
interface KeyedLoader<T> {
    fun withKey(key: String): KeyedLoader<T>
    fun loadList(key: String): List<T>
}
