/*
 * Every query and switch is forwarded to the sync API, which createSyncCompatApi supplies on each
 * use, so this object keeps no state of its own. The account getters all resolve to accountId, and
 * the combined checks build on them.
 */
package cloudaccount

import com.oplus.blacklistapp.cloudsync.createSyncCompatApi

/**
 * The cloud sync of the signed-in account, as the sync screen and the backup plug-ins ask for it:
 * answered by the app's [syncapi.SyncCompatApi].
 */
object AccountSyncUtil {
    private val api get() = createSyncCompatApi()

    /** The signed-in account, null while nobody is signed in. */
    @JvmStatic
    fun getAccountId(): String? = api.accountId

    @JvmStatic
    fun getAccount(): String? = getAccountId()

    @JvmStatic
    fun getAccountName(): String? = getAccount()

    /**
     * Supported only while an account is signed in.
     */
    @JvmStatic
    fun isSupported(): Boolean = getAccount() != null

    @JvmStatic
    fun isSyncDefaultOn(): Boolean = false

    /** [accountId] is not the account that synced last. */
    @JvmStatic
    fun isDiffLastAccount(accountId: String): Boolean = api.isDifferentLastAccount(accountId)

    @JvmStatic
    fun isAutoSyncOpen(): Boolean = api.isModuleEnabled

    /**
     * Synced means the account is the one that synced last and the module is enabled.
     */
    @JvmStatic
    fun isAccountSynced(account: String): Boolean = !isDiffLastAccount(account) && isAutoSyncOpen()

    @JvmStatic
    fun isCloudSyncSupport(): Boolean = api.isSystemUser

    /** 1 when the cloud holds data, 0 when it holds none, -1 when it can't be asked. */
    @JvmStatic
    fun getServerDataStatus(): Int = api.syncBlocking()

    @JvmStatic
    fun refreshLoginAccountId(callback: CloudSyncCallback) {
        api.sync(callback)
    }

    /** Opens sync for [accountId] (on every network when [allNetworks], else on Wi-Fi only). */
    @JvmStatic
    fun changeSyncSwitch(allNetworks: Boolean, accountId: String): Boolean = api.setAccountSyncEnabled(allNetworks, accountId)

    /** Stops sync and closes the switch. */
    @JvmStatic
    fun closeSync(): Boolean = api.closeSync()

    @JvmStatic
    fun setAccountSync(enabled: Boolean, account: String) {
        // Enabling always opens sync on every network; disabling ignores the account.
        if (enabled) changeSyncSwitch(true, account) else closeSync()
    }

    @JvmStatic
    fun disableAccountSync() {
        // Same as closeSync, but the result is dropped.
        closeSync()
    }
}
