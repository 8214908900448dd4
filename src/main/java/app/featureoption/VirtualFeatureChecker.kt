/*
 * Reports whether the device is a secondary virtual-communication device. The value is computed
 * once per process and cached through secondaryDeviceLazy, and both public properties return that
 * cached value.
 */
package app.featureoption

import android.content.Context
import android.os.Build
import android.telephony.OplusTelephonyManager
import com.oplus.utils.CommonUtils
import com.oplus.utils.FeatureSupportUtil
import com.oplus.wrapper.os.SystemProperties

object VirtualFeatureChecker {
    private val wifiOnlyLazy = lazy {
        isWifiOnly()
    }
    private val secondaryDeviceLazy = lazy {
        checkSecondaryDevice()
    }

    val isSecondaryDevice: Boolean
        get() = secondaryDeviceLazy.value

    val isSecondaryDeviceEnabled: Boolean
        get() = isSecondaryDevice

    private fun isWifiOnly(): Boolean = SystemProperties.get("ro.carrier") == "wifi-only"

    /**
     * A null application context yields false, and that false is then cached.
     */
    private fun checkSecondaryDevice(): Boolean = FeatureSupportUtil.getAppContext()?.let {
        isSecondaryDeviceByContext(it)
    } == true

    fun isSecondaryDeviceByContext(context: Context): Boolean {
        // Below Android 13 (TIRAMISU) the telephony query is not attempted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false
        }

        return try {
            val type = OplusTelephonyManager.getInstance(context).virtualcommDeviceType
            CommonUtils.info("VirtualFeature", "isSecondaryDevice result = $type")
            // Only a type value of 2 counts; any Throwable from the call is logged and gives
            // false.
            type == 2
        } catch (e: Throwable) {
            CommonUtils.error("VirtualFeature", "isSecondaryDevice exception$e")
            false
        }
    }
}
