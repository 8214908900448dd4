/*
 * Keeps the shared config from a single GlobalConfigControl subscription and answers backup hosts
 * for the current area. The subscription's callback replaces the whole list, and readers see the
 * new list through the volatile field. setTestDevice releases and re-creates the control with the
 * new flag, reusing the app id saved by the first init.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity.GlobalConfigEntity
import com.oplus.nearx.track.internal.remoteconfig.control.GlobalConfigControl
import com.oplus.nearx.track.internal.utils.getTrackAreaCode
import com.oplus.nearx.track.internal.utils.logger

/** The config all apps share: backup upload hosts per area, and whether this is a test device. */
object RemoteGlobalConfigManager {
    /**
     * Zero until init runs; setTestDevice re-subscribes only once it is set.
     */
    private var appId = 0L
    private var control: GlobalConfigControl? = null
    @Volatile
    private var configs: List<GlobalConfigEntity> = emptyList()

    @Volatile
    var isTestDevice = false
        private set

    fun getInstance() = this

    /** Subscribes once, with the first app's id. */
    @Synchronized
    fun init(appId: Long) {
        // Later calls, even with another app's id, keep the first subscription.
        if (control != null) return
        this.appId = appId
        control = GlobalConfigControl(appId, isTestDevice).also {
            it.subscribeControl { result ->
                logger.debug("GlobalConfig", "isTestDevice=[$isTestDevice] global config: $result")
                configs = result
            }
        }
    }

    /**
     * Null until a config for this area arrives, so both backup hosts are then empty strings.
     */
    private fun area() = getTrackAreaCode().value.let { code -> configs.firstOrNull { it.areaCode == code } }

    fun getBizBackupDomain(): String = area()?.bizBackupDomain ?: ""

    fun getTechBackupDomain(): String = area()?.techBackupDomain ?: ""

    /** Balance counts are business data: their backup host is the business one. */
    val backupUploadHost: String
        get() = getBizBackupDomain()

    /**
     * Null before init and after release.
     */
    fun getProductVersion(): Pair<String, Int>? = control?.getServiceInfo()

    fun notifyUpdate(productId: String, version: Int) {
        control?.updateProduct(productId, version)
    }

    fun checkUpdate() {
        control?.checkUpdate()
    }

    @Synchronized
    fun release() {
        control?.release()
        control = null
    }

    /** A test device reads the test config from now on. */
    fun setTestDevice(testDevice: Boolean) {
        isTestDevice = testDevice
        release()
        if (appId != 0L) init(appId)
    }
}
