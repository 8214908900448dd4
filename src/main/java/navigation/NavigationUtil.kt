package navigation

import android.provider.Settings
import appcontext.AppContextHolder

object NavigationUtil {
    private const val NAVIGATION_MODE_GESTURE = 2

    @JvmStatic
    fun isGestureNavigation(): Boolean =
        Settings.Secure.getInt(AppContextHolder.context.contentResolver, "navigation_mode", 0) == NAVIGATION_MODE_GESTURE
}
