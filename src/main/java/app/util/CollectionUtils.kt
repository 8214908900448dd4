/*
 * Gives Java callers a fresh mutable HashSet through a static call.
 */
package app.util

object CollectionUtils {
    @JvmStatic
    fun <T> newHashSet(): MutableSet<T> = HashSet()
}
