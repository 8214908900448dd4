/*
 * Reads the secure setting navigation_mode. Any stored value counts, whatever it is; only an
 * absent key gives false.
 */
package systembars

import android.provider.Settings
import appcontext.AppContextHolder

object SystemUtil {
    /** Whether the user has chosen a navigation mode (buttons or gestures) in the system settings. */
    fun isCustomNavigation(): Boolean =
        Settings.Secure.getString(AppContextHolder.context.contentResolver, "navigation_mode") != null
}
