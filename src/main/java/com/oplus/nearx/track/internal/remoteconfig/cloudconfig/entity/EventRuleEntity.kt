package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

/** How one event (eventType = its group) is stored and sent. */
data class EventRuleEntity(
    val eventType: String = "",
    val eventId: String = "",
    val headSwitch: Long = 0L,
    val trackType: Int = 1,
    val uploadType: Int = 1,
    val dataType: Int = 1,
    val acceptNetType: String = ""
)
