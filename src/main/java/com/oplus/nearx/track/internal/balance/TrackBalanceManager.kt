/*
 * Stores counts for balance events and triggers their upload. process hands each event to a
 * single-thread executor. Realtime timestamps under seven days old are grouped into per-minute
 * counts, each count is inserted, and one BalanceUploadTask is queued on a second single-thread
 * executor. Minute timestamps are each floored to the minute and inserted with a count of 1, with
 * no age check. The event is then recycled into the pool, so callers must not use it after
 * process.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigState
import com.oplus.nearx.track.internal.storage.db.app.balance.dao.BalanceEventDao
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import com.oplus.nearx.track.internal.upload.request.TrackUploadRequest

/**
 *@Description 对待计数事件，进行处理
 */
internal class TrackBalanceManager(
    val appId: Long,
    private val balanceEventDao: BalanceEventDao,
    private val remoteConfigManager: RemoteConfigState
) {

    companion object {
        /**
         * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
         */
        private const val MS_7day = 7 * 24 * 60 * 60 * 1000L
        private const val MS_1MIN = 60 * 1000L
    }

    /**
     * 准实时事件处理线程
     */
    private val eventExecutor: Executor = Executors.newSingleThreadExecutor()

    /**
     * 实时上传任务线程
     */
    private val uploadExecutor: Executor = Executors.newSingleThreadExecutor()

    /**
     * 处理内部事件流转
     */
    fun process(event: BalanceEvent) {
        eventExecutor.execute {
            val realtimeTimestamps = event.realtimeTimestamps
            if (!realtimeTimestamps.isNullOrEmpty()) {

                // 分桶对事件periodTs聚合
                val countsByMinute = classifyMinute(event.realtimeTimestamps)

                // 落库
                countsByMinute.forEach {
                    balanceEventDao.insertUploadCompleteness(it.key, it.value,event.uploadType)
                }
                // 实时上传
                uploadExecutor.execute(BalanceUploadTask(appId, balanceEventDao, remoteConfigManager,TrackUploadRequest(appId)))
            }
            event.minuteTimestamps?.forEach {
                balanceEventDao.insertCreateCompleteness(it.floorToMinute(), 1, event.uploadType)
            }

            event.recycle()
        }
    }

    /**
     * 将当前事件list，根据periodTs进行最小颗粒度的聚合
     */
    private fun classifyMinute(list: List<Long>?): ConcurrentHashMap<Long, Long> {
        val resultMap = ConcurrentHashMap<Long, Long>()
        NtpHelper.getTime { currentTs, _ ->
            list?.forEach { ts ->
                // 检测是否过期，一周前的不计数
                if ((currentTs - ts) < MS_7day) {
                    val minuteMs = ts.floorToMinute()
                    // Example: timestamps 125,000 and 170,000 both floor to 120,000, giving the
                    // entry 120,000 → 2.
                    if (resultMap.containsKey(minuteMs)) {
                        val originSize = resultMap[minuteMs]
                        if (originSize != null) {
                            resultMap.replace(minuteMs, originSize + 1)
                        }
                    } else {
                        resultMap.putIfAbsent(minuteMs, 1)
                    }
                }
            }
        }
        return resultMap
    }

    /**
     * 向下取整，实现分钟对齐
     */
    private fun Long.floorToMinute() = this / MS_1MIN * MS_1MIN
}
