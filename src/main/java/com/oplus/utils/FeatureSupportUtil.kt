package com.oplus.utils

import android.content.Context
import android.content.pm.PackageManager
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

    /** A boolean meta-data value of an installed package's application; false when absent. */
    @JvmStatic
    fun getPackageBoolean(context: Context, packageName: String, key: String): Boolean =
        metaData(context, packageName)?.getBoolean(key, false) ?: false

    /** A string meta-data value of an installed package's application; null when absent. */
    @JvmStatic
    fun getPackageString(context: Context, packageName: String, key: String): String? =
        metaData(context, packageName)?.getString(key)

    private fun metaData(context: Context, packageName: String) = runCatching {
        context.packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }.getOrNull()
}
