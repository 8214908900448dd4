/*
 * Supplies the service locator with a map from service type to factory. The only entry returns the
 * same package provider object on every call.
 */
package app.cache.source

import appcontext.AppContextHolder
import torrilin.PackageProvider
import kotlin.reflect.KClass

/**
 * The app's service factories, merged into the service locator at start.
 */
object CacheSource {
    fun factories(): Map<KClass<*>, () -> Any?> = mapOf(PackageProvider::class to { AppPackageProvider })

    /** The packages the app works with. */
    private object AppPackageProvider : PackageProvider {
        override fun getAppPackage(): String = AppContextHolder.context.packageName
        // True for the app itself, the in-call UI and contacts; any other package gives false.
        override fun isAllowed(packageName: String): Boolean =
            packageName == getAppPackage() || packageName == getInCallPackage() || packageName == getContactsPackage()
        override fun getInCallPackage(): String = "com.android.incallui"
        override fun getContactsPackage(): String = "com.android.contacts"
        override fun getNoAreaTag(): String = "inquirenoarea"
    }
}
