/*
 * Picks the dialog gravity from screen size: centered on large screens, at the bottom otherwise.
 */
package com.oplus.utils

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity

object GravityUtils {

    /**
     * 根据屏幕短边宽度获取弹窗的 gravity：大屏居中，否则置底
     */
    @JvmStatic
    fun getDialogGravity(context: Context, configuration: Configuration?): Int {
        // A supplied configuration wins over the context's current one. For example, a smallest
        // width of 600dp gives CENTER and 360dp gives BOTTOM.
        val isLargeScreen =
            if (configuration == null) ScreenUtils.isLargeScreen(context) else ScreenUtils.isLargeScreen(
                configuration
            )
        return if (isLargeScreen) Gravity.CENTER else Gravity.BOTTOM
    }
}
