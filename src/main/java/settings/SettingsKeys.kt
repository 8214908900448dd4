/*
 * Gathers the block settings' key names and a few helpers around them. One helper reads a single
 * SIM slot's bit out of a per-slot int, taken either from the customize settings or from
 * SharedPreferences. Others list the active subscriptions and start a screen without crashing when
 * the screen is absent. Each key exists as a base constant, as an alias const and often as a
 * @JvmStatic accessor, and all three yield the same string. That is how Java and Kotlin callers
 * and the backup and restore sides agree on key names.
 */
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

    /**
     * Shifts the wanted bit down to position 0 and masks it. For example, value 2 (binary 10)
     * gives false for slot 0 and true for slot 1. The callers' def is the whole int used when the
     * key is absent, not a single bit, so def 3 reads as on for both slots. Int shifts use only
     * the low five bits of slotId, so slot 32 reads bit 0 again.
     */
    private fun isBitSet(value: Int, slotId: Int): Boolean = (value shr slotId) and 1 == 1

    /** The active SIM subscriptions, null when they can't be read. */
    @JvmStatic
    fun getSubscriptionInfoList(context: Context?): List<SubscriptionInfo>? = runCatching {
        // runCatching turns any failure into null, such as the SecurityException the platform
        // throws without the phone-state permission. A null context or a missing
        // SubscriptionManager also gives null, so callers cannot tell these cases apart.
        context?.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList
    }.getOrNull()

    /** Starts a screen; a missing one is logged, not thrown. */
    @JvmStatic
    fun startActivity(context: Context?, intent: Intent) {
        try {
            // A null context skips the start silently. Only ActivityNotFoundException is caught,
            // so any other exception still reaches the caller.
            context?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Log.e("SettingsKeys", "startActivity: $e")
        }
    }
    // Keys the backup plug-ins read and the restore plug-in writes: per-category mark thresholds
    // (default preferences), mark switches, SIM 2 rules and the catch-all switches (customize
    // settings, secure table), the global mark defaults.
    const val MARK_FRAUD_SLOT0 = "oplus_customize_harass_intercept_mark_number_fraud_threshold"
    /**
     * Each second-slot threshold key is the first slot's key with "_1" appended. Keep that pairing
     * when adding a category, because restore writes both keys through the alias names below.
     */
    const val MARK_FRAUD_SLOT1 = "oplus_customize_harass_intercept_mark_number_fraud_threshold_1"
    const val MARK_HARASSMENT_SLOT0 = "oplus_customize_harass_intercept_mark_number_harassment_threshold"
    const val MARK_HARASSMENT_SLOT1 = "oplus_customize_harass_intercept_mark_number_harassment_threshold_1"
    const val MARK_ADVERTISING_SLOT0 = "oplus_customize_harass_intercept_mark_number_advertising_threshold"
    const val MARK_ADVERTISING_SLOT1 = "oplus_customize_harass_intercept_mark_number_advertising_threshold_1"
    const val MARK_INTERMEDIARY_SLOT0 = "oplus_customize_harass_intercept_mark_number_intermediary_threshold"
    const val MARK_INTERMEDIARY_SLOT1 = "oplus_customize_harass_intercept_mark_number_intermediary_threshold_1"
    /**
     * The mark switches use the threshold keys' stem without "_threshold", and the global "_new"
     * keys further down extend the same stems.
     */
    const val MARK_FRAUD_KEY = "oplus_customize_harass_intercept_mark_number_fraud"
    const val MARK_HARASSMENT_KEY = "oplus_customize_harass_intercept_mark_number_harassment"
    const val MARK_ADVERTISING_KEY = "oplus_customize_harass_intercept_mark_number_advertising"
    const val MARK_INTERMEDIARY_KEY = "oplus_customize_harass_intercept_mark_number_intermediary"
    const val USE_SIM1_RULES_KEY = "oplus_customize_sim2_use_sim1_rules"
    const val INTERCEPT_ALL_STRANGER_KEY = "oplus_customize_harass_intercept_all_strangers_calls"
    const val INTERCEPT_ALL_INCOMING_KEY = "oplus_customize_harass_intercept_all_incoming_calls"
    const val GLOBAL_MARK_FRAUD = "oplus_customize_harass_intercept_mark_number_fraud_new"
    const val GLOBAL_MARK_HARASSMENT = "oplus_customize_harass_intercept_mark_number_harassment_new"
    const val GLOBAL_MARK_ADVERTISING = "oplus_customize_harass_intercept_mark_number_advertising_new"
    const val GLOBAL_MARK_INTERMEDIARY = "oplus_customize_harass_intercept_mark_number_intermediary_new"

    // The same keys under the names the restore plug-in writes them by.
    const val HARASS_MARK_NUMBER_FRAUD = MARK_FRAUD_SLOT0
    /**
     * These are const aliases, so they compile to the same literals as the base constants;
     * changing a base constant's value changes the restore name too.
     */
    const val HARASS_MARK_NUMBER_FRAUD_SLOT1 = MARK_FRAUD_SLOT1
    const val HARASS_MARK_NUMBER_HARASSMENT = MARK_HARASSMENT_SLOT0
    const val HARASS_MARK_NUMBER_HARASSMENT_SLOT1 = MARK_HARASSMENT_SLOT1
    const val HARASS_MARK_NUMBER_ADVERTISING = MARK_ADVERTISING_SLOT0
    const val HARASS_MARK_NUMBER_ADVERTISING_SLOT1 = MARK_ADVERTISING_SLOT1
    const val HARASS_MARK_NUMBER_INTERMEDIARY = MARK_INTERMEDIARY_SLOT0
    const val HARASS_MARK_NUMBER_INTERMEDIARY_SLOT1 = MARK_INTERMEDIARY_SLOT1
    const val HARASS_MARK_FRAUD_KEY = MARK_FRAUD_KEY
    const val HARASS_MARK_HARASSMENT_KEY = MARK_HARASSMENT_KEY
    const val HARASS_MARK_ADVERTISING_KEY = MARK_ADVERTISING_KEY
    const val HARASS_MARK_INTERMEDIARY_KEY = MARK_INTERMEDIARY_KEY
    const val USE_SIM1_RULES = USE_SIM1_RULES_KEY
    const val INTERCEPT_ALL_STRANGER = INTERCEPT_ALL_STRANGER_KEY
    const val INTERCEPT_ALL_INCOMING = INTERCEPT_ALL_INCOMING_KEY

    // The local key of each synced key (cloud sync's settings zone).
    @JvmStatic fun specialNameNumberKey() = "harass_intercept_special_name_number"
    /**
     * Where a constant exists, these accessors return it, so a setting's synced key and its backup
     * key are the same string. The keys written here as bare literals have no constant twin.
     */
    @JvmStatic fun interceptUnknownKey() = "oplus_customize_harass_intercept_unknown"
    @JvmStatic fun interceptNotifyKey() = "oplus_customize_comm_phone_intercept_notify"
    @JvmStatic fun markFraudKey() = MARK_FRAUD_KEY
    @JvmStatic fun markHarassmentKey() = MARK_HARASSMENT_KEY
    @JvmStatic fun markAdvertisingKey() = MARK_ADVERTISING_KEY
    @JvmStatic fun markIntermediaryKey() = MARK_INTERMEDIARY_KEY
    @JvmStatic fun fraudThresholdKey() = MARK_FRAUD_SLOT0
    @JvmStatic fun fraudThresholdKey1() = MARK_FRAUD_SLOT1
    @JvmStatic fun harassmentThresholdKey() = MARK_HARASSMENT_SLOT0
    @JvmStatic fun harassmentThresholdKey1() = MARK_HARASSMENT_SLOT1
    @JvmStatic fun advertisingThresholdKey() = MARK_ADVERTISING_SLOT0
    @JvmStatic fun advertisingThresholdKey1() = MARK_ADVERTISING_SLOT1
    @JvmStatic fun intermediaryThresholdKey() = MARK_INTERMEDIARY_SLOT0
    @JvmStatic fun intermediaryThresholdKey1() = MARK_INTERMEDIARY_SLOT1
    @JvmStatic fun allIncomingCallsKey() = INTERCEPT_ALL_INCOMING_KEY
    @JvmStatic fun allStrangersCallsKey() = INTERCEPT_ALL_STRANGER_KEY
    @JvmStatic fun ringingKey() = "oplus_customize_harass_intercept_ringing"
    @JvmStatic fun sim2UseSim1RulesKey() = USE_SIM1_RULES_KEY
}
