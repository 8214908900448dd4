package com.oplus.utils

import android.content.Context

/**
 * The app's statistics events: (log tag, event id, values).
 */
object StatisticsUtils {
    @JvmStatic
    fun trackEvent(context: Context?, logTag: Int, eventId: Int, map: Map<String, *>, flag: Boolean) {
        if (context == null) {
            return
        }
        SyncSourceSetting.onTrack(context, logTag.toString(), eventId.toString(), map.mapValues { it.value.toString() }.toMutableMap())
    }

    /** Event names of the service-number call types; no type is named yet, so such calls send no type event. */
    @JvmField
    val callTypeKeys: Map<Int, String> = emptyMap()

    /** A settings event: the setting's tag and value, and the SIM it was set for. */
    @JvmStatic
    fun buildEventParams(tag: String, value: Int, isSingleSim: Boolean, slotId: Int): Map<String, String> =
        mapOf(tag to value.toString(), "single_sim" to if (isSingleSim) "1" else "0", "slot_id" to slotId.toString())
}
