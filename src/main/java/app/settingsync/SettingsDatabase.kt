/*
 * An SQLite helper keeps one table, settings, holding id, key, value and sys_version at schema
 * version 1, and hands out one shared helper per database name. Callers pass their own
 * SQLiteDatabase handle to delete, insert, query and update. Each of these locks on the helper and
 * turns any thrown error into a logged failure value: 0 rows, -1 or a null cursor.
 */
package app.settingsync

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.oplus.foundation.cloudsync.SyncLogger

class SettingsDatabase private constructor(context: Context, name: String) :
    SQLiteOpenHelper(context, name, null, 1, null) {

    companion object {

        // One helper per database name, shared by all callers.
        private val instances = HashMap<String, SettingsDatabase>()

        /**
         * Locking the companion means two threads asking for the same name get one helper, not
         * two.
         */
        @Synchronized
        fun getInstance(context: Context, dbName: String): SettingsDatabase {
            var settingsDatabase: SettingsDatabase? = instances[dbName]
            // The first caller's context is the one kept, and later calls with that name ignore
            // theirs.
            if (settingsDatabase == null) {
                settingsDatabase = SettingsDatabase(context, dbName)
                instances[dbName] = settingsDatabase
            }
            return settingsDatabase
        }

    }

    fun delete(db: SQLiteDatabase, whereClause: String, whereArgs: Array<String>): Int {
        // Every accessor, query included, locks on this helper, so calls through one helper run
        // one at a time.
        synchronized(this) {
            return try {
                db.delete("settings", whereClause, whereArgs)
            } catch (e: Throwable) {
                SyncLogger.logError("SettingsSyncAgent", "delete error = ${e}")
                0
            }
        }
    }

    fun insert(db: SQLiteDatabase, nullColumnHack: String?, values: ContentValues): Long {
        synchronized(this) {
            return try {
                db.insert("settings", nullColumnHack, values)
            } catch (e: Throwable) {
                SyncLogger.logError("SettingsSyncAgent", "insert error = ${e}")
                -1L
            }
        }
    }

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL("CREATE TABLE settings (id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT, value TEXT, sys_version INTEGER);")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    @Synchronized
    fun query(
        db: SQLiteDatabase,
        columns: Array<String>,
        selection: String?,
        selectionArgs: Array<String>?,
        groupBy: String?,
        having: String?,
        orderBy: String?
    ): Cursor? {
        return try {
            db.query("settings", columns, selection, selectionArgs, groupBy, having, orderBy)
        } catch (e: Throwable) {
            SyncLogger.logError("SettingsSyncAgent", "query error = ${e}")
            // Callers must null-check the cursor before reading it.
            null
        }
    }

    fun update(
        db: SQLiteDatabase,
        values: ContentValues,
        whereClause: String,
        whereArgs: Array<String>
    ): Int {
        synchronized(this) {
            return try {
                db.update("settings", values, whereClause, whereArgs)
            } catch (e: Throwable) {
                SyncLogger.logError("SettingsSyncAgent", "update error = ${e}")
                0
            }
        }
    }

}
