package app.settingsync

import com.oplus.foundation.settingsync.SettingDataSource

interface SettingSource {

    val keys: List<String>

    val dataSource: SettingDataSource

    /** The current value of the setting [key], null when it has none. */
    fun getValue(key: String): String?

    /**
     * Defaults to returning value unchanged; override only when values need rewriting.
     */
    fun resolveValue(key: String, value: String): String = value

    fun updateSetting(key: String, value: String): Boolean

    fun isSyncEnabled(): Boolean

    fun isSupported(): Boolean
}
