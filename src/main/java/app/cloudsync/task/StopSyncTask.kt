/*
 * Tears down cloud sync: it may reset the sync state and clear user data, may tell the agent to
 * clear its local settings, then clears the stored sys version for each given zone and calls
 * endListener.
 */
package app.cloudsync.task

import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSyncState
import com.heytap.cloudkit.libsync.ext.CloudSyncManager
import app.backup.Zone
import com.oplus.foundation.cloudsync.CloudSyncCallback
import com.oplus.foundation.cloudsync.SyncLogger

class StopSyncTask(
    private val module: String,
    private val syncAgent: CloudSyncCallback,
    private val zones: List<Zone>,
    private val clearUserData: Boolean,
    private val keepData: Boolean,
    private val notifyAgent: Boolean,
    private val endListener: StopEndListener
) : Runnable {
    interface StopEndListener {
        fun onFinished()
    }

    override fun run() {
        SyncLogger.logInfo("SyncHandler", "stop sync")
        if (clearUserData) {
            CloudSyncManager.getInstance().setSyncState(CloudSyncState.DEFAULT)
            CloudSyncManager.getInstance().clearUserDataOnLogout()
        }
        if (notifyAgent) {
            // keepData is passed through unchanged; what it keeps is up to the agent.
            syncAgent.clearLocalSettings(keepData)
        }
        zones.forEach {
            CloudSyncManager.getInstance().clearSysVersion(module, it.name)
            SyncLogger.logInfo(
                "SyncHandler",
                "StopEndListener clearSysVersion module:$module;zone:${it.name}"
            )
        }
        // Reached only after every zone's version is cleared and the run has not thrown.
        endListener.onFinished()
    }
}
