package prefs

import android.content.SharedPreferences

/**
 * Reads preferences that older versions may have stored in another form.
 */
class PreferenceReader(private val prefs: SharedPreferences) {
    /** The int under [key], also when it was stored as a string or a long; [def] when there is none. */
    fun getInt(key: String, def: Int): Int = when (val value = prefs.all[key]) {
        is Number -> value.toInt()
        is String -> value.toIntOrNull() ?: def
        else -> def
    }
}
