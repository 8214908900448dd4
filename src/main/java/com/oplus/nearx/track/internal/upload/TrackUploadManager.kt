/*
 * Decides when stored events are uploaded and runs each upload as a reused TrackUploadTask on one
 * background thread. Three triggers reach flushByType: flushChecked after a store once a count
 * reaches its threshold, flushPending on each timer tick, and the default-network callback, which
 * flushes everything unless remote config disables that. start arms both the timer and the
 * callback.
 */
package com.oplus.nearx.track.internal.upload

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.SystemClock
import com.oplus.nearx.track.internal.common.DataType
import com.oplus.nearx.track.internal.common.EventNetType
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.remoteconfig.RemoteConfigState
import com.oplus.nearx.track.internal.utils.NetworkUtil
import com.oplus.nearx.track.internal.utils.logger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import trackdao.TrackEventDao

/**
 * When stored events go up: realtime ones at once, timed ones at the remote count or interval, hashed
 * ones at their count or random interval, all on a flush or when a network comes. Uploads run one at
 * a time, only in the upload process and once the user has agreed to the statement.
 */
internal class TrackUploadManager(
    private val appId: Long,
    private val trackEventDao: TrackEventDao,
    private val remoteConfig: RemoteConfigState
) : UploadScheduler {
    /**
     * One thread runs the timer and every task, so uploads never overlap and run in the order they
     * were queued.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()
    /**
     * Holds one task per upload type, data type and network type, built on first use and reused
     * afterwards.
     */
    private val tasks = ConcurrentHashMap<String, TrackUploadTask>()
    @Volatile
    private var lastTimingUpload = SystemClock.elapsedRealtime()
    @Volatile
    private var lastHashUpload = SystemClock.elapsedRealtime()

    fun start() {
        // The first tick comes after TICK_MS; each call to start adds another timer and another
        // callback.
        executor.scheduleWithFixedDelay({ flushPending() }, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS)
        val connectivity = AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            // The system also calls this on registration when a default network is up, so start
            // usually flushes everything at once.
            override fun onAvailable(network: Network) {
                if (!remoteConfig.getDisableNetConnectedFlush()) flushAll()
            }
        })
    }

    override fun flushAll() {
        // Three upload types times two data types makes six calls.
        UploadType.values().forEach { upload -> DataType.values().forEach { flushByType(upload.value, it.value) } }
    }

    /** Uploads the events of the upload type and data type: both network tables, the Wi-Fi one on Wi-Fi only. */
    override fun flushByType(uploadType: Int, dataType: Int) {
        if (!AppContextHolder.isCtaOpen() || !AppContextHolder.isUploadProcess()) {
            logger.info(TAG, "appId=[$appId] no upload: statement not agreed or not the upload process")
            return
        }
        // On Wi-Fi, a timed or hashed flush queues both network tables; on other networks, and
        // always for realtime, only the all-net table is queued.
        val netTypes = when {
            uploadType == UploadType.REALTIME.value -> listOf(EventNetType.NET_TYPE_ALL_NET)
            NetworkUtil.getInstance().getAccess(AppContextHolder.getContext()) == "WIFI" -> EventNetType.values().toList()
            else -> listOf(EventNetType.NET_TYPE_ALL_NET)
        }
        netTypes.forEach { netType ->
            val task = tasks.getOrPut("$uploadType/$dataType/$netType") {
                TrackUploadTask(appId, uploadType, dataType, netType, trackEventDao, remoteConfig)
            }
            // Queued on every call, so two quick flushes run the same task twice in a row.
            executor.execute { task.upload() }
        }
    }

    /** After an event is stored, with [count] the count stored for its upload and data type. */
    override fun flushChecked(count: Int, uploadType: Int, dataType: Int) {
        // With a hash count of 100, a stored count of 99 waits and a count of 100 flushes;
        // realtime flushes at any count of 1 or more.
        val threshold = when (uploadType) {
            UploadType.REALTIME.value -> 1
            UploadType.HASH.value -> remoteConfig.getHashUploadIntervalCount()
            else -> remoteConfig.getUploadIntervalCount()
        }
        if (count >= threshold) flushByType(uploadType, dataType)
    }

    /** The timers: timed events each upload interval, hashed ones each random hash interval. */
    override fun flushPending() {
        // elapsedRealtime ignores wall-clock changes and keeps counting through sleep.
        val now = SystemClock.elapsedRealtime()
        // Checked every 5 s, so with a 60 s interval the upload comes at the first tick at or past
        // 60 s, up to 5 s late.
        if (now - lastTimingUpload >= remoteConfig.getUploadIntervalTime()) {
            // Reset before the flush is queued, so a slow upload does not delay the next interval.
            lastTimingUpload = now
            DataType.values().forEach { flushByType(UploadType.TIMING.value, it.value) }
        }
        if (now - lastHashUpload >= remoteConfig.getHashUploadIntervalTime()) {
            lastHashUpload = now
            DataType.values().forEach { flushByType(UploadType.HASH.value, it.value) }
        }
    }

    private companion object Const {
        const val TAG = "TrackUpload"
        const val TICK_MS = 5_000L
    }
}
