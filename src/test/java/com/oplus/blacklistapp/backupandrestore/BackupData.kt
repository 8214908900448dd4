/*
 * Fills the blacklist provider, the default shared preferences and some secure settings with fixed
 * sample data, and reads the same places back as one sorted list of text lines. Tests call
 * knowAreas and seed, take a snapshot, back up, call wipe, restore, and then compare a second
 * snapshot with the first. snapshot and wipe both walk TABLES, and all three methods walk
 * SECURE_KEYS. A table left out of TABLES is therefore neither compared nor emptied.
 */
package com.oplus.blacklistapp.backupandrestore

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.Settings
import com.calrorix.number.area.NumberAreaProvider
import com.oplus.blacklist.database.BlackListProvider
import com.oplus.blacklist.database.DatabaseConstants
import config.ProviderConfig
import org.robolectric.Robolectric

/**
 * Sample rows and settings for a backup, and a snapshot of what a backup carries, to compare a
 * store before a backup and after its restore.
 */
object BackupData {
    /** Table to the columns a backup carries. */
    private val TABLES = linkedMapOf(
        BlackListProvider.BlacklistContract.CONTENT_URI to "number,name,block_type,photo_id,contactID,list_type,note,function_type",
        DatabaseConstants.KeyWord.URI_KW_LIST to "keyword,slot_id,type",
        DatabaseConstants.SpecialName.URI_SN_LIST to "SpecialName,slot_id",
        DatabaseConstants.BlackListArea.URI_AREA_LIST to "area_id,slot_id",
        DatabaseConstants.BlackListAreaForCountry.URI_AREA_LIST_FOR_COUNTRY to "country_code,slot_id",
        DatabaseConstants.sUriPseudoBaseStation to "cell_id,station_name,address,date,is_read,count,latitude,longitude",
        DatabaseConstants.CallRecordCustomList.URI_LIST to "number,name,photo_id,contactID",
    )
    /**
     * Secure settings that seed writes, snapshot reads as strings and wipe sets to null; a key's
     * position in this list decides the value seed gives it.
     */
    private val SECURE_KEYS = listOf(
        "oplus_customize_harass_intercept_mark_number_fraud", "oplus_customize_harass_intercept_mark_number_harassment",
        "oplus_customize_harass_intercept_mark_number_advertising", "oplus_customize_harass_intercept_mark_number_intermediary",
        "oplus_customize_comm_phone_intercept_notify", "oplus_customize_sim2_use_sim1_rules",
        "oplus_customize_harass_intercept_unknown", "oplus_customize_harass_intercept_ringing",
        "oplus_customize_harass_intercept_all_strangers_calls", "oplus_customize_harass_intercept_all_incoming_calls",
        "oplus_customize_intercept_incoming_mark_info", "pref_key_information_anti_harassment",
        "harass_intercept_special_name_number",
    )

    /**
     * Keeps Int, Long and Double values typed; any other value is cast to String?, so null becomes
     * a null column and a value of another type, such as a Boolean, throws ClassCastException.
     */
    private fun row(vararg pairs: Pair<String, Any?>) = ContentValues().apply {
        pairs.forEach { (k, v) ->
            when (v) {
                is Int -> put(k, v)
                is Long -> put(k, v)
                is Double -> put(k, v)
                else -> put(k, v as String?)
            }
        }
    }

    /** The number app's area provider, knowing [areaIds]. */
    fun knowAreas(context: Context, vararg areaIds: String) {
        // Registers the area provider class under its authority in the Robolectric environment, so
        // the inserts below can resolve it.
        Robolectric.setupContentProvider(NumberAreaProvider::class.java, ProviderConfig.AREA_AUTHORITY)
        // One row per id; the tests pass 11 and 12, the same area ids that seed stores in the area
        // list.
        areaIds.forEach { context.contentResolver.insert(Uri.parse("content://${ProviderConfig.AREA_AUTHORITY}/area"), row("area_id" to it)) }
    }

    /**
     * Inserts rows into each table in TABLES except the country list, which only the overseas test
     * fills, then writes the preferences and the secure keys.
     */
    fun seed(context: Context) {
        val resolver = context.contentResolver
        val blacklist = BlackListProvider.BlacklistContract.CONTENT_URI
        resolver.insert(blacklist, row("number" to "10086", "name" to "Mobile", "block_type" to 1, "photo_id" to 301, "contactID" to 302, "list_type" to 1, "note" to "ads", "function_type" to 2))
        resolver.insert(blacklist, row("number" to "+441234567", "name" to "Bank", "block_type" to 0, "photo_id" to 5, "contactID" to 6, "list_type" to 3, "note" to "", "function_type" to 0))
        resolver.insert(blacklist, row("number" to "4000", "list_type" to 1))
        resolver.insert(blacklist, row("number" to "95555", "name" to "Friend", "block_type" to 0, "photo_id" to 0, "contactID" to 128, "list_type" to 2, "note" to "ok", "function_type" to 1))
        resolver.insert(DatabaseConstants.KeyWord.URI_KW_LIST, row("keyword" to "loan", "slot_id" to 0, "type" to 0))
        resolver.insert(DatabaseConstants.KeyWord.URI_KW_LIST, row("keyword" to "prize", "slot_id" to 1, "type" to 0))
        resolver.insert(DatabaseConstants.KeyWord.URI_KW_LIST, row("keyword" to "win", "slot_id" to -1, "type" to 0))
        resolver.insert(DatabaseConstants.SpecialName.URI_SN_LIST, row("SpecialName" to "Courier", "slot_id" to 0))
        resolver.insert(DatabaseConstants.SpecialName.URI_SN_LIST, row("SpecialName" to "Bank", "slot_id" to -1))
        resolver.insert(DatabaseConstants.SpecialName.URI_SN_LIST, row("SpecialName" to "Taxi", "slot_id" to 1))
        resolver.insert(DatabaseConstants.BlackListArea.URI_AREA_LIST, row("area_id" to 11, "slot_id" to 0))
        resolver.insert(DatabaseConstants.BlackListArea.URI_AREA_LIST, row("area_id" to 12, "slot_id" to 1))
        resolver.insert(DatabaseConstants.sUriPseudoBaseStation, row("cell_id" to "4660", "station_name" to "Fake", "address" to "Main St", "date" to 1700000000000L, "is_read" to 1, "count" to 3, "latitude" to 22.5, "longitude" to 114.25))
        resolver.insert(DatabaseConstants.CallRecordCustomList.URI_LIST, row("number" to "12345", "name" to "Shop", "photo_id" to 200, "contactID" to 400))

        val prefs = PreferenceManager.getDefaultSharedPreferences(context).edit()
        listOf("auto_open_and_close" to 1, "open_days_0" to 127, "open_start_hour_0" to 22, "open_start_minute_0" to 30,
            "open_end_hour_0" to 7, "open_end_minute_0" to 15, "open_days_1" to 31, "open_start_hour_1" to 21,
            "open_start_minute_1" to 5, "open_end_hour_1" to 6, "open_end_minute_1" to 45, "not_intercept_repeat_call" to 1,
            "not_intercept_credible_strangers" to 2, "harass_intercept_attribution" to 1, "harass_intercept_marked_number" to 2, "harass_intercept_marked_number_v2" to 2,
            "oplus_customize_harass_intercept_mark_number_fraud_threshold" to 10,
            "oplus_customize_harass_intercept_mark_number_fraud_threshold_1" to 20,
            "oplus_customize_harass_intercept_mark_number_harassment_threshold" to 30,
            "oplus_customize_harass_intercept_mark_number_harassment_threshold_1" to 40,
            "oplus_customize_harass_intercept_mark_number_advertising_threshold" to 50,
            "oplus_customize_harass_intercept_mark_number_advertising_threshold_1" to 60,
            "oplus_customize_harass_intercept_mark_number_intermediary_threshold" to 70,
            "oplus_customize_harass_intercept_mark_number_intermediary_threshold_1" to 80,
        ).forEach { (k, v) -> prefs.putInt(k, v) }
        // commit writes synchronously, so a snapshot taken right after seed returns sees these
        // values.
        prefs.commit()
        // Keys from index 10 on get 1; the first ten cycle through i % 3 + 1, so index 0 gets 1,
        // index 1 gets 2, index 2 gets 3 and index 3 gets 1 again.
        SECURE_KEYS.forEachIndexed { i, key -> Settings.Secure.putInt(resolver, key, if (i >= 10) 1 else i % 3 + 1) }
    }

    /** What the store and the settings hold, as text lines to compare. */
    fun snapshot(context: Context): List<String> {
        val resolver = context.contentResolver
        // Each table is queried for exactly its listed columns in that order; a row becomes its
        // values joined by commas, with null as empty, prefixed by the URI's last path segment so
        // a test can drop one table's lines by that prefix.
        val rows = TABLES.flatMap { (uri, columns) ->
            val names = columns.split(",").toTypedArray()
            // The query must return a cursor, or !! throws; toList runs inside use, so every row
            // is read before the cursor closes.
            resolver.query(uri, names, null, null, null)!!.use { c ->
                generateSequence { if (c.moveToNext()) names.indices.joinToString(",") { c.getString(it).orEmpty() } else null }
                    .map { "${uri.lastPathSegment}: $it" }.toList()
            }
        }
        // Empty string sets are left out along with the restore marker, so a set restored as empty
        // matches one never written; sets print sorted because their order is not fixed.
        val prefs = PreferenceManager.getDefaultSharedPreferences(context).all
            .filter { (k, v) -> k != "has_restore_settings_data" && v != emptySet<String>() }
            .map { (k, v) -> "pref $k=${if (v is Set<*>) v.map { "$it" }.sorted() else v}" }
        val secure = SECURE_KEYS.map { "secure $it=${Settings.Secure.getString(resolver, it)}" }
        // Sorting the whole list makes the comparison ignore table order and insert order, while
        // duplicate rows still count.
        return (rows + prefs + secure).sorted()
    }

    /** Empties every list and resets the settings. */
    fun wipe(context: Context) {
        val resolver = context.contentResolver
        // A null selection deletes every row of each table.
        TABLES.keys.forEach { resolver.delete(it, null, null) }
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit()
        SECURE_KEYS.forEach { Settings.Secure.putString(resolver, it, null) }
    }
}
