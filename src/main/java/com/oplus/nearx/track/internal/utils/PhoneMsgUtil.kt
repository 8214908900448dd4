package com.oplus.nearx.track.internal.utils

import android.content.Context
import android.os.Build
import android.os.Process
import android.telephony.TelephonyManager
import com.oplus.nearx.track.internal.common.content.AppContextHolder

/** The device and app values of an event's head. */
class PhoneMsgUtil private constructor() {
    private val context get() = AppContextHolder.getContext()
    private val packageInfo get() = context.packageManager.getPackageInfo(context.packageName, 0)

    val clientId get() = AppContextHolder.apkBuildInfo.getClientId()
    val clientType = "Android"
    val ouid get() = AppContextHolder.stdId?.ouid ?: ""
    val duid get() = AppContextHolder.stdId?.duid ?: ""
    val brand: String = Build.BRAND
    val model: String = Build.MODEL
    val platform: String = Build.HARDWARE
    val osVersion get() = getOsVersion()
    val romVersion: String = Build.DISPLAY
    val androidVersion: String = Build.VERSION.RELEASE
    val regionMark get() = RegionUtil.getOperatorRegion()
    val multiUserId get() = (Process.myUid() / 100000).toString()
    val appUuid get() = AppContextHolder.apkBuildInfo.getLocalId()
    val appVersion: String get() = packageInfo.versionName ?: ""
    val appVersionCode get() = packageInfo.longVersionCode
    val regionCode get() = AppContextHolder.region
    val appName get() = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun getCarrier(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName ?: ""

    companion object {
        val instance by lazy { PhoneMsgUtil() }

        fun getNetType() = NetworkUtil.getInstance().getAccess(AppContextHolder.getContext())

        fun getOsVersion(): String? = Build.VERSION.INCREMENTAL
    }
}
