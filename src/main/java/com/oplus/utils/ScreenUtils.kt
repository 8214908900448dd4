/*
 * Treats a smallest screen width of at least 480dp as a large screen, judged from a context or a
 * given configuration.
 */
package com.oplus.utils

import android.content.Context
import android.content.res.Configuration

object ScreenUtils {
    /**
     * 判断是否为大屏设备(通过屏幕短边宽度判断)
     */
    @JvmStatic
    fun isLargeScreen(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp >= 480
    }

    /**
     * 判断是否为大屏设备(通过屏幕短边宽度判断)
     */
    @JvmStatic
    fun isLargeScreen(configuration: Configuration?): Boolean {
        // A null configuration counts as not large.
        return configuration?.smallestScreenWidthDp?.let { it >= 480 } ?: false
    }
}
