package com.oplus.blacklistapp.callintercept.settings

/**
 * Rules shared by the intercept settings.
 */
object InterceptSettingsHelper {
    /** [value] held within [min]..[max]. */
    @JvmStatic
    fun clampToRange(value: Int, min: Int, max: Int): Int = maxOf(min, minOf(value, max))
}
