package settings

import android.content.Context
import android.content.SharedPreferences
import customize.CustomizeSettingsUtil

/**
 * The block settings keys. A per-slot switch is one int whose bit `1 shl slot` is the slot's state
 * (3: both slots on, 0: both off).
 */
object SettingsKeys {
    /** The slot's bit of the customize setting [key] (secure table). */
    @JvmStatic
    fun isSlotEnabled(context: Context?, key: String, def: Int, slotId: Int): Boolean =
        isBitSet(CustomizeSettingsUtil.getInt(context, 1, key, def), slotId)

    /** The slot's bit of the int preference [key]. */
    @JvmStatic
    fun isSlotEnabledForPrefs(prefs: SharedPreferences, key: String, def: Int, slotId: Int): Boolean =
        isBitSet(prefs.getInt(key, def), slotId)

    private fun isBitSet(value: Int, slotId: Int): Boolean = (value shr slotId) and 1 == 1
}
