/*
 * Holds the app credentials, host, region list and transfer limits that SyncManager.initSdk copies
 * into the SDK's CloudConfig, but only on the first initialization in the process, so later edits
 * do not reach an already initialized SDK.
 */
package com.oplus.foundation.cloudsync

import com.heytap.cloudkit.libcommon.config.CloudRepeatFileConfig

class SyncDependencies {
    var appId: String? = null

    var appPkgId: String? = null

    var appKey: String? = null

    var appSecretKey: String? = null

    var host: String? = null

    var isEnableHttp = false

    var parallelFileCount: Int = 2

    var parallelSliceCount: Int = 4

    var maxWaitFileCount: Int = 100

    var repeatFileInOneDayConfig: CloudRepeatFileConfig = defaultRepeatFileConfig

    var fileExpiredDay: Int = 3

    /**
     * 2048L * 1024L * 1024L = 2,147,483,648; the Long literals keep the product from overflowing
     * Int.
     */
    var minAvailableLocalSpace: Long = 2048L * 1024L * 1024L

    /**
     * Makes initSdk choose CloudEnv.TEST1 instead of CloudEnv.RELEASE.
     */
    var isTestEnv: Boolean = false

    var syncEnabled: Boolean = true
    companion object {

        /**
         * The same config object is the default for every SyncDependencies instance.
         */
        private val defaultRepeatFileConfig = CloudRepeatFileConfig(10, 30)
    }

    var cloudSupportRegionList : ArrayList<String>? = null
}
