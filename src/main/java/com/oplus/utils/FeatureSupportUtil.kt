package com.oplus.utils

import android.content.Context
import appcontext.AppContextHolder
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils

object FeatureSupportUtil {
    @JvmStatic
    fun getAppContext(): Context = AppContextHolder.context

    /** Whether the device gives the app its feature options (otherwise system properties answer). */
    @JvmStatic
    fun isFeatureOptionSupported(): Boolean =
        AppFeatureProviderUtils.isFeatureSupport(getAppContext().contentResolver, "com.oplus.blacklist.feature_option")

    /** Whether the device offers the national anti-fraud service. */
    @JvmStatic
    fun isAntiFraudSupported(context: Context): Boolean =
        AppFeatureProviderUtils.isFeatureSupport(context.contentResolver, "com.oplus.blacklist.anti_fraud_support")
}
