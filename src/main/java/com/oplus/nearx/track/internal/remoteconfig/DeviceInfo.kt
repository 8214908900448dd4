/*
 * Parses a JSON array of device identity records into DeviceInfo values, one per array element,
 * each holding the imei, duid, ouid and customClientId strings.
 */
package com.oplus.nearx.track.internal.remoteconfig

import androidx.annotation.Keep
import com.oplus.nearx.track.internal.utils.LoggerHolder
import org.json.JSONArray

@Keep
internal data class DeviceInfo(
    val imei: String,
    val duid: String,
    val ouid: String,
    val customClientId: String
) {

    companion object {

        fun parseDeviceInfoList(jsonStr: String): List<DeviceInfo> {

            val result = mutableListOf<DeviceInfo>()
            // Parsing stops at the first error and logs it. Entries added before the error stay in
            // the list, so a bad later element gives a partial result and a non-array string gives
            // an empty one. Keys missing from an element become empty strings through optString.
            runCatching {
                val jsonArray = JSONArray(jsonStr)
                (0 until jsonArray.length()).forEach {
                    val jsonObj = jsonArray.getJSONObject(it)
                    result.add(
                        DeviceInfo(
                            imei = jsonObj.optString("imei"),
                            duid = jsonObj.optString("duid"),
                            ouid = jsonObj.optString("ouid"),
                            customClientId = jsonObj.optString("customClientId")
                        )
                    )
                }

            }.onFailure {
                LoggerHolder.getLogger().error("TrackExt", it.toString())
            }

            return result
        }
    }

}
