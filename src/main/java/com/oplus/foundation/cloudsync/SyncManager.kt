/*
 * Fronts sync for one module: it initializes the cloud SDK once per process, reads and sets the
 * sync switch, asks the server whether records exist, and starts or stops sync through a
 * SyncHandler created on demand on its own HandlerThread. The SyncManager instance is also the
 * handler's lock, so handler creation, release, start and stop all serialize on one monitor. A
 * handler lives until it reports release, or until a start or stop fails to acquire the service;
 * either way its looper is quit, and the next call builds a new handler.
 */
package com.oplus.foundation.cloudsync

import android.app.Application
import android.os.HandlerThread
import app.backup.SyncManagerData
import com.heytap.cloudkit.libcommon.config.CloudConfig
import com.heytap.cloudkit.libcommon.config.CloudEnv
import com.heytap.cloudkit.libcommon.config.CloudLogLevel
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetSyncSwitchResult
import com.heytap.cloudkit.libsync.cloudswitch.bean.SwitchState
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import syncaccount.AccountInfoFetcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

internal class SyncManager(
    private val appContext: Application,
    private val syncConfig: SyncDependencies,
    private val module: String,
    private val syncManagerData: SyncManagerData,
) {

    /**
     * Null before first use and after releaseHandler.
     */
    private var syncHandler: SyncHandler? = null

    private var syncStarted = false

    /**
     * sdkInitialized is read outside the lock and may be stale-false; initSdk then returns at
     * once, and the wait ends because the first init already counted the latch down.
     */
    private fun ensureSdkInitialized() {
        if (!sdkInitialized) {
            initSdk(appContext, syncConfig, syncManagerData.syncAccount.getAccountInfoFetcher())
            initLatch.await()
        }
    }

    @Synchronized
    private fun getHandler(): SyncHandler {
        var usedHandler = syncHandler
        if (usedHandler == null) {
            // Each new handler gets a fresh thread named cloud_sync, which releaseHandler ends by
            // quitting its looper.
            val handlerThread = HandlerThread("cloud_sync").apply {
                start()
            }
            usedHandler =
                SyncHandler(
                    handlerThread.looper,
                    this,
                    syncManagerData.syncAgent,
                    syncManagerData.syncAccount,
                    module,
                    syncManagerData.zones,
                    object : SyncHandler.HandlerReleaseListener {
                        override fun onRelease(handler: SyncHandler) {
                            releaseHandler(handler)
                        }
                    })
            syncHandler = usedHandler
        }

        SyncLogger.logDebug(TAG, "getHandler handler = $usedHandler")

        // usedHandler is either the existing handler or the one just assigned.
        return usedHandler!!
    }

    /**
     * Runs from the handler's release listener, inside the handler's lock (this same monitor), or
     * after a failed start or stop; quitting the looper also drops any message still queued.
     */
    @Synchronized
    private fun releaseHandler(handler: SyncHandler) {
        SyncLogger.logDebug(TAG, "handler release to null handler:$handler")
        syncHandler = null

        handler.removeCallbacksAndMessages(null)
        handler.looper.quit()
    }

    fun hasDirtyData(): Boolean {
        val hasData = syncManagerData.syncAgent.hasDirty()
        SyncLogger.logDebug(TAG, "hasDirty module = $module;hasDirty = $hasData" )
        return hasData
    }

    /**
     * Returns 1 if the server reports at least one record for the module, zone and recordType, 0
     * if it reports none, and -1 on error, a null result, an unavailable service, an exception or
     * a timeout. The query runs on Dispatchers.IO while the caller waits up to timeout ms. The
     * module parameter shadows the class field, so any module can be queried.
     */
    fun hasServerData(module: String, zone: String, recordType: Int, timeout: Long): Int {
        // If the wait times out, whatever value is here at that moment is returned, usually still
        // -1.
        var hasData = -1
        val latch = CountDownLatch(1)
        GlobalScope.launch(Dispatchers.IO) {
            var isServiceAvailable = false
            kotlin.runCatching {
                ensureSdkInitialized()
                // Takes its own service reference so the query works without a running sync; it is
                // released below whether or not the query succeeded.
                isServiceAvailable = CloudSyncManagerHelper.acquireService()
                if (isServiceAvailable) {
                    val backupListResult =
                        CloudSyncManager.getInstance()
                            .getMetaDataServerCount(module, zone, recordType)
                    if (null != backupListResult) {
                        if (backupListResult.error.isSuccess) {
                            // Example: a count of 3 gives 1, and a count of 0 gives 0.
                            hasData = if (backupListResult.metadataServerCount > 0) 1 else 0
                        } else {
                            SyncLogger.logDebug(
                                TAG,
                                "hasServerData errorMsg: ${backupListResult.error.errorMsg}"
                            )
                        }
                    }
                } else {
                    SyncLogger.logDebug(TAG, "hasServerData isServiceAvailable false")
                }
            }.onFailure { it ->
                SyncLogger.logDebug(TAG, "hasServerData onFailure message:${it.message}")
            }
            if (isServiceAvailable) {
                CloudSyncManagerHelper.releaseService()
                SyncLogger.logDebug(TAG, "hasServerData stopCloudSyncService")
            }
            SyncLogger.logDebug(TAG, "hasServerData thread hasData: $hasData")
            // Counted down even after an exception, so the caller's wait ends early instead of
            // running until the timeout.
            latch.countDown()
        }
        latch.await(timeout, TimeUnit.MILLISECONDS)

        SyncLogger.logDebug(TAG, "hasServerData hasData: $hasData")

        return hasData
    }

    fun closeSync(): Boolean {
        ensureSdkInitialized()
        val switchResult = CloudSyncManager.getInstance().setSyncSwitch(
            SwitchState.CLOSE)
        // True only if the SDK returned a result that reports success.
        return switchResult != null && switchResult.isSuccess
    }

    fun isSyncSwitchOn(): Boolean {
        ensureSdkInitialized()
        val result = CloudSyncManager.getInstance().syncSwitchCompat
        return result.isSwitchOpen()
    }

    fun openSyncSwitch(allNetworks: Boolean): Boolean {
        ensureSdkInitialized()
        // allNetworks true allows sync on any network; false limits it to Wi-Fi. The result of
        // setSyncSwitch is not read, and true is returned.
        val switchState = if (allNetworks) SwitchState.OPEN_ALL else SwitchState.OPEN_ONLY_WIFI
        CloudSyncManager.getInstance().setSyncSwitch(
            switchState
        )
        return true
    }

    @Synchronized
    fun startSync(accountId: String, requestSource: RequestSource) {
        ensureSdkInitialized()
        val handler = getHandler()
        // If the handler could not acquire the service it is released at once, so the next call
        // builds a fresh handler and tries acquiring again.
        if (handler.startSync(accountId, requestSource)) {
            syncStarted = true
        } else {
            releaseHandler(handler)
        }
    }

    @Synchronized
    fun stopSync(clearUserData: Boolean, keepData: Boolean, userEnableSync: Boolean) {
        ensureSdkInitialized()
        val handler = getHandler()
        // Same as startSync: a failed acquire releases the handler.
        if (handler.stopSync(clearUserData, keepData, userEnableSync)) {
            syncStarted = false
        } else {
            releaseHandler(handler)
        }
    }

    companion object {

        private const val TAG = "SyncManager"

        /**
         * Shared by every SyncManager in the process, so the SDK is set up once with the first
         * caller's SyncDependencies and account fetcher.
         */
        private var sdkInitialized = false

        /**
         * Counted down once by the first successful initSdk; later waits return immediately.
         */
        private val initLatch = CountDownLatch(1)

        /**
         * Read only during initSdk, so setDebugEnabled changes the SDK console level only if
         * called before the first initialization.
         */
        private var debugEnabled: Boolean = false

        @Synchronized
        fun initSdk(context: Application, config: SyncDependencies, accountAgent: AccountInfoFetcher) {
            if (!sdkInitialized){
                val cloudEnv = if (config.isTestEnv) CloudEnv.TEST1 else CloudEnv.RELEASE
                val logLevel = if (isDebugEnabled()) CloudLogLevel.LEVEL_DEBUG else CloudLogLevel.LEVEL_NONE
                SyncLogger.logDebug(TAG, "initSDK cloudEnv = $cloudEnv" )
                SyncLogger.logDebug(TAG, "initSDK logLevel = $logLevel" )
                SyncLogger.logDebug(TAG, "initSDK host = ${config.host}" )

                val cloudConfig = CloudConfig.Builder(context)
                    .setAppId(config.appId)
                    .setAppPkgId(config.appPkgId)
                    .setAppKey(config.appKey)
                    .setAppSecretKey(config.appSecretKey)
                    .setHost(config.host)
                    .setCloudSupportRegionList(config.cloudSupportRegionList)
                    .setConsoleLogLevel(logLevel)
                    .setEnv(cloudEnv)
                    .setParallelFileCount(config.parallelFileCount)
                    .setParallelSliceCount(config.parallelSliceCount)
                    .setMaxWaitFileCount(config.maxWaitFileCount)
                    .setRepeatFileInOneDayConfig(config.repeatFileInOneDayConfig)
                    .setFileExpiredDay(config.fileExpiredDay)
                    .setMinAvailableLocalSpace(config.minAvailableLocalSpace)
                    .setEnableHttp(config.isEnableHttp)
                    .build()

                CloudSyncManager.getInstance().init(cloudConfig, accountAgent)

                // Set only after init returns; if init throws, neither the flag nor the latch
                // changes, and the next call tries again.
                sdkInitialized = true
                initLatch.countDown()
            }
        }

        fun isDebugEnabled(): Boolean {
            return debugEnabled
        }

        fun setDebugEnabled(enabled: Boolean) {
            debugEnabled = enabled
        }

        fun GetSyncSwitchResult.isSwitchOpen(): Boolean {
            // A failed query counts as closed whatever state it carries; otherwise either OPEN_ALL
            // or OPEN_ONLY_WIFI counts as open.
            return this.cloudKitError.isSuccess  && (this.switchState == SwitchState.OPEN_ALL.state || this.switchState == SwitchState.OPEN_ONLY_WIFI.state)
        }
    }
}
