package customize

import android.content.Context
import android.net.Uri
import android.provider.Settings

/**
 * The phone's customize settings by table: 0 system, 1 secure, 2 global.
 */
object CustomizeSettingsUtil {
    @JvmStatic
    fun getInt(context: Context?, table: Int, key: String, def: Int): Int {
        val resolver = context?.contentResolver ?: return def
        return when (table) {
            0 -> Settings.System.getInt(resolver, key, def)
            1 -> Settings.Secure.getInt(resolver, key, def)
            else -> Settings.Global.getInt(resolver, key, def)
        }
    }

    @JvmStatic
    fun putInt(context: Context, table: Int, key: String, value: Int): Boolean {
        val resolver = context.contentResolver
        return when (table) {
            0 -> Settings.System.putInt(resolver, key, value)
            1 -> Settings.Secure.putInt(resolver, key, value)
            else -> Settings.Global.putInt(resolver, key, value)
        }
    }

    /** The content URI of a setting, for observers. */
    @JvmStatic
    @JvmOverloads
    fun getSettingUri(table: Int, key: String, userId: Int = 0): Uri? = when (table) {
        0 -> Settings.System.getUriFor(key)
        1 -> Settings.Secure.getUriFor(key)
        else -> Settings.Global.getUriFor(key)
    }

    /** The customize setting [key] of [table], or null while it is not set. */
    @JvmStatic
    fun getIntOrNull(context: Context, table: Int, key: String): Int? {
        val resolver = context.contentResolver
        val value = when (table) {
            0 -> Settings.System.getString(resolver, key)
            1 -> Settings.Secure.getString(resolver, key)
            else -> Settings.Global.getString(resolver, key)
        }
        return value?.toIntOrNull()
    }

    /** [putInt] for a user; this phone has one user, so [userId] selects nothing. */
    @JvmStatic
    @JvmOverloads
    fun putIntForUser(context: Context, table: Int, key: String, value: Int, userId: Int = 0): Boolean =
        putInt(context, table, key, value)

    @JvmStatic
    fun getIntForUser(context: Context?, table: Int, key: String, def: Int, userId: Int): Int = getInt(context, table, key, def)

    /** The content URI of a setting of [table], for observers. */
    @JvmStatic
    fun getZoneUri(table: Int, key: String): Uri? = getSettingUri(table, key)
}
