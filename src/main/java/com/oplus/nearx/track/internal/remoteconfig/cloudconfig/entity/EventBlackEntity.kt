package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

/** A black-listed event: the keys to strip ("[a,b]"), or the whole event; only on the listed networks if any. */
data class EventBlackEntity(
    val eventType: String = "",
    val eventId: String = "",
    val blackKey: String = "",
    val operationBlackList: String? = null
)
