/*
 * Runs one sync pass over a queue of zones on the calling thread. It downloads remote metadata
 * page by page and hands each page to the agent, then uploads locally collected records batch by
 * batch before moving to the next zone. Each cloud request is asynchronous: the task blocks on a
 * one-shot latch until a callback object fills shared Ref holders or 180 s pass. Zones are taken
 * from the front of progressData.remainSyncZones, so that list is consumed as the pass advances. A
 * CancellationSignal and a wake latch let cancel() from another thread cut short every wait, and
 * error retries loop back through recursion. endSync closes the agent and reports to endListener
 * unless cancelled.
 */
package app.cloudsync.task

import android.os.CancellationSignal
import com.heytap.cloudkit.libcommon.netrequest.error.CloudBizError
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetSyncSwitchResult
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import com.heytap.cloudkit.libsync.ext.ICloudBackupMetaData
import com.heytap.cloudkit.libsync.ext.ICloudRecoveryMetaData
import com.heytap.cloudkit.libsync.metadata.helper.CloudBackupRequestSource
import com.heytap.cloudkit.libsync.metadata.helper.CloudRecoveryRequestSource
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType
import com.oplus.foundation.cloudsync.CloudSyncCallback
import com.oplus.foundation.cloudsync.RequestSource
import com.oplus.foundation.cloudsync.SyncAccount
import com.oplus.foundation.cloudsync.SyncLogger
import com.oplus.foundation.cloudsync.SyncManager.Companion.isSwitchOpen
import app.backup.BackupResult
import app.backup.RecoveryResult
import app.backup.SyncProgressData
import app.backup.Zone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class SyncProgressTask(
    private val syncAgent: CloudSyncCallback,
    private val syncAccount: SyncAccount,
    private val progressData: SyncProgressData,
    private val endListener: SyncEndListener
) : Runnable {
    interface SyncEndListener {
        fun onSyncEnded(task: SyncProgressTask)
    }

    /**
     * Bridges the asynchronous recovery request back to the waiting thread: either method stores
     * its outcome in the Ref holders and counts down the latch. The caller checks resultRef first,
     * so a null result means an error or a timeout.
     */
    class RecoveryMetaDataCallback(
        private val resultRef: Ref.ObjectRef<RecoveryResult?>,
        private val dataTypeRef: Ref.ObjectRef<CloudDataType?>,
        private val latch: CountDownLatch,
        private val errorRef: Ref.ObjectRef<CloudKitError?>
    ) : ICloudRecoveryMetaData {

        override fun onError(cloudDataType: CloudDataType, error: CloudKitError) {
            SyncLogger.logError("SyncProgress", "startRecoveryMetaData onError cloudDataType: $cloudDataType, error: $error")
            errorRef.element = error
            dataTypeRef.element = cloudDataType
            latch.countDown()
        }

        override fun onSuccess(dataType: CloudDataType?, data: List<CloudMetaDataRecord>?, hasMore: Boolean, total: Long, remain: Long) {
            SyncLogger.logInfo("SyncProgress", "startRecoveryMetaData onSuccess cloudDataType: $dataType, hasMoreData: $hasMore, totalCount:$total, remainCount:$remain")
            resultRef.element = RecoveryResult(dataType, data, hasMore, total, remain)
            dataTypeRef.element = dataType
            latch.countDown()
        }
    }

    /**
     * Same bridge for uploads; hasMore does not come from the server but is the flag
     * collectPendingRecords returned for this batch, copied into the BackupResult so the agent
     * sees whether more local batches follow.
     */
    class BackupMetaDataCallback(
        private val resultRef: Ref.ObjectRef<BackupResult?>,
        private val hasMore: Boolean,
        private val dataTypeRef: Ref.ObjectRef<CloudDataType?>,
        private val latch: CountDownLatch,
        private val errorRef: Ref.ObjectRef<CloudKitError?>
    ) : ICloudBackupMetaData {

        override fun onError(cloudDataType: CloudDataType, error: CloudKitError) {
            SyncLogger.logError("SyncProgress", "commitMetaDataList - onError.")
            errorRef.element = error
            dataTypeRef.element = cloudDataType
            latch.countDown()
        }

        override fun onSuccess(
            cloudDataType: CloudDataType, successData: List<CloudBackupResponseRecord?>,
            errorData: List<CloudBackupResponseError?>
        ) {
            SyncLogger.logInfo("SyncProgress", "commitMetaDataList - onSuccess.")
            resultRef.element = BackupResult(cloudDataType, hasMore, successData, errorData)
            dataTypeRef.element = cloudDataType
            latch.countDown()
        }
    }

    /**
     * One signal per task, handed to each agent call and checked after each step; once cancelled
     * it stays cancelled.
     */
    private val cancelSignal: CancellationSignal = CancellationSignal()
    /**
     * Serves only as an interruptible sleep: only cancel() counts it down, so every timed await
     * runs to its timeout until cancel() releases all current and later waits at once.
     */
    private val wakeLatch = CountDownLatch(1)

    /**
     * Synchronized with isCanceled, while the rest of the task reads cancelSignal.isCanceled
     * directly.
     */
    @Synchronized
    fun cancel() {
        cancelSignal.cancel()
        wakeLatch.countDown()
    }

    @Synchronized
    fun isCanceled(): Boolean {
        return cancelSignal.isCanceled
    }

    override fun run() {
        SyncLogger.logInfo("SyncProgress", "SyncProgress run")
        // With no zone left, run returns without calling endSync, so neither close nor onSyncEnded
        // is called.
        val firstZone = getCurrentZone(progressData.remainSyncZones) ?: return
        startSync(firstZone)
    }

    private fun startSync(firstZone: Zone) {
        SyncLogger.logInfo("SyncProgress", "startSync")
        // The agent is told first; a positive retry interval from it delays the whole pass, and
        // three positive rounds end the sync.
        syncAgent.onStartSync(cancelSignal)
        if (waitAndCheckCanceled()) {
            SyncLogger.logInfo("SyncProgress", "startSync need stop")
            endSync(null)
            return
        }

        // Read after the wait, so it reflects the switch at the moment zone sync would begin.
        val syncSwitch: GetSyncSwitchResult = CloudSyncManager.getInstance().syncSwitchCompat
        if (!syncSwitch.isSwitchOpen()) {
            SyncLogger.logInfo("SyncProgress", "startSync sync closed")
            endSync(null)
            return
        }
        startZoneSync(firstZone)
    }

    // Waits as long as the agent asks for a delay; stops after three rounds or on cancel.
    private fun waitAndCheckCanceled(): Boolean {
        // For intervals 500 then 0, this waits 500 ms and returns false; for 500, 500, 500 with no
        // cancel, it returns true after about 1.5 s.
        for (i in 0..2) {
            val interval = syncAgent.getRetryInterval().toLong()
            if (interval <= 0) {
                return false
            } else {
                wakeLatch.await(interval, TimeUnit.MILLISECONDS)
                if (cancelSignal.isCanceled) {
                    return true
                }
            }
        }
        return true
    }

    private fun startZoneSync(zone: Zone) {
        // A refused prepareSync ends the whole pass, not just this zone, because endSync is called
        // with null.
        val prepareStart = syncAgent.prepareSync(zone.name, zone.recordType, cancelSignal)
        if (!prepareStart || cancelSignal.isCanceled) {
            endSync(null)
            SyncLogger.logInfo("SyncProgress", "startZoneSync prepareStart = $prepareStart")
        } else {
            // Each zone starts with its first recovery page at retry count 0.
            recoveryMetaData(zone, 0, true)
        }
    }

    /**
     * Recursive page loop: each further page resets retryCount to 0 and sets first to false, while
     * an error retry keeps first and adds one to retryCount.
     */
    private fun recoveryMetaData(zone: Zone, retryCount: Int, first: Boolean) {
        if (waitAndCheckCanceled()) {
            SyncLogger.logInfo("SyncProgress", "recoveryMetaData need stop")
            endSync(zone)
            return
        }

        val requestSource = toRecoverySource(progressData.requestSource)
        val resultRef = Ref.ObjectRef<RecoveryResult?>()
        val dataTypeRef = Ref.ObjectRef<CloudDataType?>()
        val errorRef = Ref.ObjectRef<CloudKitError?>()
        val latch = CountDownLatch(1)

        CloudSyncManager.getInstance().startRecoveryMetaData(
            progressData.module, zone.name, requestSource, zone.recordType,
            RecoveryMetaDataCallback(resultRef, dataTypeRef, latch, errorRef)
        )
        SyncLogger.logInfo("SyncProgress", "recoveryMetaData requestSource: $requestSource;zone: ${zone.name}")
        // Blocks for up to 180 s; on timeout both refs stay null, so onRecoveryError takes its
        // null-error branch and ends the sync.
        latch.await(180000, TimeUnit.MILLISECONDS)
        val result = resultRef.element
        if (result != null) {
            onRecoveryResult(zone, result, first)
            if (cancelSignal.isCanceled) {
                endSync(zone)
            } else if (result.hasMoreData) {
                recoveryMetaData(zone, 0, false)
            } else {
                // The download finishes before any local records of this zone are uploaded.
                backupLocalData(zone)
            }
        } else {
            onRecoveryError(zone, errorRef.element, dataTypeRef.element, retryCount, first)
        }
    }

    private fun backupLocalData(zone: Zone) {
        // collectPendingRecords fills this list in place and returns whether more batches remain.
        val preparedData = ArrayList<CloudMetaDataRecord?>()
        val hasMoreData =
            syncAgent.collectPendingRecords(preparedData, cancelSignal, zone.name, zone.recordType, true)
        if (cancelSignal.isCanceled) {
            endSync(zone)
        } else {
            backupMetaData(zone, preparedData, 0, hasMoreData)
        }
    }

    private fun onRecoveryResult(zone: Zone, result: RecoveryResult, firstRecovery: Boolean) {
        // Null data gives a null size in the log rather than failing.
        val pageSize = result.data?.size
        SyncLogger.logInfo("SyncProgress", "doRecoveryResult zone:" + zone + ";size:" + pageSize)
        if (cancelSignal.isCanceled) {
            // On cancel the page is still completed, reported as not handled with count -1,
            // without calling onRecovery.
            CloudSyncManager.getInstance().completeRecoveryMetaData(progressData.module, zone.name, false, CloudDataType.PRIVATE, -1)
        } else {
            // -1 marks "not handled". If onRecovery throws, the finally block reports
            // failure and the exception still propagates.
            var recoveredCount = -1L
            try {
                recoveredCount = syncAgent.onRecovery(result, cancelSignal, zone.name, zone.recordType, firstRecovery)
            } finally {
                CloudSyncManager.getInstance().completeRecoveryMetaData(progressData.module, zone.name, recoveredCount != -1L, CloudDataType.PRIVATE, recoveredCount)
            }
        }
    }

    private fun onRecoveryError(zone: Zone, error: CloudKitError?, dataType: CloudDataType?, retryCount: Int, first: Boolean) {
        SyncLogger.logInfo("SyncProgress", "doRecoveryError")
        if (cancelSignal.isCanceled) {
            endSync(zone)
        } else if (error != null) {
            // A retry requests the same page again through recoveryMetaData, which first runs
            // waitAndCheckCanceled again.
            if (checkNeedRetry(error, retryCount)) {
                recoveryMetaData(zone, retryCount + 1, first)
            } else {
                if (!cancelSignal.isCanceled) {
                    syncAgent.onRecoveryError(dataType, error, cancelSignal, zone.name, zone.recordType)
                }
                SyncLogger.logInfo("SyncProgress", "doRecoveryError but checkNeedRetry is false")
                endSync(zone)
            }
        } else {
            SyncLogger.logInfo("SyncProgress", "doRecoveryError but recoveryError is null")
            endSync(zone)
        }
    }

    /**
     * Decides on a retry and also sleeps the backoff itself on wakeLatch before returning true.
     * FAIL with sub-code 403 or 100003 gives one retry after 60 s unless the account changed. FAIL
     * with 429 or 100001 gives up to three retries after the server's delay, or at once if there
     * is none. Other FAIL codes, and NETWORK when the agent agrees, give up to three retries after
     * 60 s. Anything else gives no retry.
     */
    private fun checkNeedRetry(error: CloudKitError, retryCount: Int): Boolean {
        SyncLogger.logInfo("SyncProgress", "checkNeedRetry error.bizErrorCode = " + error.getBizErrorCode())
        var needRetry = true
        if (error.getBizErrorCode() == CloudBizError.FAIL.code) {
            SyncLogger.logInfo("SyncProgress", "checkNeedRetry error.subServerErrorCode = " + error.getSubServerErrorCode())
            if (error.getSubServerErrorCode() == 403 || error.getSubServerErrorCode() == 100003) {
                val uinChanged = isAccountChanged(progressData.accountId)
                SyncLogger.logInfo("SyncProgress", "checkNeedRetry isAccountChanged = $uinChanged")
                if (!uinChanged && retryCount < 1) {
                    wakeLatch.await(60000L, TimeUnit.MILLISECONDS)
                } else {
                    needRetry = false
                }
            } else if ((error.getSubServerErrorCode() == 429 || error.getSubServerErrorCode() == 100001) && retryCount < 3) {
                if (error.getDelayRetryTime() > 0) {
                    wakeLatch.await(error.getDelayRetryTime(), TimeUnit.MILLISECONDS)
                }
            } else if (retryCount < 3) {
                wakeLatch.await(60000L, TimeUnit.MILLISECONDS)
            } else {
                needRetry = false
            }
        } else if (error.getBizErrorCode() == CloudBizError.NETWORK.code && retryCount < 3) {
            val needRetryNetworkError = syncAgent.isNetworkRetryNeeded()
            SyncLogger.logInfo("SyncProgress", "checkNeedRetry needRetryNetworkError = $needRetryNetworkError")
            if (needRetryNetworkError) {
                wakeLatch.await(60000L, TimeUnit.MILLISECONDS)
            } else {
                needRetry = false
            }
        } else {
            needRetry = false
        }
        SyncLogger.logInfo("SyncProgress", "checkNeedRetry retryTimes = $retryCount;needRetry = $needRetry")
        // Checked after the sleep, since cancel() cuts the wait short and the retry must then be
        // dropped.
        if (cancelSignal.isCanceled) {
            SyncLogger.logInfo("SyncProgress", "checkNeedRetry isCanceled")
            return false
        }
        return needRetry
    }

    /**
     * Uploads one collected batch; a retry resends the same prepared list with the same hasMore.
     */
    private fun backupMetaData(
        zone: Zone,
        prepared: ArrayList<CloudMetaDataRecord?>,
        retryCount: Int,
        hasMore: Boolean
    ) {
        SyncLogger.logInfo("SyncProgress", "backupMetaData hasMore: $hasMore, list size: ${prepared.size}")
        if (waitAndCheckCanceled()) {
            SyncLogger.logInfo("SyncProgress", "backupMetaData need stop")
            endSync(zone)
            return
        }

        // An empty batch, including the first one for a zone with nothing pending, skips the
        // upload and advances.
        if (prepared.isEmpty() ) {
            SyncLogger.logInfo("SyncProgress", "backupMetaData prepared is empty")
            advanceZone(zone)
            return
        }

        val requestSource = toBackupSource(progressData.requestSource)
        val latch = CountDownLatch(1)
        val resultRef = Ref.ObjectRef<BackupResult?>()
        val dataTypeRef = Ref.ObjectRef<CloudDataType?>()
        val errorRef = Ref.ObjectRef<CloudKitError?>()

        CloudSyncManager.getInstance().startBackupMetaData(
            progressData.module, zone.name, requestSource, zone.recordType, prepared,
            BackupMetaDataCallback(resultRef, hasMore, dataTypeRef, latch, errorRef)
        )
        SyncLogger.logInfo("SyncProgress", "backupMetaData startBackupMetaData requestSource: $requestSource")
        // Same 180 s wait as recovery; a timeout leaves both refs null and ends the sync.
        latch.await(180000, TimeUnit.MILLISECONDS)
        val result = resultRef.element
        if (result != null) {
            onBackupResult(zone, result)
            if (cancelSignal.isCanceled) {
                endSync(zone)
            } else if (hasMore) {
                // hasMore came from the batch just sent, so the next batch is collected only after
                // this one succeeded.
                backupLocalData(zone)
            } else {
                advanceZone(zone)
            }
        } else {
            onBackupError(zone, errorRef.element, dataTypeRef.element, prepared, hasMore, retryCount)
        }
    }

    /**
     * If the agent reports sync enabled for the zone, the next queued zone starts, or the pass
     * ends once the queue is empty; otherwise the same zone runs again from prepareSync.
     */
    private fun advanceZone(zone: Zone) {
        if (syncAgent.isSyncEnabled(zone.name)) {
            val nextZone = getCurrentZone(progressData.remainSyncZones)
            if (nextZone == null) {
                endSync(null)
            } else {
                startZoneSync(nextZone)
            }
        } else {
            startZoneSync(zone)
        }
    }

    private fun onBackupError(
        zone: Zone, error: CloudKitError?, dataType: CloudDataType?,
        localMetaData: ArrayList<CloudMetaDataRecord?>,
        hasMore: Boolean, retryCount: Int
    ) {
        SyncLogger.logInfo("SyncProgress", "doBackupError")
        if (cancelSignal.isCanceled) {
            endSync(zone)
        } else if (error != null) {
            if (checkNeedRetry(error, retryCount)) {
                backupMetaData(zone, localMetaData, retryCount + 1, hasMore)
            } else {
                if (!cancelSignal.isCanceled) {
                    syncAgent.onBackupError(dataType, error, cancelSignal, zone.name, zone.recordType)
                }
                SyncLogger.logInfo("SyncProgress", "doBackupError but checkNeedRetry is false")
                endSync(zone)
            }
        } else {
            SyncLogger.logInfo("SyncProgress", "doBackupError but recoveryError is null")
            endSync(zone)
        }
    }

    /**
     * On cancel the agent is not given the result; the boolean it returns is only logged.
     */
    private fun onBackupResult(zone: Zone, result: BackupResult) {
        SyncLogger.logInfo("SyncProgress", "doBackupResult")
        if (cancelSignal.isCanceled) {
            return
        }
        val succeeded = syncAgent.onBackupResult(result, cancelSignal, zone.name, zone.recordType)
        SyncLogger.logInfo("SyncProgress", "updateSuccessRawContactsSyncState: $succeeded")
    }

    /**
     * The return value of isSyncEnabled is not used. close always runs, but endListener is told
     * only when not cancelled.
     */
    private fun endSync(zone: Zone?) {
        SyncLogger.logInfo("SyncProgress", "endSync zone: $zone")
        zone?.let { syncAgent.isSyncEnabled(it.name) }
        syncAgent.close()
        if (!isCanceled()) {
            SyncLogger.logInfo("SyncProgress", "endSync not stop")
            endListener.onSyncEnded(this)
        }
    }

    /**
     * Removes and returns the head, mutating progressData.remainSyncZones, so a zone once taken is
     * gone from the shared progress list.
     */
    private fun getCurrentZone(remainSyncZones: MutableList<Zone>): Zone? {
        SyncLogger.logInfo("SyncProgress", "getCurrentSyncZone syncZones size = " + remainSyncZones.size)
        if (!remainSyncZones.isEmpty()) {
            return remainSyncZones.removeAt(0)
        }
        return null
    }

    /**
     * A null login account counts as changed, which rules out the 403/100003 retry.
     */
    private fun isAccountChanged(accountId: String): Boolean {
        val current = syncAccount.getLoginAccountId()
        if (current != null && accountId == current) {
            return false
        } else {
            SyncLogger.logInfo("SyncProgress", "isAccountChanged accountId change")
            return true
        }
    }

    /**
     * OPEN and LOGIN map to MANUAL; any source other than these and DATA_CHANGE becomes OTHERS.
     */
    private fun toBackupSource(source: RequestSource): CloudBackupRequestSource {
        when (source) {
            RequestSource.OPEN -> return CloudBackupRequestSource.MANUAL
            RequestSource.LOGIN -> return CloudBackupRequestSource.MANUAL
            RequestSource.DATA_CHANGE -> return CloudBackupRequestSource.DATA_CHANGE
            else -> return CloudBackupRequestSource.OTHERS
        }
    }

    /**
     * Unlike the backup mapping, DATA_CHANGE is not listed here, so it becomes OTHERS, while
     * START_APP and PUSH keep their own values.
     */
    private fun toRecoverySource(source: RequestSource): CloudRecoveryRequestSource {
        when (source) {
            RequestSource.START_APP ->
                return CloudRecoveryRequestSource.START_APP
            RequestSource.PUSH ->
                return CloudRecoveryRequestSource.PUSH
            RequestSource.OPEN, RequestSource.LOGIN ->
                return CloudRecoveryRequestSource.MANUAL
            else -> return CloudRecoveryRequestSource.OTHERS
        }
    }
}
