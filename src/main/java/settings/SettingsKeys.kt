package settings

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.util.Log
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

    /** The active SIM subscriptions, null when they can't be read. */
    @JvmStatic
    fun getSubscriptionInfoList(context: Context?): List<SubscriptionInfo>? = runCatching {
        context?.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList
    }.getOrNull()

    /** Starts a screen; a missing one is logged, not thrown. */
    @JvmStatic
    fun startActivity(context: Context?, intent: Intent) {
        try {
            context?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("SettingsKeys", "startActivity: $e")
        }
    }
}
