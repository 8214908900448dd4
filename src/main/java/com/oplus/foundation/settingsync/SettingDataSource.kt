package com.oplus.foundation.settingsync

/**
 * Which side wins when a setting differs between this device and the cloud on the next sync; the
 * value is what the source-type preference stores.
 */
enum class SettingDataSource(val value: Int) {
    DEFAULT(-1),
    LOCAL(0),
    CLOUD(1);

    companion object {
        fun of(value: Int): SettingDataSource = values().firstOrNull { it.value == value } ?: DEFAULT
    }
}
