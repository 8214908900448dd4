/*
 * Copies CacheSource factories into ServiceLocator's map, overwriting entries with duplicate keys.
 */
package app.util

import app.cache.source.CacheSource
import app.di.ServiceLocator

fun CacheInit.mergeInto() {
    ServiceLocator.getFactories().putAll(CacheSource.factories())
}
