/*
 * Connects a settings-sync framework to the call and message interception settings on this device:
 * it lists the synced keys, reads each one as a string and writes a string back. Each synced key
 * is mapped through resolveKey, then routed by its synced name to one of three stores:
 * CustomizeSettingsUtil integers, the default SharedPreferences (ints or comma-joined string
 * sets), or the messaging app's content provider. The key list joins one fixed key, the
 * companion's flag and range lists, and the messaging keys, which are loaded once per instance on
 * first use. isSupported and isSyncEnabled set the dataSource the framework reads, and setListener
 * attaches an agent that is told of each updateSetting call before any write.
 */
package com.oplus.blacklistapp.cloudsync

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.preference.PreferenceManager
import com.oplus.foundation.cloudsync.SyncLogger
import com.oplus.foundation.settingsync.SettingDataSource
import settings.SettingsKeys as SettingKeys
import customize.CustomizeSettingsUtil
import prefs.PreferenceReader
import app.settingsync.SettingSource

/**
 * Holds no cached setting values; every getValue and updateSetting call goes straight to the
 * backing store, so results reflect the device state at call time.
 */
class MmsSyncHandler(private val context: Context) : SettingSource {
    /**
     * Null until setListener is called, and it can be reset to null; updateSetting uses a safe
     * call, so logging is skipped while it is null.
     */
    private var listener: BlacklistSyncAgent? = null
    /**
     * Only this class changes it: isSupported loads it from the agent and isSyncEnabled puts it
     * back to DEFAULT.
     */
    override var dataSource: SettingDataSource = SettingDataSource.DEFAULT
        private set

    /**
     * Loaded lazily, so the package manager is queried once per instance, the first time keys,
     * getValue or updateSetting needs the messaging keys; a failed load still caches the fallback
     * list.
     */
    private val mmsKeys: List<String> by lazy { loadMmsSettingKeys() }

    /**
     * Builds a new list on every read, in a fixed order: the anti-fraud key, then flag keys, range
     * keys and messaging keys. Reading it forces the lazy messaging key load.
     */
    override val keys: List<String>
        get() = buildList {
            add("national_anti_fraud_service_enabled")
            addAll(flagKeys)
            addAll(rangeKeys)
            addAll(mmsKeys)
        }

    /**
     * Returns whether the write succeeded. A non-numeric value for any integer key makes toInt
     * throw NumberFormatException, which nothing in this method catches. Keys matched by no branch
     * and absent from mmsKeys return false without writing.
     */
    override fun updateSetting(key: String, value: String): Boolean {
        // The listener gets the raw synced key and value before the key is resolved, so it logs
        // the name the framework used.
        listener?.logSetValue(key, value)
        // Routing below is chosen by the synced key, while storage uses the resolved key;
        // resolveKey returns the key unchanged unless it has a mapping.
        val resolvedKey = resolveKey(key)
        // Each branch must return a Boolean, so the result of the last write in a block becomes
        // the method's result.
        return when (key) {
            "national_anti_fraud_service_enabled" -> CustomizeSettingsUtil.putIntForUser(
                context,
                0,
                resolvedKey,
                value.toInt(),
                1
            )
            "oplus_customize_harass_intercept_mark_number_harassment_v2",
            "oplus_customize_harass_intercept_mark_number_advertising_v2",
            "oplus_customize_harass_intercept_mark_number_fraud_v2",
            "oplus_customize_harass_intercept_mark_number_intermediary_v2" -> {
                // Writes the new value under the resolved key first, then the same value under the
                // key with a trailing _v2 removed, so both names hold the same number.
                CustomizeSettingsUtil.putIntForUser(
                    context,
                    1,
                    resolvedKey,
                    value.toInt()
                )
                // Only this second write decides the returned Boolean. If the resolved key does
                // not end in _v2, stripV2Suffix returns it unchanged and the same key is written
                // twice.
                CustomizeSettingsUtil.putIntForUser(
                    context,
                    1,
                    stripV2Suffix(resolvedKey),
                    value.toInt()
                )
            }
            "harass_not_intercept_call_foreign_roaming_number",
            "harass_intercept_special_name_number",
            "oplus_customize_harass_intercept_unknown",
            "oplus_customize_comm_phone_intercept_notify",
            "oplus_customize_comm_phone_intercept_notify_sms_slot_0",
            "oplus_customize_comm_phone_intercept_notify_sms_slot_1",
            "oplus_customize_sim2_use_sim1_rules",
            "oplus_customize_harass_intercept_all_incoming_calls",
            "oplus_customize_harass_intercept_all_strangers_calls",
            "oplus_customize_harass_intercept_ringing",
            "harass_intercept_call_forwarding_number",
            "oplus_customize_comm_phone_intercept_notify_call_slot_0",
            "oplus_customize_comm_phone_intercept_notify_call_slot_1",
            "harass_intercept_call_foreign_number_key" -> {
                // Plain integer flags are stored under the resolved key with no legacy copy.
                CustomizeSettingsUtil.putIntForUser(
                    context,
                    1,
                    resolvedKey,
                    value.toInt()
                )
            }
            "harass_intercept_call_foreign_number_unblock_country_0",
            "harass_intercept_call_foreign_number_unblock_country_1",
            "harass_intercept_sms_foreign_number_unblock_country_0",
            "harass_intercept_sms_foreign_number_unblock_country_1" -> {
                // The synced value is a comma-joined list; blank pieces are dropped and duplicates
                // merge in the set, so "a,,b,a" is stored as {a, b}. commit writes synchronously
                // and returns whether it succeeded.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putStringSet(resolvedKey, value.split(",").filter { it.isNotEmpty() }.toSet())
                    .commit()
            }
            "harass_intercept_marked_number_v2" -> {
                // Stores the _v2 key and then the legacy key, both with synchronous commits; the
                // result is that of the second commit.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(resolvedKey, value.toInt())
                    .commit()
                // getValue reads this legacy key, not the _v2 one, so this write is the one a
                // later read sees.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(stripV2Suffix(resolvedKey), value.toInt())
                    .commit()
            }
            "auto_open_and_close",
            "open_days_0",
            "open_days_1",
            "open_end_hour_0",
            "open_end_hour_1",
            "harass_intercept_attribution",
            "not_intercept_repeat_call",
            "not_intercept_credible_strangers",
            "open_start_hour_0",
            "open_start_hour_1",
            "open_end_minute_0",
            "open_end_minute_1",
            "open_start_minute_0",
            "open_start_minute_1",
            "oplus_customize_harass_intercept_mark_number_fraud_threshold",
            "oplus_customize_harass_intercept_mark_number_fraud_threshold_1",
            "oplus_customize_harass_intercept_mark_number_harassment_threshold",
            "oplus_customize_harass_intercept_mark_number_harassment_threshold_1",
            "oplus_customize_harass_intercept_mark_number_advertising_threshold",
            "oplus_customize_harass_intercept_mark_number_advertising_threshold_1",
            "oplus_customize_harass_intercept_mark_number_intermediary_threshold",
            "oplus_customize_harass_intercept_mark_number_intermediary_threshold_1" -> PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt(resolvedKey, value.toInt())
                    .commit()

            else -> {
                // The lookup triggers the lazy key load. Messaging keys go to the content provider
                // under their resolved names; anything else is not handled here.
                if (mmsKeys.contains(key)) {
                    setMmsValue(resolvedKey, value)
                } else {
                    false
                }
            }
        }
    }

    /**
     * Always returns true. It also refreshes dataSource from the value stored under
     * SYNC_SOURCE_TYPE, the same preference name setSourceType writes.
     */
    override fun isSupported(): Boolean {
        dataSource =
            BlacklistSyncAgent.loadDataSource(context, SYNC_SOURCE_TYPE)
        return true
    }

    /**
     * Always returns true, after resetting dataSource to DEFAULT and storing -1 as the source
     * type, so a later isSupported call loads whatever loadDataSource gives for -1.
     */
    override fun isSyncEnabled(): Boolean {
        dataSource = SettingDataSource.DEFAULT
        setSourceType(context, -1)
        return true
    }

    /**
     * Returns the stored value as a string, with a default per key when nothing is stored, or null
     * for keys this class does not handle or when the provider read fails.
     */
    override fun getValue(key: String): String? {
        val resolvedKey = Companion.resolveKey(key)
        return when (key) {
            "national_anti_fraud_service_enabled" -> CustomizeSettingsUtil.getIntForUser(
                context,
                0,
                resolvedKey,
                0,
                1
            ).toString()

            "harass_intercept_special_name_number",
            "oplus_customize_harass_intercept_unknown",
            "oplus_customize_comm_phone_intercept_notify",
            "oplus_customize_harass_intercept_mark_number_harassment_v2",
            "oplus_customize_harass_intercept_mark_number_advertising_v2",
            "oplus_customize_harass_intercept_all_incoming_calls",
            "oplus_customize_harass_intercept_all_strangers_calls",
            "oplus_customize_harass_intercept_ringing",
            "harass_intercept_call_forwarding_number",
            "oplus_customize_harass_intercept_mark_number_intermediary_v2",
            "harass_intercept_call_foreign_number_key",
            "harass_not_intercept_call_foreign_roaming_number" -> {
                // These flags read 0 when unset. Both the harassment and advertising _v2 flags are
                // among them, while the fraud _v2 flag has its own default below.
                CustomizeSettingsUtil.getInt(
                    context,
                    1,
                    resolvedKey,
                    0
                ).toString()
            }
            "oplus_customize_comm_phone_intercept_notify_sms_slot_0",
            "oplus_customize_comm_phone_intercept_notify_sms_slot_1",
            "oplus_customize_comm_phone_intercept_notify_call_slot_0",
            "oplus_customize_comm_phone_intercept_notify_call_slot_1" -> {
                // Notification slot keys default to 1 and resolve to themselves, so they are read
                // under the synced name.
                CustomizeSettingsUtil.getInt(
                    context, 1, resolvedKey, 1
                ).toString()
            }
            "oplus_customize_sim2_use_sim1_rules",
            "oplus_customize_harass_intercept_mark_number_fraud_v2" -> {
                // Default 3 when unset, used for both keys in this branch.
                CustomizeSettingsUtil.getInt(
                    context,
                    1,
                    resolvedKey,
                    3
                ).toString()
            }
            "harass_intercept_call_foreign_number_unblock_country_0",
            "harass_intercept_call_foreign_number_unblock_country_1",
            "harass_intercept_sms_foreign_number_unblock_country_0",
            "harass_intercept_sms_foreign_number_unblock_country_1" -> {
                // The stored set is joined with commas, the same form updateSetting splits; set
                // order is not fixed, so the joined order can differ between reads.
                PreferenceManager.getDefaultSharedPreferences(context).getStringSet(resolvedKey, emptySet())
                    ?.joinToString(",")
            }
            "harass_intercept_marked_number_v2" -> {
                // Reads the legacy key, not the _v2 key, defaulting to 3; updateSetting writes
                // both, so either holds the synced value.
                PreferenceReader(PreferenceManager.getDefaultSharedPreferences(context))
                    .getInt(stripV2Suffix(resolvedKey), 3).toString()
            }
            "open_days_0",
            "open_days_1" -> {
                // Default 65 when unset; the start and end hour branches below default to 23 and
                // 8.
                PreferenceReader(PreferenceManager.getDefaultSharedPreferences(context))
                    .getInt(resolvedKey, 65).toString()
            }
            "open_start_hour_0",
            "open_start_hour_1" -> {
                PreferenceReader(PreferenceManager.getDefaultSharedPreferences(context))
                    .getInt(resolvedKey, 23).toString()
            }
            "open_end_hour_0",
            "open_end_hour_1" -> {
                PreferenceReader(PreferenceManager.getDefaultSharedPreferences(context))
                    .getInt(resolvedKey, 8).toString()
            }
            "harass_intercept_attribution",
            "not_intercept_credible_strangers" -> {
                PreferenceReader(PreferenceManager.getDefaultSharedPreferences(context))
                    .getInt(resolvedKey, 3).toString()
            }
            "auto_open_and_close",
            "not_intercept_repeat_call",
            "open_end_minute_0",
            "open_end_minute_1",
            "oplus_customize_harass_intercept_mark_number_fraud_threshold_1",
            "oplus_customize_harass_intercept_mark_number_intermediary_threshold",
            "oplus_customize_harass_intercept_mark_number_harassment_threshold_1",
            "oplus_customize_harass_intercept_mark_number_advertising_threshold",
            "oplus_customize_harass_intercept_mark_number_harassment_threshold",
            "oplus_customize_harass_intercept_mark_number_advertising_threshold_1",
            "oplus_customize_harass_intercept_mark_number_fraud_threshold",
            "oplus_customize_harass_intercept_mark_number_intermediary_threshold_1",
            "open_start_minute_0",
            "open_start_minute_1" -> {
                // All minute, threshold and remaining toggle keys here default to 0.
                PreferenceReader(PreferenceManager.getDefaultSharedPreferences(context))
                    .getInt(resolvedKey, 0).toString()
            }
            else -> {
                // The early return exits getValue with the provider result, which may itself be
                // null; non-messaging keys fall through to null.
                if (mmsKeys.contains(key)) {
                    return getMmsValue(resolvedKey)
                }
                null
            }
        }
    }

    /**
     * Asks the messaging app's provider for one setting by key and expects the answer as a string
     * in the returned Bundle under the same key.
     */
    private fun getMmsValue(resolvedKey: String): String? {
        return runCatching {
            // ContentResolver.call with an authority string; any exception, such as a missing
            // provider, is caught below and turned into null after logging.
            val bundle = context.contentResolver.call(
                SYNC_MMS_AUTHORITY,
                GET_MMS_SETTING_METHOD,
                resolvedKey,
                null
            )
            // A null Bundle or a Bundle without this key both give null.
            bundle?.getString(resolvedKey)
        }.getOrElse {
            SyncLogger.logError(LOG_TAG, "getMmsValue onFailure = $it")
            null
        }
    }

    /**
     * Sends the value in a Bundle under the resolved key and reads success back as a boolean under
     * that key.
     */
    private fun setMmsValue(resolvedKey: String, value: String): Boolean {
        return runCatching {
            val bundle = Bundle()
            bundle.putString(resolvedKey, value)
            val bundleSet = context.contentResolver
                .call(SYNC_MMS_AUTHORITY, SET_MMS_SETTING_METHOD, resolvedKey, bundle)
            // getBoolean returns false when the key is absent, so only an explicit true from the
            // provider counts as success; a null Bundle also gives false.
            bundleSet?.getBoolean(resolvedKey) ?: false
        }.getOrElse {
            SyncLogger.logError(LOG_TAG, "setMmsValue onFailure = $it")
            false
        }
    }


    /**
     * Reads a comma-separated key list from the messaging package's manifest meta-data and falls
     * back to a fixed list when it is missing, blank or unreadable.
     */
    private fun loadMmsSettingKeys(): List<String> {
        // runCatching is inline, so the return inside it leaves loadMmsSettingKeys directly. A
        // missing package, or a null metaData that throws on getString, is caught by onFailure and
        // leads to the fallback list.
        runCatching {
            val applicationInfo = context.packageManager
                .getApplicationInfo(MMS_PACKAGE_NAME, PackageManager.GET_META_DATA)
            val mmsSettingKeysStr = applicationInfo.metaData.getString(GET_MMS_KEYS_META_DATA)
            SyncLogger.logDebug(LOG_TAG, "getMmsSettingKeys: mmsSettingKeysStr = $mmsSettingKeysStr")
            // A null or whitespace-only string skips parsing, logs a warning and falls through to
            // the fallback list.
            if (!mmsSettingKeysStr.isNullOrBlank()) {
                // All whitespace is removed before splitting, so " a , b ,c " becomes [a, b, c].
                val mmsSettingKeys = mmsSettingKeysStr
                    .replace("\\s+".toRegex(), "")
                    .split(",")
                    .toMutableList()
                SyncLogger.logDebug(LOG_TAG, "getMmsSettingKeys: mmsSettingKeys = $mmsSettingKeys")
                return mmsSettingKeys.toMutableList()
            }
            SyncLogger.logWarning(LOG_TAG, "getMmsSettingKeys is null")
        }.onFailure {
            SyncLogger.logError(LOG_TAG, "getMmsSettingKeys onFailure = $it")
        }
        // Fallback keys when the messaging app does not publish its own list
        return arrayListOf("use_sim1_rule_switch",
            "smart_interception_switch_key",
            "ad_interception_switch",
            "strange_number_interception_switch",
            "0_pref_key_mms_interception_choose_item",
            "1_pref_key_mms_interception_choose_item",
            "mms_interception_switch_key"
        )
    }

    /**
     * Passing null detaches the current listener.
     */
    internal fun setListener(l: BlacklistSyncAgent?) {
        listener = l
    }

    // Drops a trailing "_v2" so the legacy key is written as well
    private fun stripV2Suffix(key: String): String {
        // For example "harass_intercept_marked_number_v2" gives "harass_intercept_marked_number";
        // a key without the suffix is returned as is.
        var result = key
        if (result.endsWith("_v2")) {
            result = result.substring(0, result.length - 3)
        }
        return result
    }

    companion object {
        /**
         * Writes with apply, which saves asynchronously, unlike the commit calls in updateSetting.
         * isSyncEnabled calls this with -1.
         */
        fun setSourceType(context: Context, sourceType: Int) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("setting_sync_source_type", sourceType).apply()
        }


        /**
         * Keys stored as integers or string sets in the default SharedPreferences, the schedule
         * and threshold values; the keys getter puts them after the flag keys.
         */
        private val rangeSettingKeys: List<String> = arrayListOf(
            "open_days_0",
            "open_start_hour_0",
            "open_start_minute_0",
            "open_end_hour_0",
            "open_end_minute_0",
            "open_days_1",
            "open_start_hour_1",
            "open_start_minute_1",
            "open_end_hour_1",
            "open_end_minute_1",
            "auto_open_and_close",
            "not_intercept_credible_strangers",
            "not_intercept_repeat_call",
            "harass_intercept_marked_number_v2",
            "harass_intercept_attribution",
            "oplus_customize_harass_intercept_mark_number_fraud_threshold",
            "oplus_customize_harass_intercept_mark_number_fraud_threshold_1",
            "oplus_customize_harass_intercept_mark_number_harassment_threshold",
            "oplus_customize_harass_intercept_mark_number_harassment_threshold_1",
            "oplus_customize_harass_intercept_mark_number_advertising_threshold",
            "oplus_customize_harass_intercept_mark_number_advertising_threshold_1",
            "oplus_customize_harass_intercept_mark_number_intermediary_threshold",
            "oplus_customize_harass_intercept_mark_number_intermediary_threshold_1",
            "harass_intercept_call_foreign_number_unblock_country_0",
            "harass_intercept_call_foreign_number_unblock_country_1",
            "harass_intercept_sms_foreign_number_unblock_country_0",
            "harass_intercept_sms_foreign_number_unblock_country_1"
        )

        /**
         * Keys stored through CustomizeSettingsUtil; several are mapped to device-specific names
         * by resolveKey.
         */
        private val flagSettingKeys: List<String> = arrayListOf(
            "oplus_customize_sim2_use_sim1_rules",
            "oplus_customize_harass_intercept_all_incoming_calls",
            "oplus_customize_harass_intercept_all_strangers_calls",
            "oplus_customize_harass_intercept_unknown",
            "oplus_customize_harass_intercept_mark_number_fraud_v2",
            "oplus_customize_harass_intercept_mark_number_harassment_v2",
            "oplus_customize_harass_intercept_mark_number_advertising_v2",
            "oplus_customize_harass_intercept_mark_number_intermediary_v2",
            "oplus_customize_harass_intercept_ringing",
            "oplus_customize_comm_phone_intercept_notify",
            "harass_intercept_special_name_number",
            "oplus_customize_comm_phone_intercept_notify_call_slot_0",
            "oplus_customize_comm_phone_intercept_notify_call_slot_1",
            "oplus_customize_comm_phone_intercept_notify_sms_slot_0",
            "oplus_customize_comm_phone_intercept_notify_sms_slot_1",
            "harass_intercept_call_foreign_number_key",
            "harass_not_intercept_call_foreign_roaming_number",
            "harass_intercept_call_forwarding_number"
        )

        /**
         * Exposes the private list as a read-only List, so callers cannot add keys through it.
         */
        val rangeKeys: List<String> get() = rangeSettingKeys

        val flagKeys: List<String> get() = flagSettingKeys

        /**
         * Name of the meta-data entry in the messaging package that loadMmsSettingKeys reads for
         * its key list.
         */
        private const val GET_MMS_KEYS_META_DATA = "get_mms_setting_keys"

        /**
         * Authority passed to ContentResolver.call by both provider helpers.
         */
        private const val SYNC_MMS_AUTHORITY = "message-external"

        private const val GET_MMS_SETTING_METHOD = "get_block_setting_value"

        private const val SET_MMS_SETTING_METHOD = "set_block_setting_value"

        /**
         * Same string that setSourceType uses as its preference name.
         */
        private const val SYNC_SOURCE_TYPE = "setting_sync_source_type"

        private const val LOG_TAG = "SyncHandler"

        const val MMS_PACKAGE_NAME = "com.android.mms"

        // Maps a synced key to the key stored on this device
        private fun resolveKey(key: String): String {
            // The four slot keys are listed only to map to themselves, the same result the else
            // branch gives; every other listed key maps to a name from SettingKeys.
            return when (key) {
                "oplus_customize_comm_phone_intercept_notify_sms_slot_0",
                "oplus_customize_comm_phone_intercept_notify_sms_slot_1",
                "oplus_customize_comm_phone_intercept_notify_call_slot_0",
                "oplus_customize_comm_phone_intercept_notify_call_slot_1" -> key
                "harass_intercept_special_name_number" -> SettingKeys.specialNameNumberKey()
                "oplus_customize_harass_intercept_unknown" -> SettingKeys.interceptUnknownKey()
                "oplus_customize_comm_phone_intercept_notify" -> SettingKeys.interceptNotifyKey()
                "oplus_customize_harass_intercept_mark_number_harassment_threshold_1" -> SettingKeys.harassmentThresholdKey1()
                "oplus_customize_harass_intercept_mark_number_fraud_threshold_1" -> SettingKeys.fraudThresholdKey1()
                "oplus_customize_harass_intercept_mark_number_intermediary_threshold" -> SettingKeys.intermediaryThresholdKey()
                "oplus_customize_harass_intercept_mark_number_harassment_v2" -> SettingKeys.markHarassmentKey()
                "oplus_customize_harass_intercept_mark_number_advertising_v2" -> SettingKeys.markAdvertisingKey()
                "oplus_customize_harass_intercept_all_incoming_calls" -> SettingKeys.allIncomingCallsKey()
                "oplus_customize_harass_intercept_mark_number_advertising_threshold" -> SettingKeys.advertisingThresholdKey()
                "oplus_customize_harass_intercept_mark_number_harassment_threshold" -> SettingKeys.harassmentThresholdKey()
                "oplus_customize_harass_intercept_all_strangers_calls" -> SettingKeys.allStrangersCallsKey()
                "oplus_customize_harass_intercept_ringing" -> SettingKeys.ringingKey()
                "oplus_customize_harass_intercept_mark_number_advertising_threshold_1" -> SettingKeys.advertisingThresholdKey1()
                "oplus_customize_harass_intercept_mark_number_fraud_threshold" -> SettingKeys.fraudThresholdKey()
                "oplus_customize_sim2_use_sim1_rules" -> SettingKeys.sim2UseSim1RulesKey()
                "oplus_customize_harass_intercept_mark_number_intermediary_v2" -> SettingKeys.markIntermediaryKey()
                "oplus_customize_harass_intercept_mark_number_fraud_v2" -> SettingKeys.markFraudKey()
                "oplus_customize_harass_intercept_mark_number_intermediary_threshold_1" -> SettingKeys.intermediaryThresholdKey1()
                else -> key
            }
        }
    }
}
