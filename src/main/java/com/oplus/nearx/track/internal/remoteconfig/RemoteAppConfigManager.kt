/*
 * Holds the remote configuration for one app id. init builds four controls whose subscription
 * callbacks write each fetched result into a shared ConfigStore, and the getters read back from
 * that store. Update, version and release calls go first to RemoteGlobalConfigManager and then to
 * each control that exists. A randomized hash upload interval is kept in a field and drawn again
 * from the app config's range each time a new app config arrives. Before init runs the controls
 * are null, so those calls reach only the global manager and the getters see whatever the store
 * holds at first.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventBlackEntity
import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.EventRuleEntity
import com.oplus.nearx.track.internal.remoteconfig.control.AppConfigControl
import com.oplus.nearx.track.internal.remoteconfig.control.BlackListControl
import com.oplus.nearx.track.internal.remoteconfig.control.EventRuleControl
import com.oplus.nearx.track.internal.remoteconfig.control.GlobalDomainControl
import com.oplus.nearx.track.internal.utils.LoggerHolder
import kotlin.random.Random
import store.ConfigStore

internal class RemoteAppConfigManager(val appId: Long) : RemoteConfigState {

    /**
     * All four controls stay null until init, and every later call uses safe calls, so controls
     * that were never created are skipped.
     */
    private var globalDomainControl: GlobalDomainControl? = null
    private var appConfigControl: AppConfigControl? = null
    private var eventRuleControl: EventRuleControl? = null
    private var blackListControl: BlackListControl? = null
    /**
     * This single store is owned by this manager, and every getter reads app config, hosts, rules
     * and the blacklist from it.
     */
    private val configStore: ConfigStore = ConfigStore()
    /**
     * Drawn once at construction from the store's initial app config. This initializer must come
     * after configStore, which it reads, or the store would still be null here.
     */
    private var hashUploadTime = generateHashUploadTime()

    /**
     * Creates the config controls and stores each of their results in the config store.
     */
    override fun init(isTestDevice: Boolean) {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] init appConfig starting... isTestDevice=[$isTestDevice]")

        // Each callback updates the store only for its own kind of result, so the four sources
        // change the config independently of one another.
        globalDomainControl = GlobalDomainControl(appId, isTestDevice).also {
            it.subscribeControl { result ->
                LoggerHolder.getLogger().debug(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... globalDomain result: $result"
                )
                configStore.updateAreaHosts(result)
            }
        }

        appConfigControl = AppConfigControl(appId, isTestDevice).also {
            it.subscribeControl { result ->
                LoggerHolder.getLogger().debug(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... appConfig result: $result"
                )
                configStore.updateAppConfig(result)
                // Drawn again right after the store update so that the new hash range is used.
                // Swapping these two lines would draw from the previous config.
                hashUploadTime = generateHashUploadTime()
                LoggerHolder.getLogger().debug(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success update hashUploadTime:$hashUploadTime"
                )
                // The test device list is checked only when this manager was built for a non-test
                // device.
                if (isTestDevice.not()) {
                    LoggerHolder.getLogger().debug(
                        TAG,
                        "appId=[$appId] isTestDevice=[$isTestDevice] environment is release, check current device is in the testDeviceList..."
                    )
                    TestDeviceChecker.checkTestDevice(appId, result.testDeviceList)
                }
            }
        }

        eventRuleControl = EventRuleControl(appId, isTestDevice).also {
            it.subscribeControl { result ->
                configStore.updateEventRules(result)
                LoggerHolder.getLogger().debug(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... eventRule result: $result"
                )
            }
        }

        blackListControl = BlackListControl(appId, isTestDevice).also {
            it.subscribeControl { result ->
                configStore.updateBlackEventRules(result)
                LoggerHolder.getLogger().debug(
                    TAG,
                    "appId=[$appId] isTestDevice=[$isTestDevice] query appConfig success... blackEventRule result: $result"
                )
            }
        }
    }

    override fun getHashUploadIntervalCount(): Int {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] getHashUploadIntervalCount: ${configStore.getAppConfig().hashUploadIntervalCount}")
        // Like the other app config getters, this reads the store on each call, so it reflects the
        // latest fetched config.
        return configStore.getAppConfig().hashUploadIntervalCount
    }

    override fun getBizUploadHost(): String = configStore.getBizHost()

    override fun getUploadIntervalTime(): Long {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] getUploadIntervalTime: ${configStore.getAppConfig().uploadIntervalTime}")
        return configStore.getAppConfig().uploadIntervalTime
    }

    override fun getBalanceHeadSwitch(): Long {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] getBalanceHeaderSwitch: ${configStore.getAppConfig().balanceHeadSwitch}")
        return configStore.getAppConfig().balanceHeadSwitch
    }

    override fun getEventRules(): Map<String, EventRuleEntity> = configStore.getEventRules()

    override fun getProductVersions(): List<Pair<String, Int>> {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] ===getProductVersion===")
        val result = mutableListOf<Pair<String, Int>>()
        // Entries come in a fixed order: the global version first, then the four controls. Any
        // source that returns null, including a control not yet created, is left out.
        RemoteGlobalConfigManager.getProductVersion()?.apply(result::add)
        globalDomainControl?.getServiceInfo()?.apply(result::add)
        appConfigControl?.getServiceInfo()?.apply(result::add)
        eventRuleControl?.getServiceInfo()?.apply(result::add)
        blackListControl?.getServiceInfo()?.apply(result::add)
        return result
    }

    override fun getDisableNetConnectedFlush(): Boolean {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] getDisableNetConnectedFlush: ${configStore.getAppConfig().disableNetConnectedFlush}")
        return configStore.getAppConfig().disableNetConnectedFlush
    }

    override fun getBalanceSwitch(): Boolean {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] getBalanceSwitch: ${configStore.getAppConfig().balanceSwitch}")
        return configStore.getAppConfig().balanceSwitch
    }

    override fun getHashUploadIntervalTime(): Long {
        // Returns the cached draw instead of reading the store, so the value stays the same
        // between app config updates.
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] getHashUploadIntervalTime: $hashUploadTime")
        return hashUploadTime
    }

    override fun getEnableFlush(): Boolean {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] getEnableFlush: ${configStore.getAppConfig().enableFlush}")
        return configStore.getAppConfig().enableFlush
    }

    override fun getAppConfigProductVersion(): Pair<String, Int>? = appConfigControl?.getServiceInfo()

    override fun notifyUpdate(productId: String, dynamicProductVersion: Int) {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] ===notifyUpdate===")
        // The global manager is told first, then each control, in the same order that checkUpdate
        // and release use.
        RemoteGlobalConfigManager.notifyUpdate(productId, dynamicProductVersion)
        globalDomainControl?.updateProduct(productId, dynamicProductVersion)
        appConfigControl?.updateProduct(productId, dynamicProductVersion)
        eventRuleControl?.updateProduct(productId, dynamicProductVersion)
        blackListControl?.updateProduct(productId, dynamicProductVersion)
    }

    override fun getEventBlacklist(): Map<String, EventBlackEntity> = configStore.getBlackEventRules()

    override fun getTechUploadHost(): String = configStore.getTechHost()

    override fun getUploadIntervalCount(): Int {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] getUploadIntervalCount: ${configStore.getAppConfig().uploadIntervalCount}")
        return configStore.getAppConfig().uploadIntervalCount
    }

    override fun checkUpdate() {
        // The global manager and then each control are asked to check for updates.
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] ===checkUpdate===")
        RemoteGlobalConfigManager.checkUpdate()
        globalDomainControl?.checkUpdate()
        appConfigControl?.checkUpdate()
        eventRuleControl?.checkUpdate()
        blackListControl?.checkUpdate()
    }

    override fun release() {
        LoggerHolder.getLogger().debug(TAG, "appId=[$appId] ===release===")
        RemoteGlobalConfigManager.release()
        globalDomainControl?.release()
        appConfigControl?.release()
        eventRuleControl?.release()
        blackListControl?.release()
    }

    /**
     * Picks a random value between hashTimeFrom and hashTimeUntil. When from <= until, both ends
     * are included: from 10 and until 20 give 10 to 20, and from 5 and until 5 give 5. When from >
     * until, the bounds are swapped but the upper one is excluded: from 20 and until 10 give 10 to
     * 19.
     */
    private fun generateHashUploadTime(): Long {
        val from = configStore.getAppConfig().hashTimeFrom
        val until = configStore.getAppConfig().hashTimeUntil
        return if (from <= until) {
            Random.nextLong(from, until + 1)
        } else {
            Random.nextLong(until, from)
        }
    }

    companion object {
        private const val TAG = "RemoteConfigManager"
    }
}
