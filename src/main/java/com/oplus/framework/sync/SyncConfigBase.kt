/*
 * Holds the settings for the account and cloud sync libraries and turns them into their config
 * objects. Subclasses supply isSyncAllowed, which the account config consults for its online
 * state. Set the fields before calling the create methods, since both read the values at call
 * time.
 */
package com.oplus.framework.sync

import com.oplus.foundation.account.AppConfig
import com.oplus.foundation.cloudsync.SyncDependencies

abstract class SyncConfigBase {
    var testEnv = false

    var cloudAppKey: String? = null

    var cloudAppSecret: String? = null
    var cloudAppId: String? = null
    var cloudAppPkgId: String? = null
    var cloudHost: String? = null
    var cloudRegions: ArrayList<String>? = null
    var enableHttp = false
    /**
     * Account fields default to empty strings, while cloud fields stay null if never set.
     */
    var accountAppCode = ""
    var accountHost = ""
    var accountSecret: String = ""
    var pushAppKey = ""
    var pushAppSecret = ""
    /**
     * Unlike testEnv and enableHttp, this defaults to true.
     */
    var autoSync = true

    abstract fun isSyncAllowed(): Boolean

    /**
     * Ids and testEnv are captured when this is called. isOnline re-checks isSyncAllowed on
     * every call.
     */
    fun createAccountConfig(): AppConfig {
        return object : AppConfig(
            accountAppCode,
            accountHost,
            accountSecret, testEnv
        ) {
            override fun isOnline(): Boolean {
                return isSyncAllowed()
            }
        }
    }

    fun createSyncConfig(): SyncDependencies {
        // Each call builds a new SyncDependencies, so a later field change needs another call.
        return SyncDependencies().apply {
            appKey = cloudAppKey
            appSecretKey = cloudAppSecret
            appId = cloudAppId
            appPkgId = cloudAppPkgId
            host = cloudHost
            cloudSupportRegionList = cloudRegions
            isEnableHttp = enableHttp
            syncEnabled = autoSync
            isTestEnv = testEnv
        }
    }
}
