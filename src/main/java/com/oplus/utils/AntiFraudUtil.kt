package com.oplus.utils

import android.content.Context
import customize.CustomizeSettingsUtil

/**
 * The national anti-fraud service switch (system table, 1 on).
 */
object AntiFraudUtil {
    private const val KEY = "national_anti_fraud_service_enabled"

    @JvmStatic
    fun isNationAntiFraudOn(context: Context): Boolean = CustomizeSettingsUtil.getInt(context, 0, KEY, 0) == 1

    @JvmStatic
    fun setNationAntiFraudStatus(context: Context, status: Int) {
        CustomizeSettingsUtil.putInt(context, 0, KEY, status)
    }
}
