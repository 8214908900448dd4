/*
 * Holds one setting row, where Gson maps only key and value, as settingKey and settingValue, when
 * exposed fields are required.
 */
package app.settingsync

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SettingData(
    val id: Long,
    @Expose @SerializedName("settingKey") val key: String,
    @Expose @SerializedName("settingValue") var value: String,
    var localValue: String,
    val sysVersion: Long
)
