/*
 * Reads the device region from system properties by trying the primary, secondary and tertiary
 * keys in order and returning the first non-empty value; otherwise it returns whatever the
 * fallback key holds.
 */
package com.oplus.nearx.track.internal.utils

import properties.SystemPropertyKey
import sysprop.SystemPropertyReader

object RegionUtil {

    @JvmField
    var TAG = "Track.RegionUtil"

    fun getRegionCode(): String {
        var regionCode =
            SystemPropertyReader.get(SystemPropertyKey.primaryRegionKey, "")
        if (regionCode.isNotEmpty()) {
            return regionCode
        }
        regionCode = SystemPropertyReader.get(SystemPropertyKey.secondaryRegionKey, "")
        if (regionCode.isNotEmpty()) {
            return regionCode
        }
        regionCode = SystemPropertyReader.get(SystemPropertyKey.tertiaryRegionKey, "")
        if (regionCode.isNotEmpty()) {
            return regionCode
        }
        regionCode = SystemPropertyReader.get(SystemPropertyKey.fallbackRegionKey, "")

        return regionCode
    }

    /**
     * Reads the operator key first, then its fallback key, and gives empty if both are unset.
     */
    fun getOperatorRegion(): String {
        var region = SystemPropertyReader.get(SystemPropertyKey.operatorRegionKey, "")
        if (region.isEmpty()) {
            region = SystemPropertyReader.get(SystemPropertyKey.fallbackOperatorRegionKey, "")
        }
        return region
    }



}
