package torrilin

import app.di.ServiceLocator

/**
 * Supplies package names; the implementation is looked up through [ServiceLocator].
 */
interface PackageProvider {
    fun getAppPackage(): String?
    fun isAllowed(packageName: String): Boolean
    fun getInCallPackage(): String?
    fun getContactsPackage(): String?
    fun getNoAreaTag(): String?

    companion object {
        val holder: Holder = Holder
    }

    object Holder {
        /**
         * The lazy delegate is synchronized by default and runs the lookup only once, caching the
         * result even when it is null.
         */
        val lazyProvider = lazy { loadProvider() }
        fun getProvider(): PackageProvider? = lazyProvider.value

        // Looked up once, on first use.
        fun loadProvider(): PackageProvider? =
            ServiceLocator.resolve(PackageProvider::class.java)
    }
}
