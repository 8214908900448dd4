/*
 * Contract of the cloud sync layer. It covers status properties, setup and init, an asynchronous
 * sync that reports through CloudSyncCallback, enabling sync for an account, and a blocking probe
 * of whether the cloud holds settings.
 */
package syncapi

import android.app.Application
import cloudaccount.CloudSyncCallback

/** The app's cloud sync of the block lists and settings. */
interface SyncCompatApi {
    /** The sync switch is open. */
    val isModuleEnabled: Boolean

    /** The signed-in account, null when nobody is signed in. */
    val accountId: String?

    val isSystemUser: Boolean

    fun setup(application: Application, skipWhiteBlackList: Boolean)

    fun init()

    fun sync(callback: CloudSyncCallback)

    /** Stops sync and closes the switch. */
    fun closeSync(): Boolean

    /** True when [accountId] is not the account that synced last. */
    fun isDifferentLastAccount(accountId: String): Boolean

    fun setAccountSyncEnabled(enabled: Boolean, accountId: String): Boolean

    /** 1 when the cloud holds settings, 0 when it holds none, -1 when it can't be asked. */
    fun syncBlocking(): Int

    fun dataChangeToStartSync()
}
