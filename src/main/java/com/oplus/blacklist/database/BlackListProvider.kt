/*
 * Serves the blacklist tables through a ContentProvider. Every call resolves its table from the
 * URI with target. For callers other than sync, queries, updates and deletes gain a not-deleted
 * filter from live. Writes pass through prepare, which adds reverse numbers and sync marks, and
 * each change notifies the URI that was used.
 */
package com.oplus.blacklist.database

import android.content.ContentProvider
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * The blacklist store under [DatabaseConstants.AUTHORITY]: one path per table, `<table>/<id>` for
 * one row. Local writes to the synced tables mark the rows changed (sync_state 1, time_stamp now)
 * unless the values set sync_state themselves, as cloud sync does. A local delete of a row that the
 * cloud holds (it has a sync_version) keeps it as a deletion to upload (sync_state 2), hidden from
 * other callers; URIs with [DatabaseConstants.CALLER_IS_SYNCADAPTER] see and delete every row.
 * Every write notifies the URI.
 */
class BlackListProvider : ContentProvider() {

    /** The blacklist and whitelist rows (list_type 1 blocked, 2 allowed, 3 both). */
    object BlacklistContract {
        @JvmField
        val CONTENT_URI: Uri = Uri.withAppendedPath(DatabaseConstants.AUTHORITY_URI, "blacklist")

        @JvmField
        val PROJECTION = arrayOf(
            "_id", "number", "name", "block_type", "photo_id", "contactID", "list_type", "note", "function_type",
        )
    }

    object AreaQuery {
        /** The area ids of the old foreign areas: Hong Kong, Macao, Taiwan and abroad. */
        @JvmField
        val FOREIGN_AREA_ARGS = arrayOf("-1", "-2", "-3", "-4")
    }

    /**
     * The helper is lazy because the context exists only after the provider is attached, so the
     * database opens on first use rather than in onCreate.
     */
    private val helper by lazy { BlackListDatabaseHelper.getInstance(context!!) }

    override fun onCreate(): Boolean = true

    /** The table and, for `<table>/<id>`, the selection narrowed to that row. */
    private fun target(uri: Uri, selection: String?): Pair<String, String?> {
        val segments = uri.pathSegments
        // Only table names from the helper's map are served; any other name, or an empty path,
        // throws.
        val table = segments.firstOrNull()?.takeIf { it in BlackListDatabaseHelper.TABLES }
            ?: throw IllegalArgumentException("Unknown URI $uri")
        if (segments.size == 1) return table to selection
        // A non-numeric id throws NumberFormatException, and path segments after the id are
        // ignored.
        val id = segments[1].toLong()
        // blacklist/5 with selection "list_type=1" gives "_id=5 AND (list_type=1)".
        return table to (if (selection.isNullOrEmpty()) "_id=$id" else "_id=$id AND ($selection)")
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val (table, where) = target(uri, selection)
        return helper.readableDatabase.query(table, projection, live(uri, table, where), selectionArgs, null, null, sortOrder).apply {
            setNotificationUri(context!!.contentResolver, uri)
        }
    }

    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/${target(uri, null).first}"

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val (table, _) = target(uri, null)
        // The values are copied so prepare leaves the caller's values unchanged.
        val row = ContentValues(values ?: ContentValues())
        prepare(table, row)
        val id = helper.writableDatabase.insert(table, null, row)
        if (id < 0) return null
        notify(uri)
        // The row URI is rebuilt from the table, so query parameters on the incoming URI aren't
        // carried over.
        return ContentUris.withAppendedId(Uri.withAppendedPath(DatabaseConstants.AUTHORITY_URI, table), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, where) = target(uri, selection)
        val row = ContentValues(values ?: ContentValues())
        prepare(table, row)
        // Rows marked deleted aren't updated unless the sync adapter calls. When the values lack
        // sync_state, the rows are marked changed again, even for the sync adapter.
        val count = helper.writableDatabase.update(table, row, live(uri, table, where), selectionArgs)
        if (count > 0) notify(uri)
        return count
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, where) = target(uri, selection)
        val db = helper.writableDatabase
        // live returns where unchanged for tables without sync and for the sync adapter, and only
        // then are rows really removed.
        val count = if (live(uri, table, where) == where) {
            db.delete(table, where, selectionArgs)
        } else {
            // For other callers, rows the cloud holds become deletions (only those not already
            // deleted), rows it never saw are removed, and the count sums both. For example, a row
            // with sync_version 3 stays, with sync_state 2 and its time_stamp unchanged.
            val deleted = ContentValues().apply { put("sync_state", SYNC_STATE_DELETED) }
            db.update(table, deleted, and("sync_version IS NOT NULL", live(uri, table, where)), selectionArgs) +
                db.delete(table, and("sync_version IS NULL", where), selectionArgs)
        }
        if (count > 0) notify(uri)
        return count
    }

    /** [where] narrowed to the rows not deleted, for callers other than cloud sync. */
    private fun live(uri: Uri, table: String, where: String?): String? =
        if (table !in BlackListDatabaseHelper.SYNC_TABLES || uri.getBooleanQueryParameter(DatabaseConstants.CALLER_IS_SYNCADAPTER, false)) {
            where
        } else {
            and("sync_state!=$SYNC_STATE_DELETED", where)
        }

    /**
     * The caller's selection is wrapped in parentheses so an OR can't escape: "a=1 OR b=2" becomes
     * "sync_state!=2 AND (a=1 OR b=2)".
     */
    private fun and(condition: String, where: String?) = if (where.isNullOrEmpty()) condition else "$condition AND ($where)"

    /** All operations in one transaction. */
    override fun applyBatch(operations: ArrayList<ContentProviderOperation>): Array<ContentProviderResult> {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            // The operations run through this provider's insert, update and delete on the same
            // database and thread, so they join the transaction. An exception skips
            // setTransactionSuccessful, and everything rolls back.
            return super.applyBatch(operations).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    private fun prepare(table: String, row: ContentValues) {
        if (row.containsKey("number") && (table == "blacklist" || table == "call_record_custom_list")) {
            // reverse_number is the number read backwards, so "12345" gives "54321"; a null number
            // gives null.
            row.put("reverse_number", row.getAsString("number")?.reversed())
        }
        // Values that carry sync_state, as cloud sync sends them, are left as they are, time_stamp
        // included.
        if (table in BlackListDatabaseHelper.SYNC_TABLES && !row.containsKey("sync_state")) {
            row.put("sync_state", 1)
            row.put("time_stamp", System.currentTimeMillis())
        }
    }

    private fun notify(uri: Uri) {
        context!!.contentResolver.notifyChange(uri, null)
    }

    companion object {
        /** sync_state of a row deleted here that the cloud still holds. */
        const val SYNC_STATE_DELETED = 2
    }
}
