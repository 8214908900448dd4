/*
 * Decides, for each sync CloudSyncManager is about to run, whether it may start, and keeps
 * per-module state in the sync_prepare_pref preferences. Within four hours of the last allowed
 * data-change sync, a new one proceeds only if the signed-in account still matches and its device
 * count is not 1. With exactly one device, the sync is handed to a scheduled DataChangeSyncService
 * run instead. Open and login requests mark the module's first sync. Every approved request starts
 * DataChangeSyncService.
 */
package com.oplus.blacklistapp.cloudsync

import android.app.AlarmManager
import android.content.Context
import com.oplus.blacklistapp.cloudsync.services.DataChangeSyncService
import com.oplus.foundation.account.AccountManager
import com.oplus.foundation.account.Accounts
import com.oplus.foundation.cloudsync.RequestSource
import com.oplus.foundation.cloudsync.SyncLogger
import com.oplus.framework.sync.CloudSyncManager

internal class SyncPreparer(private val context: Context) : CloudSyncManager.AccountChangeChecker {
    /**
     * Synchronized so that two checks cannot both read the old timestamp and both go ahead.
     */
    @Synchronized
    override fun shouldStartSync(module: String, accountId: String, requestSource: RequestSource): Boolean {
        val sp = context.getSharedPreferences("sync_prepare_pref", Context.MODE_PRIVATE)
        if (requestSource == RequestSource.DATA_CHANGE) {
            val now = System.currentTimeMillis()
            // The key is per module. With no stored time, the default 0 puts now far outside the
            // window, so the first data-change sync goes ahead.
            var lastRun = sp.getLong(module + "_data_change_sync", 0L)
            // Within the interval, a single-device account hands the sync over to the scheduled service
            if (now - lastRun < 4L * AlarmManager.INTERVAL_HOUR) {
                val sAccount = Accounts.getSignInAccount()
                if (sAccount == null || !sAccount.isLogin || sAccount.userInfo?.ssoid != accountId) {
                    SyncLogger.logInfo("SyncAdapter", "prepareSync account is changed")
                    return false
                }
                val token = sAccount.token ?: ""
                val deviceId = sAccount.deviceId ?: ""
                val count = Accounts.getDevicesCount(token, deviceId)
                SyncLogger.logInfo("SyncAdapter", "prepareSync devicesCount = $count")
                // Any other count lets the sync proceed inside the window; for example, a last run
                // one hour ago with three devices returns true and resets the time.
                if (count == 1) {
                    DataChangeSyncService.scheduleSync(context, module, 4L * AlarmManager.INTERVAL_HOUR)
                    return false
                }
            }
            // The time is stored only when a data-change sync is allowed, so refused requests do
            // not extend the window.
            lastRun = now
            sp.edit().putLong(module + "_data_change_sync", lastRun).apply()
        } else if (requestSource == RequestSource.OPEN || requestSource == RequestSource.LOGIN) {
            sp.edit().putBoolean(module + "_first_sync", true).apply()
        }
        DataChangeSyncService.startService(context)
        return true
    }
}
