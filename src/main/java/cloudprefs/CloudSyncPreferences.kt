/*
 * A null preferences object reads as false and turns writes into no-ops. Writes use apply, so they
 * reach memory at once and disk later.
 */
package cloudprefs

import android.content.SharedPreferences

/** The user's consent to cloud sync using the network, kept in the default preferences. */
object CloudSyncPreferences {
    private const val KEY_NET_ENABLE = "cloud_sync_net_enable"

    @JvmStatic
    fun isNetEnabled(prefs: SharedPreferences?): Boolean = prefs?.getBoolean(KEY_NET_ENABLE, false) ?: false

    @JvmStatic
    fun setNetEnabled(prefs: SharedPreferences?, enabled: Boolean) {
        prefs?.edit()?.putBoolean(KEY_NET_ENABLE, enabled)?.apply()
    }

    @JvmStatic
    fun reset(prefs: SharedPreferences?) {
        // Removing the key makes reads fall back to false.
        prefs?.edit()?.remove(KEY_NET_ENABLE)?.apply()
    }
}
