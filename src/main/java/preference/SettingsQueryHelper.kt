package preference

import android.content.ContentResolver
import android.provider.Settings

/**
 * Reads settings that moved between stores.
 */
object SettingsQueryHelper {
    /** The system setting [key], else the value of [fallback] (where it lives now), else [def]. */
    @JvmStatic
    fun getIntFromResolver(resolver: ContentResolver, key: String, def: Int, fallback: () -> Int?): Int =
        Settings.System.getString(resolver, key)?.toIntOrNull() ?: fallback() ?: def
}
