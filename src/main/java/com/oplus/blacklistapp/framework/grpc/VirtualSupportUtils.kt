/*
 * Answers virtual-modem questions: whether the device supports a virtual modem and whether it is
 * the primary or secondary device. Each capability check asks OplusTelephonyManager on API 33 or
 * later, gives false on older releases or any exception, and is cached in a lazy property for the
 * process lifetime. The secondary answer also depends on physical-SIM presence, read from a system
 * setting that init observes and caches.
 */
package com.oplus.blacklistapp.framework.grpc

import android.content.Context
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.OplusTelephonyManager
import android.telephony.ServiceState
import android.text.TextUtils
import android.util.Log
import appcontext.AppContextHolder
import com.oplus.wrapper.os.SystemProperties
import kotlin.LazyThreadSafetyMode

object VirtualSupportUtils {
    private const val ANDROID_VERSION_T = 33
    private const val TAG = "VirtualSupportUtils"

    private const val CARRIER = "ro.carrier"
    private const val WIFI_ONLY = "wifi-only"
    /**
     * Read once from the carrier property; PUBLICATION mode lets concurrent first readers both
     * compute it, but only one result is kept.
     */
    private val isWifiOnlyTablet: Boolean by lazy(LazyThreadSafetyMode.PUBLICATION) {
        TextUtils.equals(WIFI_ONLY, SystemProperties.get(CARRIER))
            .apply { Log.d(TAG, "isWifiOnlyTablet: $this") }
    }

    private const val KEY_PHYSICAL_SIM_PRESENT = "key_physical_sim_present"
    /**
     * Assigned only by init after a successful registration, so repeated init calls register at
     * most one observer.
     */
    private var simPresentObserver: ContentObserver? = null
    /**
     * Null until init seeds it; while null, every hasPhysicalSim call re-reads the setting.
     */
    private var hasPhysicalSim: Boolean? = null

    /**
     * 该值在指定的时机初始化，此后该值确保不会改变
     */
    private val VIRTUAL_MODEM_SUPPORT: Boolean by lazy {
        // Reads AppContextHolder.context on first access, so that context must already be set by
        // then.
        isSupportVirtualModem(AppContextHolder.context)
    }

    private val PRIMARY_VIRTUAL_DEVICE: Boolean by lazy {
        isPrimaryDevice(AppContextHolder.context)
    }

    private val SECONDARY_VIRTUAL_DEVICE: Boolean by lazy {
        isSecondaryDevice(AppContextHolder.context)
    }

    /**
     * Any comma-separated element exactly equal to "true" gives true; "false,true" gives true,
     * while null, empty or "TRUE" gives false.
     */
    private fun queryHasPhysicalSim(): Boolean {
        val resolver = AppContextHolder.context.contentResolver ?: return false
        val value = Settings.System.getString(resolver, KEY_PHYSICAL_SIM_PRESENT)
        Log.i(TAG, "hasPhysicalSim: get sim present $value")
        if (value != null) {
            value.split(",").forEach {
                if ("true" == it) {
                    return true
                }
            }
        }
        return false
    }

    private fun hasPhysicalSim(): Boolean {
        hasPhysicalSim?.let {
            return it
        }
        return queryHasPhysicalSim()
    }

    @JvmStatic
    fun init() {
        val ctx: Context = AppContextHolder.context
        // For these devices isSecondaryDevice never consults the SIM flag, so no observer is
        // needed and the cache stays null.
        if (!isSupportSecondaryDevice()) {
            return
        }
        if (isWifiOnlyTablet) {
            return
        }
        runCatching {
            val resolver = ctx.contentResolver
            if (resolver != null) {
                if (simPresentObserver == null) {
                    // The main-looper handler makes onChange run on the main thread, refreshing
                    // the cached flag on every setting change.
                    val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
                        override fun onChange(selfChange: Boolean) {
                            val simPresent = queryHasPhysicalSim()
                            hasPhysicalSim = simPresent
                            Log.i(TAG, "onChange: simPresent=$simPresent")
                        }
                    }
                    resolver.registerContentObserver(
                        Settings.System.getUriFor(KEY_PHYSICAL_SIM_PRESENT),
                        false,
                        observer
                    )
                    // Set after registration, so if registering throws, the field stays null and a
                    // later init retries.
                    simPresentObserver = observer
                    // Seeds the cache so reads before the first change notification skip the
                    // settings query.
                    val simPresent = hasPhysicalSim()
                    hasPhysicalSim = simPresent
                    Log.d(TAG, "init: hasPhysicalSim=$simPresent")
                }
            }
        }.onFailure { e ->
            Log.e(TAG, "isShow: get sim present error $e")
        }
    }

    @JvmStatic
    fun isPrimaryDevice() = PRIMARY_VIRTUAL_DEVICE

    @JvmStatic
    fun isSecondaryDevice() = isSupportSecondaryDevice() && (isWifiOnlyTablet || !hasPhysicalSim())

    @JvmStatic
    fun isSupportSecondaryDevice() = SECONDARY_VIRTUAL_DEVICE

    /**
     * 最终是否启用虚拟modem
     */
    @JvmStatic
    fun isSupportVirtualModem() = VIRTUAL_MODEM_SUPPORT

    /**
     * 是否是虚拟modem设备
     */
    @JvmStatic
    fun isVirtualModemDevice(): Boolean {
        Log.i(TAG, "isVirtualModemDevice: ")
        return false
    }

    /**
     * 虚拟modem是否处于服务状态
     */
    @JvmStatic
    fun isVirtualStateInService(context: Context): Boolean {
        // Below API 33 the telephony query is skipped; failures inside runCatching are logged and
        // also give false.
        if (Build.VERSION.SDK_INT < ANDROID_VERSION_T) {
            return false
        }
        return runCatching {
            val serviceState = OplusTelephonyManager.getInstance(context)
                .virtualCommState.state
            Log.i(TAG, "isVirtualStateInService serviceState = $serviceState")
            serviceState == ServiceState.STATE_IN_SERVICE
        }.onFailure {
            Log.e(TAG, "isVirtualStateInService exception$it")
        }.getOrDefault(false)
    }

    /**
     * 是否是虚拟modem主设备
     */
    @JvmStatic
    fun isPrimaryDevice(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < ANDROID_VERSION_T) {
            return false
        }
        return runCatching {
            val virtualcommDeviceType = OplusTelephonyManager.getInstance(context)
                .virtualcommDeviceType
            Log.i(TAG, "isPrimaryDevice: virtualcommDeviceType = $virtualcommDeviceType")
            // Only type 1 counts as primary; type 2 is what isSecondaryDevice checks.
            virtualcommDeviceType == 1
        }.onFailure {
            Log.e(TAG, "isPrimaryDevice exception$it")
        }.getOrDefault(false)
    }


    /**
     * 是否支持虚拟modem
     */
    @JvmStatic
    fun isSupportVirtualModem(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < ANDROID_VERSION_T) {
            return false
        }
        return runCatching {
            val virtualCommSupport = OplusTelephonyManager.getInstance(context)
                .isVirtualCommSupport
            Log.i(TAG, "isSupportVirtualModem: result = $virtualCommSupport")
            virtualCommSupport
        }.onFailure {
            Log.e(TAG, "isSupportVirtualModem exception$it")
        }.getOrDefault(false)
    }

    /**
     * 是否是虚拟modem副设备
     */
    @JvmStatic
    fun isSecondaryDevice(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < ANDROID_VERSION_T) {
            return false
        }
        return runCatching {
            val virtualcommDeviceType = OplusTelephonyManager.getInstance(context)
                .virtualcommDeviceType
            Log.i(TAG, "isSecondaryDevice: virtualcommDeviceType = $virtualcommDeviceType")
            virtualcommDeviceType == 2
        }.onFailure {
            Log.e(TAG, "isSecondaryDevice exception$it")
        }.getOrDefault(false)
    }


}
