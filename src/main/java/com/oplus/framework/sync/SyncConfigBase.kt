package com.oplus.framework.sync

import com.oplus.foundation.account.AppConfig
import com.oplus.foundation.cloudsync.SyncDependencies

abstract class SyncConfigBase {
    var syncEnabled = false

    var serverUrl: String? = null

    var syncPath: String? = null
    var cloudPath: String? = null
    var backupPath: String? = null
    var cacheDir: String? = null
    var syncModules: ArrayList<String>? = null
    var forceSync = false
    var appId = ""
    var appKey = ""
    var appSecret: String = ""
    var region = ""
    var environment = ""
    /**
     * Unlike syncEnabled and forceSync, this defaults to true.
     */
    var autoSync = true

    abstract fun isSyncAllowed(): Boolean

    /**
     * Ids and syncEnabled are captured when this is called. isAvailable re-checks isSyncAllowed on
     * every call.
     */
    fun createAccountConfig(): AppConfig {
        return object : AppConfig(
            appId,
            appKey,
            appSecret, syncEnabled
        ) {
            override fun isOnline(): Boolean {
                return isSyncAllowed()
            }
        }
    }

    /**
     * Fields are read at call time, so set them before calling this.
     */
    fun createSyncConfig(): SyncDependencies {
        return SyncDependencies().apply {
            appKey = serverUrl
            appSecretKey = syncPath
            appId = cloudPath
            appPkgId = backupPath
            host = cacheDir
            cloudSupportRegionList = syncModules
            isEnableHttp = forceSync
            this.syncEnabled = autoSync
            isTestEnv = this@SyncConfigBase.syncEnabled
        }
    }
}
