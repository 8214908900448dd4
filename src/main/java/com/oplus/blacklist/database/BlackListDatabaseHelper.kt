/*
 * Creates and upgrades the blacklist SQLite schema from a single table map, so new installs and
 * upgrades end with the same tables and columns. getInstance keeps one helper per application. An
 * upgrade creates missing tables, adds missing columns, and then runs the foreign-area migration
 * on the complete schema.
 */
package com.oplus.blacklist.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oplus.utils.ForeignInfoUtil

/**
 * The blacklist database. The list tables carry the sync columns of app.sim.sync's records:
 * sync_state (0 in step with the cloud, 1 changed here), sync_version, time_stamp.
 */
class BlackListDatabaseHelper private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, DATABASE_NAME, null, DATABASE_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        createTables(db)
    }

    /** Version 2 brought the foreign-number rules: the old foreign areas move into them. */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Tables missing from the old version are created whole first, so only the older tables
        // get columns added.
        createTables(db)
        addMissingColumns(db)
        // The migration runs last, once every table has its current columns.
        ForeignInfoUtil.markUpgradeAndMigrate(db)
    }

    /** Tables of an older version get the columns they lack, such as the sync columns. */
    private fun addMissingColumns(db: SQLiteDatabase) {
        TABLES.forEach { (table, columns) ->
            val present = db.rawQuery("PRAGMA table_info($table)", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(1) else null }.toSet()
            }
            // Each definition is split on ", ", and its column name is the text before the first
            // space: "sync_state INTEGER DEFAULT 1" names sync_state. Old rows take an added
            // column's DEFAULT, so existing rows get sync_state 1 (changed here) and time_stamp 0.
            columns.split(", ").filter { it.substringBefore(' ') !in present }.forEach {
                db.execSQL("ALTER TABLE $table ADD COLUMN $it")
            }
        }
    }

    private fun createTables(db: SQLiteDatabase) {
        // IF NOT EXISTS lets this run against a database that already has some of the tables.
        TABLES.forEach { (table, columns) ->
            db.execSQL("CREATE TABLE IF NOT EXISTS $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
        }
    }

    companion object {
        const val DATABASE_NAME = "blacklist.db"
        const val DATABASE_VERSION = 2
        /**
         * sync_version has no default, so it stays NULL until it is set.
         */
        private const val SYNC_COLUMNS = "sync_state INTEGER DEFAULT 1, sync_version INTEGER, time_stamp INTEGER DEFAULT 0"

        /** Table name to its columns after _id; the tables of [SYNC_TABLES] end with the sync columns. */
        val TABLES = linkedMapOf(
            "blacklist" to "number TEXT, name TEXT, block_type INTEGER DEFAULT 0, photo_id INTEGER DEFAULT 0, " +
                "contactID INTEGER DEFAULT 0, list_type INTEGER DEFAULT 1, note TEXT, function_type INTEGER DEFAULT 0, " +
                "reverse_number TEXT, $SYNC_COLUMNS",
            "kw_list" to "keyword TEXT, slot_id INTEGER DEFAULT -1, type INTEGER DEFAULT 0, $SYNC_COLUMNS",
            "sn_list" to "SpecialName TEXT, slot_id INTEGER DEFAULT -1, $SYNC_COLUMNS",
            "area_list" to "area_id INTEGER, equal_id INTEGER, slot_id INTEGER DEFAULT -1, $SYNC_COLUMNS",
            "area_list_for_country" to "country_code TEXT, slot_id INTEGER DEFAULT -1",
            "pseudo_base_station" to "cell_id TEXT, station_name TEXT, address TEXT, date INTEGER, is_read INTEGER DEFAULT 0, " +
                "count INTEGER DEFAULT 0, latitude REAL, longitude REAL",
            "call_record_custom_list" to "number TEXT, name TEXT, photo_id INTEGER DEFAULT 0, contactID INTEGER DEFAULT 0, " +
                "reverse_number TEXT",
        )
        /**
         * These are the tables whose rows the provider tracks for cloud sync; the other three
         * tables have no sync columns.
         */
        val SYNC_TABLES = setOf("blacklist", "kw_list", "sn_list", "area_list")

        @Volatile
        private var instance: BlackListDatabaseHelper? = null

        /** The helper of the application that [context] belongs to. */
        @JvmStatic
        fun getInstance(context: Context): BlackListDatabaseHelper = synchronized(this) {
            val app = context.applicationContext
            // A different application context replaces the cached helper; the same one reuses it.
            instance?.takeIf { it.appContext === app } ?: BlackListDatabaseHelper(app).also { instance = it }
        }
    }
}
