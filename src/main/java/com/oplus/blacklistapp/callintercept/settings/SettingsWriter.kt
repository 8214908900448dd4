/*
 * Reads the stored int, sets or clears bit 1 shl slotId, and writes the result back; for example,
 * turning slot 1 off with a stored 3 uses bit 2, and 3 and not 2 gives 1.
 */
package com.oplus.blacklistapp.callintercept.settings

import android.content.Context
import customize.CustomizeSettingsUtil

/**
 * Writes one slot's bit of a per-slot switch (see settings.SettingsKeys).
 */
object SettingsWriter {
    @JvmStatic
    fun saveSwitchState(context: Context, slotId: Int, key: String, enabled: Boolean, def: Int): Boolean {
        val current = CustomizeSettingsUtil.getInt(context, 1, key, def)
        val bit = 1 shl slotId
        val value = if (enabled) current or bit else current and bit.inv()
        return CustomizeSettingsUtil.putInt(context, 1, key, value)
    }
}
