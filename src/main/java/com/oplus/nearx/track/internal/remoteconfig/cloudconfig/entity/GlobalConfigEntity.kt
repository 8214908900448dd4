package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

/** The backup upload hosts of one area, shared by every app. */
data class GlobalConfigEntity(
    val areaCode: String = "",
    val bizBackupDomain: String = "",
    val techBackupDomain: String = ""
)
