/*
 * Declares the hooks a sync module implements so the sync machinery can drive it: being told of a
 * request, preparing and collecting pending records, handling backup and recovery results and
 * errors, clearing local state and stopping. In the code shown, SyncHandler calls onSyncRequested
 * and onStopSync under its lock, and SyncManager.hasDirtyData forwards to hasDirty.
 * getRetryInterval and isNetworkRetryNeeded have defaults, so implementers may leave them out.
 */
package com.oplus.foundation.cloudsync

import android.os.CancellationSignal
import app.backup.BackupResult
import app.backup.RecoveryResult
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType

interface CloudSyncCallback {

    /**
     * Called inside SyncHandler.startSync before it decides anything, so it runs even when a
     * running task is kept and no new task is posted.
     */
    fun onSyncRequested(requestSource: RequestSource)

    /** The wait in ms before each step; 0 goes on at once. */
    fun getRetryInterval(): Long = 0

    fun collectPendingRecords(records: ArrayList<CloudMetaDataRecord?>, cancelSignal: CancellationSignal, name: String, recordType: Int, force: Boolean): Boolean

    fun onRecovery(recoveryResult: RecoveryResult, cancelSignal: CancellationSignal, name: String, recordType: Int, force: Boolean): Long

    @Throws(InterruptedException::class)
    fun onBackupResult(backupResult: BackupResult, cancelSignal: CancellationSignal, name: String, recordType: Int): Boolean

    fun onRecoveryError(
        dataType: CloudDataType?,
        error: CloudKitError,
        cancelSignal: CancellationSignal,
        name: String,
        recordType: Int
    )

    fun prepareSync(name: String, recordType: Int, cancelSignal: CancellationSignal): Boolean

    fun clearLocalSettings(force: Boolean)

    fun hasDirty(): Boolean

    fun onStartSync(cancelSignal: CancellationSignal)

    fun close()
    fun isNetworkRetryNeeded(): Boolean = false
    fun isSyncEnabled(zone: String): Boolean

    /**
     * Called from SyncHandler.stopSync after the current task is cancelled and before the service
     * is acquired, so it runs even if no stop task is ever posted.
     */
    fun onStopSync(clearUserData: Boolean, keepData: Boolean, userEnableSync: Boolean)

    fun onBackupError(dataType: CloudDataType?, error: CloudKitError, cancelSignal: CancellationSignal, name: String, recordType: Int)
}
