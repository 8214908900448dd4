/*
 * Maps a region code, by default the one held by AppContextHolder, to a TrackAreaCode and logs the
 * chosen value; any code not listed falls through to SEA.
 */
package com.oplus.nearx.track.internal.utils

import com.oplus.nearx.track.internal.common.content.AppContextHolder

fun getTrackAreaCode(region: String = AppContextHolder.region): TrackAreaCode {
    //not use string const
    return when (region) {
        "CN", "OC" -> TrackAreaCode.CN
        "IN", "SA" -> TrackAreaCode.SA
        "EUEX", "AT", "BE", "BG", "CY", "CZ", "DE", "DK", "EE", "ES", "FI",
        "FR", "GB", "GR", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "PL", "PT",
        "RO", "SE", "SI", "SK", "TR", "GB", "BA", "CH", "IS", "LI", "NO", "RS" -> TrackAreaCode.EU
        else -> TrackAreaCode.SEA
    }.also {
        logger.info("Region", "track area code=[${it.value}]")
    }
}
