package app.settingsync

import com.oplus.foundation.settingsync.SettingDataSource

interface SettingSource {

    fun getKeys(): List<String>

    fun getDataSource(): SettingDataSource

    fun resolveKey(key: String): String

    /**
     * Defaults to returning value unchanged; override only when values need rewriting.
     */
    fun resolveValue(key: String, value: String): String = value

    fun updateSetting(key: String, mode: String): Boolean

    fun isSyncEnabled(): Boolean

    fun isSupported(): Boolean
}
