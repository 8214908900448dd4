package com.oplus.utils

import android.content.Intent

/** Intent extras read without letting a bad parcel crash the screen. */
object IntentExtrasUtil {
    @JvmStatic
    fun getIntExtra(intent: Intent?, key: String, def: Int): Int =
        runCatching { intent?.getIntExtra(key, def) }.getOrNull() ?: def

    @JvmStatic
    fun getBooleanExtra(intent: Intent?, key: String, def: Boolean): Boolean =
        runCatching { intent?.getBooleanExtra(key, def) }.getOrNull() ?: def
}
