/*
 * Runs the list zones of a sync pass and leaves the settings zone to the base class. prepareSync
 * resets the upload cursor, and collectPendingRecords pages unsynced rows out as cloud records.
 * onBackupResult marks the uploaded rows as in step, and onRecovery writes downloaded records into
 * the provider. Every provider call carries the sync-adapter query parameter. uploading and
 * lastRowId live for one zone's pass, and the list zones see whatever data source the last
 * settings-zone preparation read.
 */
package com.oplus.blacklistapp.cloudsync

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import androidx.preference.PreferenceManager
import app.backup.BackupResult
import app.backup.RecoveryResult
import app.settingsync.SettingSyncAgent
import app.sim.sync.AreaSlotRecord
import app.sim.sync.BlockListRecord
import app.sim.sync.KeywordRecord
import app.sim.sync.OperatorRecord
import app.sim.sync.SyncRecord
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.oplus.blacklist.database.BlackListProvider
import com.oplus.blacklist.database.BlackListProvider.Companion.SYNC_STATE_DELETED
import com.oplus.blacklist.database.DatabaseConstants
import com.oplus.foundation.cloudsync.SyncLogger
import com.oplus.foundation.settingsync.SettingDataSource
import navigation.NavigationUtil

/**
 * Cloud sync of the blacklist module. The settings zone goes through [SettingSyncAgent]; the list
 * zones (blacklist and whitelist, keywords, keyword whitelist, special names, areas) are the rows
 * of the blacklist provider: rows changed here (sync_state not 0) go up as app.sim.sync records,
 * and their rows keep the version the cloud gives them; records that come down are written back
 * by their key columns. Where a row changed on both sides, the cloud wins unless the user chose to
 * keep the local data ([SettingDataSource.LOCAL]).
 */
internal class BlacklistSyncAgent(context: Context, private val handler: MmsSyncHandler) :
    SettingSyncAgent(context, DB_NAME, SETTINGS_ZONE, SETTINGS_RECORD, handler) {

    private val resolver = context.contentResolver

    /** The records of the running upload by record id, and the last row id handed to it. */
    private val uploading = HashMap<String, SyncRecord>()
    /**
     * Rows are paged by ascending _id, so this bound lets the next page start after the last row
     * already taken, without an offset.
     */
    private var lastRowId = 0L

    /** The data source of this pass, read when the settings zone starts. */
    private var dataSource = SettingDataSource.DEFAULT

    fun logSetValue(key: String, value: String) {
        SyncLogger.logInfo(TAG, "set $key = $value")
    }

    override fun prepareSync(zone: String, recordType: Int, cancel: CancellationSignal): Boolean {
        if (zone !in LIST_ZONES) {
            // Only the settings zone reads the data source from the handler; applyRecord in the
            // list zones uses this stored value.
            return super.prepareSync(zone, recordType, cancel).also { dataSource = handler.dataSource }
        }
        uploading.clear()
        lastRowId = 0L
        return true
    }

    override fun onRecovery(recoveryResult: RecoveryResult, cancel: CancellationSignal, zone: String, type: Int, isFullSync: Boolean): Long {
        if (zone !in LIST_ZONES) return super.onRecovery(recoveryResult, cancel, zone, type, isFullSync)
        // Counts only the records that actually changed a row; a missing data list counts as zero.
        return recoveryResult.data.orEmpty().count { applyRecord(zone, fromCloud(zone, it)) }.toLong()
    }

    private fun applyRecord(zone: String, record: SyncRecord): Boolean {
        val uri = uri(zone)
        val selection = record.toSelection(zone)
        val local = resolver.query(uri, arrayOf("sync_state", "sync_version"), selection, null, null)?.use {
            // Yields the matching local row's sync_state and sync_version, or null when no row
            // matches the record's selection.
            if (it.moveToFirst()) it.getInt(0) to it.longOrNull("sync_version") else null
        }
        // A version the row already has (such as this device's own upload) brings nothing new.
        if (local != null && (local.second == record.syncVersion || local.first != 0 && dataSource == SettingDataSource.LOCAL)) {
            return false
        }
        return when {
            // A delete that matches no row returns false, because nothing was removed.
            record.operatorType.startsWith("delete") -> resolver.delete(uri, selection, null) > 0
            // An existing row is updated with the base values only, while a new row is inserted
            // with the full values.
            local != null -> resolver.update(uri, record.toBaseContentValues(zone), selection, null) > 0
            else -> resolver.insert(uri, record.toContentValues(zone)) != null
        }
    }

    override fun collectPendingRecords(list: ArrayList<CloudMetaDataRecord?>, cancel: CancellationSignal, zone: String, type: Int, isFullSync: Boolean): Boolean {
        if (zone !in LIST_ZONES) return super.collectPendingRecords(list, cancel, zone, type, isFullSync)
        // For the keyword zone, after a page that ended at row 120, this reads sync_state!=0 AND
        // _id>120 AND type=0.
        val selection = listOfNotNull("sync_state!=0", "_id>$lastRowId", zoneSelection(zone)).joinToString(" AND ")
        // The loop stops once the list holds PAGE_SIZE entries, so entries already in the list
        // count toward the page.
        resolver.query(uri(zone), null, selection, null, "_id ASC")?.use { cursor ->
            while (list.size < PAGE_SIZE && cursor.moveToNext()) {
                val version = cursor.longOrNull("sync_version")
                val operator = when {
                    // A row marked deleted goes up as a delete, a row the cloud never versioned
                    // goes up as a create, and any other row goes up as a replace.
                    cursor.getInt(cursor.getColumnIndexOrThrow("sync_state")) == SYNC_STATE_DELETED -> "delete"
                    version == null -> "create"
                    else -> "replace"
                }
                val record = fromCursor(zone, cursor, version, operator)
                // Advanced row by row, so the next call resumes after the last row handed out.
                lastRowId = record.id
                // Kept by key so that onBackupResult can find the row again, together with the
                // time stamp it was read with.
                uploading[record.key] = record
                list.add(CloudMetaDataRecord().apply {
                    sysRecordId = record.key
                    sysRecordType = zone
                    operatorType = operator
                    fields = gson.toJson(record)
                    sysDataType = 1
                    // A row without a version goes up with version 0.
                    sysVersion = version ?: 0L
                })
            }
            // Reports more only when the page is full and the cursor still has a row beyond it.
            return list.size >= PAGE_SIZE && cursor.moveToNext()
        }
        return false
    }

    override fun onBackupResult(backupResult: BackupResult, cancel: CancellationSignal, zone: String, type: Int): Boolean {
        if (zone !in LIST_ZONES) return super.onBackupResult(backupResult, cancel, zone, type)
        backupResult.successData?.filterNotNull()?.forEach { done ->
            val record = uploading.remove(done.sysRecordId) ?: return@forEach
            // Only a row left as it was read is now in step with the cloud.
            val where = "_id=${record.id} AND time_stamp=${record.timeStamp}"
            // A deleted row is removed for good only if it is still marked deleted and unchanged;
            // otherwise it stays for a later pass.
            if (record.operatorType == "delete") {
                resolver.delete(uri(zone), "$where AND sync_state=$SYNC_STATE_DELETED", null)
            } else {
                val values = ContentValues().apply {
                    put("sync_state", 0)
                    // The version the cloud returned becomes the row's sync_version, which later
                    // lets applyRecord skip this row's own record when it comes back down.
                    put("sync_version", done.sysVersion)
                }
                resolver.update(uri(zone), values, where, null)
            }
        }
        // Records missing from successData stay in uploading until prepareSync clears it.
        return true
    }

    /**
     * The keyword-whitelist zone counts only where it is supported; a row with a non-zero
     * sync_state in any other list zone makes the whole store dirty.
     */
    override fun hasDirty(): Boolean = super.hasDirty() || LIST_ZONES.any { zone ->
        (zone != KW_WT_ZONE || NavigationUtil.isKwWtSupported()) &&
            resolver.query(uri(zone), arrayOf("_id"), listOfNotNull("sync_state!=0", zoneSelection(zone)).joinToString(" AND "), null, null)
                ?.use { it.count > 0 } == true
    }

    /** Another account: every row goes up to it as new, and deletions for the old one are dropped. */
    override fun clearLocalSettings(force: Boolean) {
        super.clearLocalSettings(force)
        // Both keyword zones share one URI, so distinct keeps that table from being processed
        // twice.
        LIST_ZONES.map { uri(it) }.distinct().forEach { uri ->
            resolver.delete(uri, "sync_state=$SYNC_STATE_DELETED", null)
            resolver.update(uri, ContentValues().apply {
                put("sync_state", 1)
                // With no version left, the next upload sends every row as a create.
                putNull("sync_version")
            }, null, null)
        }
    }

    /**
     * Both keyword zones map to the keyword table, which zoneSelection then splits by type.
     */
    private fun uri(zone: String): Uri = when (zone) {
        BLOCK_ZONE -> BlackListProvider.BlacklistContract.CONTENT_URI
        SN_ZONE -> DatabaseConstants.SpecialName.URI_SN_LIST
        AREA_ZONE -> DatabaseConstants.BlackListArea.URI_AREA_LIST
        else -> DatabaseConstants.KeyWord.URI_KW_LIST
    }.buildUpon().appendQueryParameter(DatabaseConstants.CALLER_IS_SYNCADAPTER, "true").build()

    private fun zoneSelection(zone: String): String? = when (zone) {
        KW_ZONE -> "type=0"
        KW_WT_ZONE -> "type=1"
        else -> null
    }

    /**
     * Reads SQL NULL as null, which is how a row the cloud never versioned is told apart.
     */
    private fun Cursor.longOrNull(column: String): Long? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }

    private fun fromCursor(zone: String, c: Cursor, version: Long?, operator: String): SyncRecord {
        fun int(column: String) = c.getInt(c.getColumnIndexOrThrow(column))
        fun text(column: String) = c.getString(c.getColumnIndexOrThrow(column))
        val id = c.getLong(c.getColumnIndexOrThrow("_id"))
        val time = c.getLong(c.getColumnIndexOrThrow("time_stamp"))
        return when (zone) {
            // A null number becomes an empty string; the same applies to SpecialName and keyword
            // below.
            BLOCK_ZONE -> BlockListRecord(id, text("number") ?: "", int("block_type"), int("list_type"), text("note"), int("function_type"), time, version, operator)
            SN_ZONE -> OperatorRecord(id, text("SpecialName") ?: "", int("slot_id"), time, version, operator)
            AREA_ZONE -> AreaSlotRecord(id, int("area_id"), c.longOrNull("equal_id")?.toInt(), int("slot_id"), time, version, operator)
            else -> KeywordRecord(id, text("keyword") ?: "", int("slot_id"), time, version, operator)
        }
    }

    /** The record that came down; its key columns and values are its JSON fields. */
    private fun fromCloud(zone: String, cloud: CloudMetaDataRecord): SyncRecord {
        val version = cloud.sysVersion
        // A record without an operator type is treated as a create.
        val operator = cloud.operatorType ?: "create"
        return when (zone) {
            BLOCK_ZONE -> gson.fromJson(cloud.fields, BlockListRecord::class.java).run {
                // The record is rebuilt with id 0 and the download's version and operator,
                // replacing whatever the JSON fields held for them.
                BlockListRecord(0, number, blockType, listType, note, functionType, timeStamp, version, operator)
            }
            SN_ZONE -> gson.fromJson(cloud.fields, OperatorRecord::class.java).run {
                OperatorRecord(0, specialName, slotId, timeStamp, version, operator)
            }
            AREA_ZONE -> gson.fromJson(cloud.fields, AreaSlotRecord::class.java).run {
                AreaSlotRecord(0, areaId, equalId, slotId, timeStamp, version, operator)
            }
            else -> gson.fromJson(cloud.fields, KeywordRecord::class.java).run {
                KeywordRecord(0, keyword, slotId, timeStamp, version, operator)
            }
        }
    }

    companion object {
        private const val TAG = "BlacklistSyncAgent"
        private const val DB_NAME = "blacklist_setting_sync.db"
        private const val SETTINGS_ZONE = "blacklist_settings"
        private const val SETTINGS_RECORD = "blacklist_setting"
        private const val BLOCK_ZONE = "black_white_list"
        private const val KW_ZONE = "kw_list"
        private const val KW_WT_ZONE = "kw_wt_list"
        private const val SN_ZONE = "sn_list"
        private const val AREA_ZONE = "area_list"
        private val LIST_ZONES = setOf(BLOCK_ZONE, KW_ZONE, KW_WT_ZONE, SN_ZONE, AREA_ZONE)
        /**
         * The upper bound on the records collected in one collectPendingRecords call.
         */
        private const val PAGE_SIZE = 100

        /** The data source the user chose for the next sync (preference [key], -1 for none). */
        fun loadDataSource(context: Context, key: String): SettingDataSource =
            SettingDataSource.of(PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1))
    }
}
