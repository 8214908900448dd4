package com.oplus.nearx.track.internal.utils

enum class TrackAreaCode(private val value: String) {

    CN("AreaCode_CN"),
    EU("AreaCode_EU"),
    SA("AreaCode_SA"),
    SEA("AreaCode_SEA");

    /**
     * Returns the tag string, not the enum name: CN gives "AreaCode_CN".
     */
    fun getValue(): String {
        return value
    }
}
