package torrilin

/**
 * Package names and checks resolved through [PackageProvider.holder],
 * with fixed defaults when no provider is available.
 */
object PackageNames {

    /**
     * Read once on first access; when null, every getter returns its fixed default, an empty app
     * package, or false.
     */
    val provider = PackageProvider.holder.getProvider()

    fun getAppPackage(): String = provider?.getAppPackage().orEmpty()
    fun isAllowed(packageName: String): Boolean = provider?.isAllowed(packageName) == true
    fun getInCallPackage(): String = provider?.getInCallPackage() ?: "com.android.incallui"
    fun getContactsPackage(): String = provider?.getContactsPackage() ?: "com.android.contacts"
    fun getNoAreaTag(): String = provider?.getNoAreaTag() ?: "inquirenoarea"
}
