package cloudaccount

import android.content.Context
import appcontext.AppContextHolder

/**
 * The cloud sync switch of the signed-in account. Signing in is the account service's (another
 * app); until it is joined here no account is signed in, so the lists have no cloud sync.
 */
object AccountSyncUtil {
    private const val PREFS_NAME = "cloud_sync_accounts"

    private fun prefs() = AppContextHolder.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The signed-in account, null while nobody is signed in. */
    @JvmStatic
    fun getAccount(): String? = null

    @JvmStatic
    fun getAccountName(): String? = getAccount()

    @JvmStatic
    fun isSupported(): Boolean = getAccount() != null

    @JvmStatic
    fun isSyncDefaultOn(): Boolean = false

    @JvmStatic
    fun isAccountSynced(account: String): Boolean = prefs().getBoolean(account, isSyncDefaultOn())

    @JvmStatic
    fun setAccountSync(enabled: Boolean, account: String) {
        prefs().edit().putBoolean(account, enabled).apply()
    }

    @JvmStatic
    fun disableAccountSync() {
        getAccount()?.let { setAccountSync(false, it) }
    }
}
