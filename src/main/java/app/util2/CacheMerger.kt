package app.util2

import app.cache.CacheProvider
import app.di.ServiceLocator

fun CacheInit.mergeInto() {
    val cp = CacheProvider.cache()
    // Copies every cached entry into the locator's factories on each call.
    ServiceLocator.instance.getFactories().putAll(cp)
}
