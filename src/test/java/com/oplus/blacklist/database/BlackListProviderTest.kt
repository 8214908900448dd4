/*
 * Exercises BlackListProvider through the application's ContentResolver. The first test covers the
 * number lists: a reversed copy of each number is stored, a local write sets sync_state 1, a write
 * that brings its own sync_state keeps it, and deleting a row that has a sync_version only hides
 * it until the sync-adapter URI shows it as a pending deletion. The other tests cover observer
 * notification and batch inserts on the slot tables, deletes and updates on the area tables,
 * reading pseudo base stations by column position, and upgrading a version-1 database so that its
 * foreign areas become preferences and settings.
 */
package com.oplus.blacklist.database

import android.content.ContentProviderOperation
import android.content.ContentValues
import android.database.ContentObserver
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BlackListProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    /**
     * Ints are stored as integers and every other value as a nullable String, so callers pass only
     * Ints, Strings or null.
     */
    private fun values(vararg pairs: Pair<String, Any?>) = ContentValues().apply {
        pairs.forEach { (k, v) -> if (v is Int) put(k, v) else put(k, v as String?) }
    }

    /**
     * Reads one column from every matching row, sorted by _id, so the results come back in
     * insertion order.
     */
    private fun rows(uri: Uri, column: String, selection: String? = null, args: Array<String>? = null): List<String?> =
        resolver.query(uri, null, selection, args, "_id ASC")!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow(column)) else null }.toList()
        }

    @Test
    fun numberListsKeepReverseNumberAndMarkLocalChanges() {
        val uri = BlackListProvider.BlacklistContract.CONTENT_URI
        // list_type 1 falls inside the 1-or-3 selection below, while the second row, with type 2,
        // does not.
        val row = resolver.insert(uri, values("number" to "10086", "name" to "A", "list_type" to 1))!!
        resolver.insert(uri, values("number" to "95555", "list_type" to 2))
        resolver.query(row, null, null, null, null)!!.use {
            it.moveToFirst()
            // reverse_number is the number read backwards: 10086 becomes 68001.
            assertEquals("68001", it.getString(it.getColumnIndexOrThrow("reverse_number")))
            // A write without a sync_state marks the row as changed locally, with sync_state 1.
            assertEquals(1, it.getInt(it.getColumnIndexOrThrow("sync_state")))
        }
        assertEquals(listOf("10086"), rows(uri, "number", "list_type=? OR list_type =? ", arrayOf("1", "3")))

        // A cloud write sets sync_state itself and is kept in step.
        assertEquals(1, resolver.update(row, values("number" to "10010", "sync_state" to 0), null, null))
        // The new number 10010 is reversed again, to 01001, and the row keeps the sync_state 0 it
        // was given.
        assertEquals(listOf("01001"), rows(uri, "reverse_number", "sync_state=0"))
        // Only the row with list_type 2 is removed.
        assertEquals(1, resolver.delete(uri, "list_type=?", arrayOf("2")))
        assertEquals(listOf("10010"), rows(uri, "number"))
        // A row the cloud holds stays, hidden, as a deletion for cloud sync to upload.
        resolver.update(row, values("sync_version" to 7, "sync_state" to 0), null, null)
        // The delete still counts the row, but because it has a sync_version it stays in the
        // table.
        assertEquals(1, resolver.delete(uri, null, null))
        assertEquals(emptyList<String>(), rows(uri, "number"))
        val sync = uri.buildUpon().appendQueryParameter(DatabaseConstants.CALLER_IS_SYNCADAPTER, "true").build()
        // Through the sync-adapter URI the hidden row is visible, now with sync_state 2.
        assertEquals(listOf("2"), rows(sync, "sync_state"))

        val custom = DatabaseConstants.CallRecordCustomList.URI_LIST
        resolver.insert(custom, values("number" to "123", "name" to "B"))
        // Custom-list rows get the same reversed column: 123 becomes 321.
        assertEquals(listOf("321"), rows(custom, "reverse_number"))
    }

    @Test
    fun slotListsNotifyObserversAndApplyBatches() {
        val sn = DatabaseConstants.SpecialName.URI_SN_LIST
        val changes = mutableListOf<Uri?>()
        // Registered with descendants on, so changes on URIs below the list also count.
        resolver.registerContentObserver(sn, true, object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                changes.add(uri)
            }
        })
        // One batch, sent through the provider's authority, writes two slot-specific names and one
        // keyword.
        resolver.applyBatch(DatabaseConstants.AUTHORITY, arrayListOf(
            ContentProviderOperation.newInsert(sn).withValues(values("SpecialName" to "Bank", "slot_id" to 0)).build(),
            ContentProviderOperation.newInsert(sn).withValues(values("SpecialName" to "Taxi", "slot_id" to -1)).build(),
            ContentProviderOperation.newInsert(DatabaseConstants.KeyWord.URI_KW_LIST)
                .withValues(values("keyword" to "loan", "slot_id" to 1, "type" to 1)).build(),
        ))
        // Observer callbacks are posted to the main looper, so the looper must run before the
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(changes.isNotEmpty())
        // Rows for slot 0 and for slot -1 are both kept, and they come back in insertion order.
        assertEquals(listOf("Bank", "Taxi"), rows(sn, "SpecialName", "slot_id ='0' OR slot_id ='-1'"))
        assertEquals(listOf("1"), rows(DatabaseConstants.KeyWord.URI_KW_LIST, "type"))

        val country = DatabaseConstants.BlackListAreaForCountry.URI_AREA_LIST_FOR_COUNTRY
        resolver.insert(country, values("country_code" to "OTHERS", "slot_id" to 0))
        resolver.insert(country, values("country_code" to "JP", "slot_id" to 0))
        val fromBackup = country.buildUpon().appendQueryParameter("is_from_backup", "true").build()
        assertEquals(1, resolver.delete(country, "slot_id = 0 AND country_code = 'OTHERS'", null))
        // Reading through the is_from_backup URI returns the JP row that was left after OTHERS was
        // deleted.
        assertEquals(listOf("JP"), rows(fromBackup, "country_code"))
        // The area row is inserted inside also before the update runs, so the update on slot_id=1
        // matches exactly one row.
        assertEquals(1, resolver.update(DatabaseConstants.BlackListArea.URI_AREA_LIST.also {
            resolver.insert(it, values("area_id" to 110000, "slot_id" to 1))
        }, values("equal_id" to 7), "slot_id=?", arrayOf("1")))
        assertEquals(listOf("7"), rows(DatabaseConstants.BlackListArea.URI_AREA_LIST, "equal_id"))
    }

    @Test
    fun pseudoBaseStationsReadByPosition() {
        val uri = DatabaseConstants.sUriPseudoBaseStation
        resolver.insert(uri, values("cell_id" to "4601", "station_name" to "S", "address" to "Road", "count" to 2))
        // Columns are read by index; the values written show that index 1 is cell_id, index 3 is
        // address and index 6 is count.
        resolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("4601", it.getString(1))
            assertEquals("Road", it.getString(3))
            assertEquals(2, it.getInt(6))
        }
    }

    @Test
    fun upgradeMovesOldForeignAreasIntoUnblockedCountries() {
        // Set first so that the upgrade runs with foreign-number blocking supported.
        Settings.Global.putInt(resolver, "com.oplus.blacklist.support_foreign_number_block", 1)
        // A version-1 database whose slot 0 blocked abroad (-4) and Macao (-2).
        val path = app.getDatabasePath(BlackListDatabaseHelper.DATABASE_NAME).apply { parentFile!!.mkdirs() }
        // The old file is written directly with SQLiteDatabase before the provider opens it, so
        // the provider's first open upgrades it from version 1.
        SQLiteDatabase.openOrCreateDatabase(path, null).use { db ->
            db.execSQL("CREATE TABLE area_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, area_id INTEGER, slot_id INTEGER)")
            db.execSQL("INSERT INTO area_list (area_id, slot_id) VALUES (-4, 0), (-2, 0), (310000, 1)")
            db.version = 1
        }
        // This first query opens and upgrades the database; afterwards area_list holds no row with
        // area_id -1.
        assertNull(resolver.query(DatabaseConstants.BlackListArea.URI_AREA_LIST, null, "area_id=-1", null, null)!!.use { if (it.moveToFirst()) 1 else null })

        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Slot 0, which had foreign areas, gets an unblock set of HK and TW; slot 1, which had
        // only an ordinary area, gets no set.
        assertEquals(setOf("HK", "TW"), prefs.getStringSet("harass_intercept_call_foreign_number_unblock_country_0", null))
        assertNull(prefs.getStringSet("harass_intercept_call_foreign_number_unblock_country_1", null))
        // The foreign-number switch ends up on.
        assertEquals(1, Settings.Secure.getInt(resolver, "harass_intercept_call_foreign_number_key", 0))
    }
}
