/*
 * Registers every factory from CacheSource.factories() directly in ServiceLocator's live map,
 * replacing any entries that share a key.
 */
package app.cache.init

import app.cache.source.CacheSource
import app.di.ServiceLocator

fun CacheInitializer.seed() {
    val factories = ServiceLocator.getFactories()
    factories.putAll(CacheSource.factories())
}
