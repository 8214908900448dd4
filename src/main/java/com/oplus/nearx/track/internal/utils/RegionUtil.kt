package com.oplus.nearx.track.internal.utils

import properties.SystemPropertyKey

object RegionUtil {

    @JvmField
    var TAG = "Track.RegionUtil"

    /**
     * Returns the first non-empty value from the primary, secondary and tertiary keys. The
     * fallback value is returned as is, so the result can be empty.
     */
    fun getRegionCode(): String {
        var regionCode =
            PreferencesProvider.getString(SystemPropertyKey.primaryRegionKey, "")
        if (regionCode.isNotEmpty()) {
            return regionCode
        }
        regionCode = PreferencesProvider.getString(SystemPropertyKey.secondaryRegionKey, "")
        if (regionCode.isNotEmpty()) {
            return regionCode
        }
        regionCode = PreferencesProvider.getString(SystemPropertyKey.tertiaryRegionKey, "")
        if (regionCode.isNotEmpty()) {
            return regionCode
        }
        regionCode = PreferencesProvider.getString(SystemPropertyKey.fallbackRegionKey, "")

        return regionCode
    }

    fun getOperatorRegion(): String {
        // The fallback key is read only when the operator region is empty.
        var region = PreferencesProvider.getString(SystemPropertyKey.operatorRegionKey, "")
        if (region.isEmpty()) {
            region = PreferencesProvider.getString(SystemPropertyKey.fallbackOperatorRegionKey, "")
        }
        return region
    }



}
