package com.oplus.utils

import android.content.Context

/**
 * Brings what depends on the lists up to date after a change made on a screen.
 */
class BlacklistSync private constructor(private val context: Context) {
    fun refresh() {
        SpecialNameCache.clear()
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context): BlacklistSync = BlacklistSync(context.applicationContext)
    }
}
