/*
 * Reference-counts use of the cloud SDK's sync service so several callers can share one running
 * service. Each successful acquireService must be matched by one releaseService, and the service
 * is stopped only when the count returns to zero. Both methods are synchronized on this object, so
 * count changes and the start and stop calls never interleave.
 */
package com.oplus.foundation.cloudsync

import com.heytap.cloudkit.libsync.ext.CloudSyncManager

internal object CloudSyncManagerHelper {

    /**
     * Counts successful acquires not yet released; a failed start leaves it unchanged.
     */
    private var referenceCount: Int = 0

    /**
     * 线程安全的启动 CloudSyncManager 服务方法。
     */
    @Synchronized
    fun acquireService(): Boolean {
        // An already available service is counted too, so the last matching release stops it even
        // if this helper did not start it.
        if (!CloudSyncManager.getInstance().isServiceAvailable) {
            // 调用外部服务启动方法
            val started = CloudSyncManager.getInstance().startCloudSyncService()
            if (started) {
                referenceCount++
            }
            return started
        } else {
            // 如果服务已经在运行，直接增加引用计数
            referenceCount++
            return true
        }
    }

    /**
     * 线程安全的停止 CloudSyncManager 服务方法。
     */
    @Synchronized
    fun releaseService() {
        if (referenceCount > 0) {
            referenceCount--
            // 只有当引用计数降为0时，才真正停止服务
            if (referenceCount == 0) {
                CloudSyncManager.getInstance().stopCloudSyncService()
            }
        } else {
            // An unmatched release is only logged; the count stays at 0 and stop is not called
            // again.
            SyncLogger.logError(TAG, "stopCloudSyncService stop times is more than start")
        }
    }

    private const val TAG = "CloudSyncManagerHelper"
}
