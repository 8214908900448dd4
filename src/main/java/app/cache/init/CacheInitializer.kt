/*
 * Starts cache setup by running seed(), which registers cache factories with ServiceLocator.
 */
package app.cache.init

object CacheInitializer {
    fun init() {
        seed()
    }
}
