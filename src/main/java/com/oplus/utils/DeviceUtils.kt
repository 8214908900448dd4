package com.oplus.utils

import android.content.Context
import android.content.res.Configuration

object DeviceUtils {
    /** A large screen counts as a pad. */
    @JvmStatic
    fun isPad(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
}
