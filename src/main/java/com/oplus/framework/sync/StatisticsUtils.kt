/*
 * Builds analytics payloads for sync results, sync steps and the auto-sync switch, and sends each
 * through trackUserAction. trackUserAction optionally logs the payload, then hands it to
 * SyncSourceSetting.onTrack on an IO coroutine. buildSyncStats produces the map that
 * trackSyncResult expects, and every event uses the LOG_TAG_COMMON tag. logEnabled is process-wide
 * state set by setLogEnabled; it affects only debug logging, not whether events are sent.
 */
package com.oplus.framework.sync

import android.content.Context
import com.oplus.foundation.cloudsync.SyncLogger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.oplus.utils.SyncSourceSetting

object StatisticsUtils {

    private const val LOG_TAG = "StatisticsUtils"

    private var logEnabled = false

    @JvmStatic
    private fun join(list: Collection<String>): String {
        val stringBuilder = StringBuilder()
        list.forEach {
            stringBuilder.append(it)
            stringBuilder.append(";")
        }
        return stringBuilder.toString()
    }

    private const val KEY_RECOVERY_NORMAL_MODULES = "r_normal"
    private const val KEY_RECOVERY_CONFLICT_MODULES = "r_conflict"
    private const val KEY_BACKUP_NORMAL_MODULES = "b_normal"
    private const val KEY_BACKUP_CONFLICT_MODULES = "b_conflict"
    private const val KEY_SYNC_RESULT = "sync_result"

    @JvmStatic
    fun buildSyncStats(
        recoveryNormalModules: HashSet<String>,
        recoveryConflictModules: HashSet<String>,
        backupNormalModules: HashSet<String>,
        backupConflictModules: HashSet<String>,
        syncResult: Boolean,
    ): MutableMap<String, String> {
        val data = HashMap<String, String>()
        data[KEY_RECOVERY_NORMAL_MODULES] = join(recoveryNormalModules)
        data[KEY_RECOVERY_CONFLICT_MODULES] = join(recoveryConflictModules)
        data[KEY_BACKUP_NORMAL_MODULES] = join(backupNormalModules)
        data[KEY_BACKUP_CONFLICT_MODULES] = join(backupConflictModules)
        data[KEY_SYNC_RESULT] = if (syncResult) "1" else "0"
        return data
    }

    private const val KEY_BLOCK_FILTER_ENABLED = "block_filter_auto_sync_switch"

    private const val KEY_SYNC_STEP = "sync_step"

    private const val LOG_TAG_COMMON = 2010806

    // 恢复/同步结束
    private const val EVENT_ID_SYNC_RESULT = 201084002

    // 同步步骤
    private const val EVENT_ID_SYNC_STEP = 201084003

    // 开关状态
    private const val EVENT_ID_BLOCK_FILTER_ENABLED = 201084001

    @JvmStatic
    fun trackSyncResult(context: Context, data: MutableMap<String, String>) {
        trackUserAction(context, LOG_TAG_COMMON, EVENT_ID_SYNC_RESULT, data)
    }

    @JvmStatic
    fun trackSyncStep(context: Context?, step: String) {
        // A null context drops the step silently; nothing is logged or sent.
        if (context == null) {
            return
        }
        val data = HashMap<String, String>()
        data[KEY_SYNC_STEP] = step
        trackUserAction(context, LOG_TAG_COMMON, EVENT_ID_SYNC_STEP, data)
    }

    @JvmStatic
    fun trackAutoSyncSwitch(context: Context, enabled: Boolean) {
        val data = HashMap<String, String>()
        data[KEY_BLOCK_FILTER_ENABLED] = if (enabled) "1" else "0"
        trackUserAction(context, LOG_TAG_COMMON, EVENT_ID_BLOCK_FILTER_ENABLED, data)
    }

    @JvmStatic
    private fun trackUserAction(
        context: Context,
        logTag: Int,
        eventId: Int,
        eventMap: MutableMap<String, String>,
    ) {
        if (logEnabled) {
            SyncLogger.logDebug(LOG_TAG, "trackUserAction: logTag: $logTag, eventId: $eventId")
            eventMap.forEach { (key, value) ->
                SyncLogger.logDebug(LOG_TAG, "key: $key, value: $value")
            }
        }
        // The caller returns before onTrack runs, and the same map object is handed to the
        // coroutine rather than a copy.
        GlobalScope.launch(Dispatchers.IO) {
            SyncSourceSetting.onTrack(
                context,
                logTag.toString(),
                eventId.toString(),
                eventMap
            )
        }

    }

    fun setLogEnabled(enabled: Boolean) {
        logEnabled = enabled
    }
}
