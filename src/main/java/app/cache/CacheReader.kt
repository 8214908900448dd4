/*
 * get returns the list; getAsync starts the load and returns nothing.
 */
package app.cache

/** Reads a cached list, loading it when missing: now, or in the background. */
interface CacheReader<T> {
    fun get(): List<T>
    fun getAsync()
}
