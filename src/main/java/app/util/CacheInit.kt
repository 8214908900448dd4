/*
 * Exposes mergeInto as a Java-callable static method that registers cache factories.
 */
package app.util

object CacheInit {
    @JvmStatic
    fun mergeCaches() {
        mergeInto()
    }
}
