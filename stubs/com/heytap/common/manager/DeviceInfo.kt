// Stand-in for the vendor network SDK's device info: model, versions and carrier from the framework.
package com.heytap.common.manager

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import app.cache.LogAdapter
import api.DeviceInfoProvider

class DeviceInfo(
    private val context: Context,
    private val logger: LogAdapter,
    private val heyTapId: String,
    private val allUseGslbKey: Boolean
) : DeviceInfoProvider {
    override fun isEnabled(): Boolean = true

    override fun deviceId(): String = heyTapId

    override val carrierName: String
        get() = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName.orEmpty()

    override val model: String = Build.MODEL
    override val romVersion: String = Build.DISPLAY
    override val osVersion: String = Build.VERSION.RELEASE
    override val keyExtra: String get() = carrierName
    override val statInfo: String get() = "$model/$osVersion/$carrierName"
}
