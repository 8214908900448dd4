/*
 * Lists the four area codes, each carrying its string value.
 */
package com.oplus.nearx.track.internal.utils

enum class TrackAreaCode(val value: String) {

    CN("AreaCode_CN"),
    EU("AreaCode_EU"),
    SA("AreaCode_SA"),
    SEA("AreaCode_SEA");

}
