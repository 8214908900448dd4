/*
 * Answers feature and device checks for the settings screens. Each check is read fresh on every
 * call from system settings, feature options, system properties or the device, with no caching
 * here.
 */
package navigation

import android.provider.Settings
import app.featureoption.FeatureOption
import appcontext.AppContextHolder
import com.oplus.blacklistapp.framework.grpc.VirtualSupportUtils
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils
import com.oplus.feature.LazyLoadFeatureOption
import com.oplus.utils.DeviceUtils
import sysprop.SystemPropertyReader

object NavigationUtil {
    /**
     * The code treats navigation_mode value 2 as gesture navigation. A missing value reads as 0,
     * which means not gesture.
     */
    private const val NAVIGATION_MODE_GESTURE = 2

    @JvmStatic
    fun isGestureNavigation(): Boolean =
        Settings.Secure.getInt(AppContextHolder.context.contentResolver, "navigation_mode", 0) == NAVIGATION_MODE_GESTURE

    /**
     * These three checks read lazily loaded feature options.
     */
    @JvmStatic
    fun isSmsInterceptNotificationSupported(): Boolean = LazyLoadFeatureOption.getSupportSlotInterceptNotify()

    @JvmStatic
    fun isForeignNumberInterceptSupported(): Boolean = LazyLoadFeatureOption.getSupportForeignNumberBlock()

    @JvmStatic
    fun isCallForwardingInterceptSupported(): Boolean = LazyLoadFeatureOption.getSupportCallForwardingBlock()

    /** Regions where the app's settings are kept out of the system's settings search. */
    @JvmStatic
    fun isSearchRestrictedRegion(): Boolean = FeatureOption.isOverseas

    /**
     * True for any build type other than user; a missing property defaults to user, which gives
     * false.
     */
    @JvmStatic
    fun isRestrictedBuild(): Boolean = SystemPropertyReader.get("ro.build.type", "user") != "user"

    /**
     * Here, a restricted device means a tablet.
     */
    @JvmStatic
    fun isRestrictedDevice(): Boolean = DeviceUtils.isPad(AppContextHolder.context)

    /** A secondary (virtual-modem) device has no calls or messages of its own to block. */
    @JvmStatic
    fun isGlobalSearchSupported(): Boolean = !VirtualSupportUtils.isSecondaryDevice()

    /** The keyword whitelist (kw_list rows of type 1) is a feature of the device. */
    @JvmStatic
    fun isKwWtSupported(): Boolean = AppFeatureProviderUtils.isFeatureSupport(
        AppContextHolder.context.contentResolver, "com.oplus.blacklist.keyword_whitelist_support"
    )
}
