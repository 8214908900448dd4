package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

/** An app's upload settings from remote config; times in milliseconds. */
data class AppConfigEntity(
    val uploadIntervalCount: Int = 50,
    val uploadIntervalTime: Long = 60_000L,
    val hashUploadIntervalCount: Int = 100,
    val hashTimeFrom: Long = 60_000L,
    val hashTimeUntil: Long = 600_000L,
    val balanceSwitch: Boolean = true,
    val balanceHeadSwitch: Long = 0L,
    val disableNetConnectedFlush: Boolean = false,
    val enableFlush: Boolean = true,
    /** JSON array of {imei, duid, ouid, customClientId}. */
    val testDeviceList: String = ""
)
