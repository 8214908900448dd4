/*
 * Sets the status bar colour and keeps the status bar icons readable against it.
 */
package systembars

import android.app.Activity
import android.graphics.Color
import android.view.View

object BarColorHelper {
    fun setStatusBarColor(activity: Activity, color: Int) {
        @Suppress("DEPRECATION")
        activity.window.statusBarColor = color
    }

    /** Dark status-bar icons over a light bar colour, light ones over a dark one. */
    fun refreshBarColors(activity: Activity) {
        val decorView = activity.window.decorView
        // Color.luminance runs from 0 to 1, so white (1.0) counts as light and black (0.0) as
        // dark.
        @Suppress("DEPRECATION")
        val light = Color.luminance(activity.window.statusBarColor) > 0.5f
        @Suppress("DEPRECATION")
        decorView.systemUiVisibility = if (light) {
            // The or and the and-inv change only the light-status-bar bit and leave every other
            // visibility flag as it was.
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
