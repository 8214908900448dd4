/*
 * Keeps a local SQLite table of setting keys, resolved local values and server versions in step
 * with cloud records for one zone, acting as that zone's sync callback. A session starts with
 * prepareSync, which snapshots the supported keys. onRecovery then merges each page of cloud
 * records against the table and the live settings, applying cloud values or queuing local ones; on
 * the last page it also queues create records for supported keys never seen. collectPendingRecords
 * hands the queued records out, and onBackupResult writes the returned server versions back into
 * the table. Cross-call state is cleared only by prepareSync or close.
 */
package app.settingsync

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.CancellationSignal
import app.backup.BackupResult
import app.backup.RecoveryResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType
import com.oplus.foundation.cloudsync.CloudSyncCallback
import com.oplus.foundation.cloudsync.RequestSource
import com.oplus.foundation.cloudsync.SyncLogger
import com.oplus.foundation.settingsync.SettingDataSource

/**
 * Every callback first compares its zone argument with zoneName; calls for other zones do no work
 * and return a neutral result.
 */
internal open class SettingSyncAgent(
    context: Context,
    dbName: String,
    private val zoneName: String,
    private val recordName: String,
    private val setting: SettingSource
) : CloudSyncCallback {
    /**
     * Supported keys still unhandled in the current session. Handled keys are removed from it, so
     * the set shrinks across recovery pages, and whatever is left after the last page becomes
     * create records.
     */
    private var cloudKeys: HashSet<String> = HashSet()
    /**
     * Queued "replace" records carrying live values that differ from the cloud; drained by
     * collectPendingRecords.
     */
    private val localChanges = ArrayList<CloudMetaDataRecord>()
    /**
     * Queued "create" records for supported keys that have a live value but no cloud record.
     */
    private val createdRecords = ArrayList<CloudMetaDataRecord>()
    /**
     * Last payload queued for each key, read by updateBackupRecord to know which local value to
     * store once the server returns a version.
     */
    private val recordsByKey: HashMap<String, SettingData> = HashMap<String, SettingData>()
    /**
     * Keys already handled on an earlier recovery page, so the final full-table pass skips them
     * instead of treating their rows as unused.
     */
    private val recoveredKeys: HashSet<String> = HashSet()
    /**
     * Only fields marked with the Expose annotation are written to or read from record payloads.
     */
    val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
    private val dbHelper: SettingsDatabase = SettingsDatabase.getInstance(context, dbName)

    private var totalCount = 0L

    public override fun prepareSync(zone: String, recordType: Int, cancel: CancellationSignal): Boolean {
        // Returns false only when the setting source reports itself unsupported, which also leaves
        // cloudKeys empty so no key is merged or created.
        return if (zoneName == zone) resetState() else true
    }

    private fun resetState(): Boolean {
        val result = setting.isSupported()
        if (result) {
            cloudKeys = copyLocalKeys()
        } else {
            cloudKeys.clear()
        }
        localChanges.clear()
        createdRecords.clear()
        recordsByKey.clear()
        recoveredKeys.clear()
        // totalCount is the running total that onRecovery returns, so it must restart at zero for
        // each session.
        totalCount = 0L
        return result
    }

    private fun createRecord(key: String, value: String): CloudMetaDataRecord {
        val processedValue = setting.resolveValue(key, value)
        // New entries use id -1 and version 0; the table row is written later, when the backup
        // response supplies the real version.
        val data = SettingData(-1L, key, value, processedValue, 0L)
        recordsByKey[key] = data

        return CloudMetaDataRecord().apply {
            sysRecordId = key
            sysRecordType = recordName
            operatorType = "create"
            fields = gson.toJson(data)
            // Unlike toUploadRecord, no sysVersion is set, because the record does not yet exist
            // in the cloud.
            sysDataType = 1
        }
    }

    /**
     * The value argument is the resolved local form; every caller passes data.localValue, so the
     * "value" column never holds the raw cloud value.
     */
    private fun buildContentValues(key: String, value: String, sysVersion: Long): ContentValues {
        return ContentValues().apply {
            put("key", key)
            put("value", value)
            put("sys_version", sysVersion)
        }
    }

    override fun isSyncEnabled(zone: String): Boolean {
        return if (zoneName == zone) setting.isSyncEnabled() else true
    }

    public override fun collectPendingRecords(
        list: ArrayList<CloudMetaDataRecord?>,
        cancel: CancellationSignal,
        zone: String,
        type: Int,
        isFullSync: Boolean
    ): Boolean {
        if (zoneName == zone) {
            // Creates go before replaces, and both queues are cleared so a record is handed out
            // only once; the method always returns false.
            list.addAll(createdRecords)
            list.addAll(localChanges)
            createdRecords.clear()
            localChanges.clear()
        }
        return false
    }

    @Throws(InterruptedException::class)
    public override fun onBackupResult(backupResult: BackupResult, cancel: CancellationSignal, zone: String, type: Int): Boolean {
        if (zoneName == zone) {
            // Per-record failures are swallowed by runCatching, so one bad response does not stop
            // the rest; false is returned only when no writable database is available.
            val db = dbHelper.writableDatabase ?: return false
            val successData = backupResult.successData
            SyncLogger.logInfo(TAG, "onBackupResult successData.successData = " + backupResult.successData)
            SyncLogger.logInfo(TAG, "onBackupResult successData.errorData = " + backupResult.errorData)
            successData?.filterNotNull()?.forEach { responseRecord ->
                runCatching { updateBackupRecord(db, responseRecord) }
            }
        }
        return true
    }

    override fun onBackupError(
        dataType: CloudDataType?,
        error: CloudKitError,
        cancel: CancellationSignal,
        zone: String,
        recordType: Int
    ) {
        SyncLogger.logError(TAG, "onBackupError zone = " + zoneName + error.errorMsg)
    }

    public override fun onRecovery(
        recoveryResult: RecoveryResult,
        cancel: CancellationSignal,
        zone: String,
        type: Int,
        isFullSync: Boolean
    ): Long {
        return if (zoneName == zone) {
            val list = recoveryResult.data ?: return 0L
            // syncKeys is the same set object as cloudKeys, so removals made here persist into
            // later pages and into queueCreateRecords.
            val syncKeys = cloudKeys
            val db = dbHelper.writableDatabase ?: return 0L
            var updatedCount = 0L
            val map = HashMap<String, SettingData>()

            list.forEach { record ->
                val cloudEntry = toSettingEntry(record)
                // Cloud records for keys outside the supported set are dropped before any merging.
                if (syncKeys.contains(cloudEntry.key)) {
                    map[cloudEntry.key] = cloudEntry
                }
            }
            // On pages with more data, only local rows whose keys appear on this page are read; on
            // the last page the whole table is scanned so stale rows can be deleted and local-only
            // edits detected.
            updatedCount += if (recoveryResult.hasMoreData) {
                queryInBatches(db, map, syncKeys)
            } else {
                var localCount = 0L
                runCatching {
                    dbHelper.query(db, COLUMNS, null, null, null, null, null)?.use { localCursor ->
                        SyncLogger.logInfo(TAG, "onRecovery local count = " + localCursor.count)
                        localCount = checkAndRecoveryData(localCursor, map, syncKeys, db)
                    }
                }.onFailure { SyncLogger.logError(TAG, "onRecovery checkAndRecoveryData error = $it") }
                localCount
            }

            // After the local-row passes, map holds only cloud entries with no matching local row,
            // which recoverRecords inserts.
            recoverRecords(db, syncKeys, map)

            // Counts those row-less cloud entries whether or not applying them succeeded.
            updatedCount += map.size
            if (!recoveryResult.hasMoreData) {
                // Only after the last page is it known which supported keys have no cloud record
                // at all.
                queueCreateRecords(syncKeys)
            }
            totalCount += updatedCount
            totalCount
        } else 0L
    }

    /**
     * Handles cloud entries with no local row: a missing live value or a value differing from the
     * cloud is overwritten with the cloud value unless the data source is LOCAL, in which case the
     * live value is queued for upload; a row is inserted only when the live value matches or was
     * applied successfully.
     */
    private fun recoverRecords(db: SQLiteDatabase, syncKeys: HashSet<String>, map: HashMap<String, SettingData>) {
        map.values.forEach { data ->
            SyncLogger.logInfo(TAG, "onRecovery first recovery data = " + toDebugString(data))
            recoveredKeys.add(data.key)
            // Skips keys no longer in syncKeys, so each key is merged at most once per session.
            if (!syncKeys.remove(data.key)) return@forEach

            val realValue = setting.getValue(data.key)
            if (realValue == null) {
                if (applySetting(data.key, data.value)) {
                    val value = buildContentValues(data.key, data.localValue, data.sysVersion)
                    dbHelper.insert(db, null, value)
                }
            } else if (realValue == data.value) {
                val value = buildContentValues(data.key, data.localValue, data.sysVersion)
                dbHelper.insert(db, null, value)
            } else {
                if (setting.dataSource == SettingDataSource.LOCAL) {
                    localChanges.add(toUploadRecord(data, realValue))
                } else if (applySetting(data.key, data.value)) {
                    val value = buildContentValues(data.key, data.localValue, data.sysVersion)
                    dbHelper.insert(db, null, value)
                }
            }
        }
    }

    /**
     * ORs escaped key equality terms into one selection, so for example 2000 keys become three
     * queries of 998, 998 and 4 keys.
     */
    private fun queryInBatches(db: SQLiteDatabase, map: HashMap<String, SettingData>, syncKeys: HashSet<String>): Long {
        var index = 0
        var total: Long = 0

        // query local rows in chunks of 998 keys
        val selection = StringBuilder()
        for (key in map.keys) {
            if (selection.isEmpty()) {
                selection.append("key").append("=").append(DatabaseUtils.sqlEscapeString(key))
            } else {
                selection.append(" OR ").append("key").append("=").append(DatabaseUtils.sqlEscapeString(key))
            }
            index++
            if (index >= 998) {
                total += batchRecoverData(db, selection.toString(), map, syncKeys)
                selection.clear()
                index = 0
            }
        }
        if (selection.isNotEmpty()) {
            total += batchRecoverData(db, selection.toString(), map, syncKeys)
        }

        return total
    }

    private fun batchRecoverData(
        db: SQLiteDatabase,
        selection: String,
        map: HashMap<String, SettingData>,
        syncKeys: HashSet<String>,
    ): Long {
        var updatedCount: Long = 0
        runCatching {
            dbHelper.query(db, COLUMNS, selection, null, null, null, null)?.use { localCursor ->
                SyncLogger.logInfo(TAG, "onRecovery local count = " + localCursor.count)
                while (localCursor.moveToNext()) {
                    val key = localCursor.getString(1)
                    recoveredKeys.add(key)

                    // A row whose key is no longer pending is deleted; because the selection only
                    // matches this page's keys, this affects duplicates or keys already handled.
                    if (!syncKeys.remove(key)) {
                        SyncLogger.logInfo(TAG, "batchRecoveryData delete unused key")
                        dbHelper.delete(db, "key=?", arrayOf(key))
                        continue
                    }

                    val data = map.remove(key) ?: continue
                    val value: String? = setting.getValue(key)
                    val settingEntry = readSettingEntry(localCursor, key)
                    if (mergeRecord(db, settingEntry, data, value)) {
                        updatedCount++
                    }
                }
            }
        }.onFailure { SyncLogger.logError(TAG, "onRecovery checkAndRecoveryData error = $it") }
        return updatedCount
    }

    /**
     * Runs on the last page over every local row; rows for unsupported keys are deleted, and rows
     * with no cloud entry are checked for local-only edits by comparing the resolved live value
     * with the stored local value.
     */
    private fun checkAndRecoveryData(
        localCursor: Cursor,
        map: HashMap<String, SettingData>,
        syncKeys: HashSet<String>,
        db: SQLiteDatabase,
    ): Long {
        var updatedCount: Long = 0

        while (localCursor.moveToNext()) {
            val key = localCursor.getString(1)

            if (recoveredKeys.contains(key)) {
                SyncLogger.logInfo(TAG, "this key is recovery")
                continue
            } else {
                SyncLogger.logInfo(TAG, "checkAndRecoveryData local db key = $key")
            }

            if (!syncKeys.remove(key)) {
                SyncLogger.logInfo(TAG, "checkAndRecoveryData delete unused key")
                dbHelper.delete(db, "key=?", arrayOf(key))
                continue
            }

            val data: SettingData? = map.remove(key)
            val value: String? = setting.getValue(key)
            val settingEntry = readSettingEntry(localCursor, key)
            if (data == null) {
                if (value != null && setting.resolveValue(key, value) != settingEntry.localValue) {
                    SyncLogger.logInfo(TAG, "checkAndRecoveryData only local change update realValue = " + toDebugString(SettingData(-1L, key, value, "", 0L)))
                    localChanges.add(toUploadRecord(settingEntry, value))
                } else {
                    SyncLogger.logInfo(TAG, "checkAndRecoveryData not change realValue = " + toDebugString(SettingData(-1L, key, value ?: "null", "", 0L)))
                }
                continue
            }

            if (mergeRecord(db, settingEntry, data, value)) {
                updatedCount++
            }
        }
        return updatedCount
    }

    /**
     * Returns true unless the live value is queued for upload. Live null always takes the cloud
     * value; a differing value takes the cloud value only when the server version moved and the
     * data source is not LOCAL; an equal value just refreshes the stored version.
     */
    private fun mergeRecord(
        db: SQLiteDatabase,
        settingEntry: SettingData,
        data: SettingData,
        value: String?
    ): Boolean {
        return if (value == null) {
            SyncLogger.logInfo(TAG, "checkAndRecoveryData realValue is null")
            updateIfChanged(db, data, settingEntry, null)
        } else if (data.value != value) {
            if (data.sysVersion != settingEntry.sysVersion && setting.dataSource != SettingDataSource.LOCAL) {
                SyncLogger.logInfo(TAG, "checkAndRecoveryData server change update settingData = " + toDebugString(data))
                updateIfChanged(db, data, settingEntry, value)
            } else {
                SyncLogger.logInfo(TAG, "checkAndRecoveryData local change update dataSource:${setting.dataSource}")
                localChanges.add(toUploadRecord(settingEntry, value))
                false
            }
        } else {
            SyncLogger.logInfo(TAG, "checkAndRecoveryData has same value")
            if (data.sysVersion != settingEntry.sysVersion) {
                updateRecordValue(db, data)
            }
            true
        }
    }

    /**
     * Keys with a null live value get no create record and are logged only on failure.
     */
    private fun queueCreateRecords(syncKeys: HashSet<String>) {
        syncKeys.forEach { key ->
            SyncLogger.logInfo(TAG, "onRecovery need add key = $key")
            runCatching {
                setting.getValue(key)?.let { value -> createdRecords.add(createRecord(key, value)) }
            }.onFailure { SyncLogger.logError(TAG, "onRecovery error = $it") }
        }
    }

    private fun applySetting(key: String, value: String): Boolean {
        return setting.updateSetting(key, value)
    }

    /**
     * Mutates the passed entry so its value is the live value and its localValue the resolved
     * form; keeps its sysVersion, which the server uses for the replace.
     */
    private fun toUploadRecord(data: SettingData, realValue: String): CloudMetaDataRecord {
        recordsByKey[data.key] = data
        // cloud value
        data.value = realValue
        // local value
        data.localValue = setting.resolveValue(data.key, realValue)
        return CloudMetaDataRecord().apply {
            sysVersion = data.sysVersion
            sysRecordId = data.key
            fields = gson.toJson(data)
            sysRecordType = recordName
            operatorType = "replace"
            sysDataType = 1
        }
    }

    private fun toSettingEntry(record: CloudMetaDataRecord): SettingData {
        // The payload's own key feeds resolveValue, while the returned entry takes its key from
        // sysRecordId and id 0.
        val data = gson.fromJson(record.fields, SettingData::class.java)
        val processedValue = setting.resolveValue(data.key, data.value)
        return SettingData(0L, record.sysRecordId, data.value, processedValue, record.sysVersion)
    }

    /**
     * Always returns true; the table row is rewritten only when the cloud value was applied and
     * its local value or version differs from the stored row.
     */
    private fun updateIfChanged(db: SQLiteDatabase, cloudData: SettingData, settingEntry: SettingData, realValue: String?): Boolean {
        if (cloudData.value != realValue && applySetting(cloudData.key, cloudData.value)) {
            if (cloudData.localValue != settingEntry.localValue || cloudData.sysVersion != settingEntry.sysVersion) {
                updateRecordValue(db, cloudData)
            }
        }
        return true
    }

    private fun updateRecordValue(db: SQLiteDatabase, data: SettingData) {
        val values = ContentValues().apply {
            put("value", data.localValue)
            put("sys_version", data.sysVersion)
        }
        dbHelper.update(db, values, "key=?", arrayOf(data.key))
    }

    private fun updateBackupRecord(db: SQLiteDatabase, record: CloudBackupResponseRecord) {
        val key = record.sysRecordId
        // Keys not queued in this session have no payload and are skipped, leaving their rows
        // untouched.
        val localValue = recordsByKey[key]?.localValue
        if (localValue != null) {
            SyncLogger.logInfo(TAG, "updateBackupRecord key = $key")
            val values = ContentValues().apply {
                put("value", localValue)
                put("sys_version", record.sysVersion)
            }
            val count = dbHelper.update(db, values, "key=?", arrayOf(record.sysRecordId))
            // A zero update count means no row exists yet, as for a newly created record, so the
            // same values plus the key are inserted instead.
            if (count == 0) {
                values.put("key", key)
                dbHelper.insert(db, null, values)
            }
        } else {
            SyncLogger.logInfo(TAG, "updateBackupRecord value is null key = $key")
        }
    }

    override fun close() {
        dbHelper.close()
        recordsByKey.clear()
        localChanges.clear()
        createdRecords.clear()
        recoveredKeys.clear()
        cloudKeys.clear()
    }

    public override fun onStartSync(cancel: CancellationSignal) {
        SyncLogger.logInfo(TAG, "onStartSync")
    }

    public override fun onStopSync(isSuccess: Boolean, isDestroy: Boolean, isSilent: Boolean) {
        SyncLogger.logInfo(TAG, "stopSync")
    }

    public override fun onRecoveryError(
        dataType: CloudDataType?,
        error: CloudKitError,
        cancel: CancellationSignal,
        zone: String,
        type: Int
    ) {
        SyncLogger.logError(TAG, "onRecoveryError zone = " + zoneName + error.errorMsg)
    }

    public override fun onSyncRequested(requestSource: RequestSource) {
        SyncLogger.logInfo(TAG, "startSync requestSource: $requestSource")
    }

    /**
     * Reports dirty when a supported key's stored row disagrees with its resolved live value or
     * its live value is null, or when a supported key without a row has a non-null live value.
     * Rows of unsupported keys are ignored.
     */
    public override fun hasDirty(): Boolean {
        SyncLogger.logInfo(TAG, "start check hasDirty")
        val db = dbHelper.writableDatabase ?: return false
        val syncKeys = copyLocalKeys()

        try {
            dbHelper.query(db, COLUMNS, null, null, null, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val key = cursor.getString(1)
                    SyncLogger.logInfo(TAG, "hasDirty key = $key")
                    if (syncKeys.contains(key)) {
                        syncKeys.remove(key)
                        val settingEntry = readSettingEntry(cursor, key)
                        val value: String? = setting.getValue(key)
                        SyncLogger.logInfo(TAG, "hasDirty localValue = " + toDebugString(settingEntry) + ";value = " + toDebugString(SettingData(-1L, key, value ?: "null", "", 0L)))
                        if (value != null && setting.resolveValue(key, value) == settingEntry.localValue) {
                            continue
                        }
                        return true
                    }
                }
            }
        } catch (e: Throwable) {
            // A failed query is only logged, and the check for row-less keys below still runs.
            SyncLogger.logError(TAG, "hasDirty error = $e")
        }

        for (key in syncKeys) {
            val value: String? = setting.getValue(key)
            if (value != null) {
                return true
            }
        }
        return false
    }

    override fun clearLocalSettings(force: Boolean) {
        SyncLogger.logInfo(TAG, "onReleaseSync helper = $dbHelper")
        val db = dbHelper.writableDatabase ?: return
        // Removes every row of the table regardless of force.
        val deleteCount = db.delete("settings", null, null)
        SyncLogger.logInfo(TAG, "onReleaseSync count = $deleteCount")
    }

    private fun copyLocalKeys(): HashSet<String> {
        // Copies under the lock on this so a session works on a fixed snapshot even if the
        // source's keys change.
        return synchronized(this) { HashSet(setting.keys) }
    }

    /**
     * Column indices follow COLUMNS order; the stored "value" column is the resolved local value,
     * so value is left empty here.
     */
    private fun readSettingEntry(cursor: Cursor, key: String): SettingData {
        return SettingData(
            id = cursor.getLong(0),
            key = key,
            value = "",
            localValue = cursor.getString(2),
            sysVersion = cursor.getLong(3)
        )
    }

    open fun toDebugString(data: SettingData): String = data.toString()

    companion object {
        private const val TAG = "SettingsSyncAgent"
        private val COLUMNS = arrayOf(
            "id",
            "key",
            "value",
            "sys_version"
        )
    }
}
