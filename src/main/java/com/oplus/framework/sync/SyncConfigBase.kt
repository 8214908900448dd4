package com.oplus.framework.sync

import com.oplus.foundation.account.AccountConfig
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
    fun createAccountConfig(): AccountConfig {
        return object : AccountConfig(
            appId,
            appKey,
            appSecret, syncEnabled
        ) {
            override fun isAvailable(): Boolean {
                return isSyncAllowed()
            }
        }
    }

    /**
     * Fields are read at call time, so set them before calling this.
     */
    fun createSyncConfig(): SyncDependencies {
        return SyncDependencies().apply {
            setServerUrl(serverUrl)
            setSyncPath(syncPath)
            setCloudPath(cloudPath)
            setBackupPath(backupPath)
            setCacheDir(cacheDir)
            setSyncModules(syncModules)
            setForceSync(forceSync)
            setAutoSync(autoSync)
            setSyncEnabled(syncEnabled)
        }
    }
}
