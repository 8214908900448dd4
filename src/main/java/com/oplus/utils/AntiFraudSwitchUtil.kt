package com.oplus.utils

import android.content.Context
import android.preference.PreferenceManager

/**
 * The app's anti-fraud protection switch.
 */
object AntiFraudSwitchUtil {
    private const val KEY = "anti_fraud_switch"

    @JvmStatic
    fun setEnabled(context: Context, enabled: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, enabled).apply()
    }
}
