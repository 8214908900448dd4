package com.oplus.foundation.cloudsync

import android.os.CancellationSignal
import app.backup.BackupResult
import app.backup.RecoveryResult
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType

/**
 * The module's side of sync.
 */
interface CloudSyncCallback {

    /**
     * SyncHandler calls this under its lock on every start request, even when a running task is
     * kept and no new one starts.
     */
    fun onRequestStart(requestSource: RequestSource)

    fun getTimestamp(): Long

    fun backupMetaData(records: ArrayList<CloudMetaDataRecord>, cancelSignal: CancellationSignal, name: String, recordType: Int, force: Boolean): Boolean

    fun recoverMetaData(recoveryResult: RecoveryResult, cancelSignal: CancellationSignal, name: String, recordType: Int, force: Boolean): Long

    /**
     * May block and be interrupted.
     */
    @Throws(InterruptedException::class)
    fun downloadFile(backupResult: BackupResult, cancelSignal: CancellationSignal, name: String, recordType: Int): Boolean

    fun reportError(
        dataType: CloudDataType,
        errMsg: CloudKitError,
        cancelSignal: CancellationSignal,
        name: String,
        recordType: Int
    )

    fun checkRecordExists(name: String, recordType: Int, cancelSignal: CancellationSignal): Boolean

    fun setSyncEnabled(enabled: Boolean)

    fun hasDirtyData(): Boolean

    fun cancelTask(cancelSignal: CancellationSignal)

    fun cancelAll()
    fun isCancelled(): Boolean
    fun isModuleSyncing(module: String): Boolean

    /**
     * Called under the handler lock before the service is acquired, so it runs even when the stop
     * cannot proceed.
     */
    fun onSyncStopped(clearUserData: Boolean, keepData: Boolean, userEnableSync: Boolean)

    /**
     * Every argument except dataType may be null.
     */
    fun onSyncResult(dataType: CloudDataType, error: CloudKitError?, cancelSignal: CancellationSignal?,
                     extra: Any?, errorMap: Any?)
}
