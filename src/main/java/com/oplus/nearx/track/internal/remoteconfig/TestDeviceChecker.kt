/*
 * Decides whether the running device appears in a JSON list of test devices and, if it does,
 * reloads the app's remote config in test mode. Each parsed DeviceInfo entry is compared against
 * the device's imei, duid, ouid and customClientId. By default these values come from
 * AppContextHolder and TrackApi and are read at call time. On the first matching entry, the app's
 * RemoteConfigManager is released, the global test-device flag is set, and the manager is
 * initialised again with true. The result tells whether any entry matched.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.oplus.nearx.track.StdId
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.utils.LogHelper

/**
 * 检查测试设备工具类
 */
internal object TestDeviceChecker {
    private var TAG = "CheckTestDeviceUtils"

    /**
     * 检查是否为测试设备
     */
    fun checkTestDevice(
        appId: Long,
        jsonData: String,
        ids: StdId? = AppContextHolder.getInstance().stdId,
        customClientId: String? = TrackApi.getInstance(appId).customClientId,
        imei: String? = TrackApi.getInstance(appId).imei,

        ): Boolean {
        LogHelper.getLogger().log(TAG, "appId[$appId] jsonData = $jsonData")
        // A blank payload returns false without parsing anything and without touching the config.
        if (jsonData.isBlank()) return false
        LogHelper.getLogger().log(TAG, "appId[$appId] customClientId=[$customClientId]")
        // A missing StdId or id becomes an empty string. Because an entry field must be non-empty
        // to match, an empty device id never matches.
        val duid = ids?.duid ?: ""
        val ouid = ids?.ouid ?: ""


        val deviceInfoList = DeviceInfo.parseDeviceInfoList(jsonData)
        LogHelper.getLogger().log(TAG, "deviceInfoList:$deviceInfoList")
        var isTestDevice = false
        for (info in deviceInfoList) {
            // Fields are checked in order: imei, duid, ouid, customClientId. For example, an entry
            // with an empty imei and a duid equal to the device's matches through duid.
            when {
                info.imei.isNotEmpty() && info.imei == imei -> {
                    LogHelper.getLogger().log(TAG, "appId[$appId] imei match = true")
                    isTestDevice = true
                }

                info.duid.isNotEmpty() && info.duid == duid -> {
                    LogHelper.getLogger().log(TAG, "appId[$appId] duid match = true")
                    isTestDevice = true
                }

                info.ouid.isNotEmpty() && info.ouid == ouid -> {
                    LogHelper.getLogger().log(TAG, "appId[$appId] ouid match = true")
                    isTestDevice = true
                }

                info.customClientId.isNotEmpty() && info.customClientId == customClientId -> {
                    LogHelper.getLogger().log(TAG, "appId[$appId] customClientId match = true")
                    isTestDevice = true
                }

                else -> continue
            }
            // Stops at the first matching entry, so the reload below happens at most once per
            // call.
            if (isTestDevice) break
        }
        LogHelper.getLogger().log(TAG, "appId[$appId] isTestDevice $isTestDevice")
        if (isTestDevice) {
            // Reload this app's remote config once the device is known to be a test device
            TrackApi.getInstance(appId).getRemoteConfigManager().also {
                // Release comes first, and the global test flag is set before init(true), so the
                // new setup starts in test mode.
                it.release()
                RemoteGlobalConfigManager.setTestDevice(true)
                it.init(true)
            }
        }
        return isTestDevice
    }
}
