package navigation

import android.provider.Settings
import appcontext.AppContextHolder
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object NavigationUtil {
    private const val NAVIGATION_MODE_GESTURE = 2

    @JvmStatic
    fun isGestureNavigation(): Boolean =
        Settings.Secure.getInt(AppContextHolder.context.contentResolver, "navigation_mode", 0) == NAVIGATION_MODE_GESTURE

    /** The keyword whitelist (kw_list rows of type 1) is a feature of the device. */
    @JvmStatic
    fun isKwWtSupported(): Boolean = AppFeatureProviderUtils.isFeatureSupport(
        AppContextHolder.context.contentResolver, "com.oplus.blacklist.keyword_whitelist_support"
    )
}
