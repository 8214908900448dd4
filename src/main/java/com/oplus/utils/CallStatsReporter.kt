/*
 * Reports call-related statistics events through StatisticsUtils.trackEvent. Each event carries a
 * small string-keyed map, and a single call can send up to two events.
 */
package com.oplus.utils

import android.content.Context
import android.text.TextUtils

object CallStatsReporter {

    /**
     * 上报拨打电话事件
     * @param servicePhoneType 服务类型
     * @param phoneNumber 电话号码
     * @param context Context
     */
    @JvmStatic
    fun reportCall(servicePhoneType: Int, phoneNumber: String?, context: Context?) {
        // Type 56 also sends the formatted number. The method does not return here, so the same
        // call can still send the call-type event below.
        if (servicePhoneType == 56) {
            val eventMap = HashMap<String, Any>().apply {
                this["number"] = CommonUtils.formatNumber(phoneNumber)
            }
            StatisticsUtils.trackEvent(
                context,
                2010803,
                201081014,
                eventMap,
                false
            )
        }
        // A type with no entry in callTypeKeys yields null, which TextUtils.isEmpty treats as
        // empty, so no call-type event is sent for it.
        val key: String? = StatisticsUtils.callTypeKeys[servicePhoneType]
        if (!TextUtils.isEmpty(key)) {
            val eventMap = HashMap<String, Any>().apply {
                this["call"] = key!!
            }
            StatisticsUtils.trackEvent(
                context,
                2010803,
                201081018,
                eventMap,
                false
            )
        }
    }

    /**
     * 上报 黄页打电话 事件
     * @param context Context
     * @param phoneNumber 电话号码
     */
    @JvmStatic
    fun reportYellowPage(context: Context?, phoneNumber: String?) {
        val eventMap = HashMap<String, Any>().apply {
            // A null phoneNumber becomes the string "null" through toString instead of being left
            // out.
            this["yellowpage_number"] = phoneNumber.toString()
        }
        StatisticsUtils.trackEvent(
            context,
            2010804,
            201082008,
            eventMap,
            false
        )
    }
}
