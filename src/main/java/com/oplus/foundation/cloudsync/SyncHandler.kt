/*
 * Runs one module's sync on a Looper thread: startSync posts a SyncProgressTask after 200 ms, and
 * stopSync cancels it and posts a StopSyncTask. The current task and whether a service reference
 * is held are guarded by the lock passed in, which SyncManager supplies as itself. When the
 * current task ends, or a stop task finishes with no newer task started, stopSyncInternal releases
 * the service reference and calls the release listener, which lets the owner drop this handler and
 * quit its looper.
 */
package com.oplus.foundation.cloudsync

import android.os.Handler
import android.os.Looper
import app.backup.SyncProgressData
import app.backup.Zone
import app.cloudsync.task.StopSyncTask
import app.cloudsync.task.SyncProgressTask
import com.heytap.cloudkit.libsync.ext.CloudSyncManager

class SyncHandler(
    looper: Looper,
    private val lock: Any,
    private val syncAgent: CloudSyncCallback,
    private val syncAccount: SyncAccount,
    private val module: String,
    private val zones: List<Zone>,
    private val releaseListener: HandlerReleaseListener?,
) : Handler(looper) {

    /**
     * Returns a copy, so each posted task gets its own list.
     */
    fun getZones(): MutableList<Zone> {
        synchronized(lock) {
            return ArrayList(zones)
        }
    }

    private var syncProgress: SyncProgressTask? = null

    /**
     * Whether this handler holds a CloudSyncManagerHelper reference; it is checked before
     * acquiring, so repeated starts and stops acquire only once.
     */
    private var serviceStarted = false

    /**
     * Two nulls count as unchanged, so a finished stop task (passed as null) matches only while
     * stopSync's cleared state remains; a task that was replaced or cleared counts as changed, and
     * its end is ignored.
     */
    private fun isSyncProgressChanged(syncProgress: SyncProgressTask?): Boolean {
        if (syncProgress == null && this.syncProgress == null) {
            return false
        }

        return syncProgress != this.syncProgress
    }

    /**
     * Any exception from posting is logged and swallowed, so callers holding the lock carry on.
     */
    fun postDelayedSafely(r: Runnable?, delay: Long = 0) {
        runCatching {
            postDelayed(r, delay)
        }.onFailure {
            SyncLogger.logError(TAG, "sendMessage onFailure = $it")
        }
    }

    fun startSync(accountId: String, requestSource: RequestSource): Boolean {
        synchronized(lock) {
            val oldSyncProgress = syncProgress
            syncAgent.onSyncRequested(requestSource)
            SyncLogger.logDebug(
                TAG,
                "startSync oldSyncProgress = " + oldSyncProgress
                        + ";requestSource = " + requestSource
            )

            // No task, or a cancelled one, starts fresh. A running task is kept unless the request
            // is PUSH, which drops every queued message, cancels the task and starts a new one at
            // once; any other request then only reaches onSyncRequested.
            if (oldSyncProgress == null || oldSyncProgress.isCanceled()) {
                oldSyncProgress?.let { removeCallbacks(it) }
                startSyncInternal(accountId, requestSource)
            } else {
                if (requestSource == RequestSource.PUSH) {
                    removeCallbacksAndMessages(null)
                    oldSyncProgress.cancel()
                    startSyncInternal(accountId, requestSource)
                }
            }

            // Reports whether the service reference is held, not whether a task was posted;
            // SyncManager releases the handler when this is false.
            return serviceStarted
        }
    }

    fun startSyncInternal(accountId: String, requestSource: RequestSource) {
        SyncLogger.logDebug(
            TAG, "startSyncInternal requestSource = " + requestSource
                    + ";accountId = " + accountId
        )

        if (!serviceStarted) {
            serviceStarted = CloudSyncManagerHelper.acquireService()
        }

        if (!serviceStarted) {
            SyncLogger.logDebug(TAG, "startSyncInternal startServiceSuccess failed")
            return
        }

        val zoneList = getZones()

        // Drop the old sync task before the new one is posted; a queued stop task still runs first
        syncProgress?.let { removeCallbacks(it) }

        val syncProgressData = SyncProgressData(
            module,
            accountId, requestSource,
            zoneList
        )

        val syncTask = SyncProgressTask(
            syncAgent,
            this.syncAccount,
            syncProgressData,
            ProgressCallback()
        )
        syncProgress = syncTask
        // Runs on this handler's looper after 200 ms; a stopSync within that window removes it
        // along with every other queued message.
        postDelayedSafely(syncTask, 200L)
    }

    fun stopSync(clearUserData: Boolean, keepData: Boolean, userEnableSync: Boolean): Boolean  {
        synchronized(lock) {
            SyncLogger.logDebug(TAG, "stopSync")

            val oldSyncProgress = syncProgress
            oldSyncProgress?.cancel()
            // Clearing the field first makes the cancelled task's later end count as changed, so
            // only the stop task's end releases the service.
            syncProgress = null
            syncAgent.onStopSync(clearUserData, keepData, userEnableSync)
            // Acquires a reference if none is held, so the stop task's end has one to release.
            if (!serviceStarted) {
                serviceStarted = CloudSyncManagerHelper.acquireService()
            }
            if (serviceStarted) {
                // Stops the module's backup, recovery and file-transfer work in the SDK, then
                // clears queued messages so only the stop task remains.
                stopModuleTasks()
                removeCallbacksAndMessages(null)
                val stopSyncTask = StopSyncTask(module,
                    syncAgent, getZones(), clearUserData, keepData, userEnableSync,
                    StopCallback()
                )
                postDelayedSafely(stopSyncTask)
                return true
            } else {
                SyncLogger.logDebug(TAG, "stopSync startServiceSuccess failed")
            }
        }

        // Reached only when the service could not be acquired.
        return false
    }

    internal fun stopModuleTasks() {
        CloudSyncManager.getInstance().stopBackupMetaDataByModule(this.module)
        CloudSyncManager.getInstance().stopRecoveryMetaDataByModule(this.module)
        CloudSyncManager.getInstance().stopTransferFilesByModule(this.module, 1)
    }
    private fun stopSyncInternal(syncProgress: SyncProgressTask?) {
        synchronized(lock) {
            val isSyncProgressChanged = isSyncProgressChanged(syncProgress)

            SyncLogger.logInfo(
                "SyncProgress", ("stopSyncInternal isSyncProgressChanged = "
                        + isSyncProgressChanged)
            )

            // Only the current task's end, or a stop finishing with no task started since,
            // releases the service and the handler.
            if (!isSyncProgressChanged) {
                SyncLogger.logDebug(TAG, "stopSyncInternal startServiceSuccess = $serviceStarted")

                if (serviceStarted) {
                    CloudSyncManagerHelper.releaseService()
                }

                releaseListener?.onRelease(this)
            }
        }
    }

    interface HandlerReleaseListener {

        fun onRelease(handler: SyncHandler)

    }

    private inner class ProgressCallback : SyncProgressTask.SyncEndListener {

        override fun onSyncEnded(syncProgress: SyncProgressTask) {
            stopSyncInternal(syncProgress)
        }
    }

    private inner class StopCallback : StopSyncTask.StopEndListener {

        override fun onFinished() {
            stopSyncInternal(null)
        }
    }

    companion object {

        private const val TAG = "SyncHandler"
    }
}
