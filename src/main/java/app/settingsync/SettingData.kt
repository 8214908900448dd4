package app.settingsync

import f1.a_2
import f1.c_2

/**
 * Mutable value and localValue feed equals/hashCode; don't mutate entries held in hash sets.
 */
data class SettingData(
    val id: Long,
    @a_2 @c_2("settingKey") val key: String,
    @a_2 @c_2("settingValue") var value: String,
    var localValue: String,
    val sysVersion: Long
)
