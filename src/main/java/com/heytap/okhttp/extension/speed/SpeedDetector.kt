/*
 * Measures upload and download throughput from byte counts that the body wrappers record. It also
 * keeps the per-direction rates that those wrappers hand to SpeedManager. While a listener is
 * registered, a task runs every sampleIntervalMs: it drains the counters, turns them into rates,
 * reports them with the manager's limits, and fills any unset rate from the measurement. Rates can
 * also be set directly or copied from the last measurement.
 */
package com.heytap.okhttp.extension.speed

import com.heytap.common.iinterface.SpeedListener
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

class SpeedDetector(
    @Volatile private var speedListener: SpeedListener?,
    @Volatile private var sampleIntervalMs: Long,
    private val manager: SpeedManager
) {
    @Volatile
    private var downSpeedRate = 0L
    @Volatile
    private var upSpeedRate = 0L
    @Volatile
    private var measuredDownRate = 0L
    @Volatile
    private var measuredUpRate = 0L

    private val downFlow: AtomicLong by lazy { AtomicLong(0L) }
    private val upFlow: AtomicLong by lazy { AtomicLong(0L) }
    // Idle threads end, so a detector whose listener is gone keeps none; a new schedule starts one.
    private val callbackExecutor: ScheduledExecutorService by lazy {
        ScheduledThreadPoolExecutor(2).apply { setKeepAliveTime(60, TimeUnit.SECONDS); allowCoreThreadTimeOut(true) }
    }

    private val callbackTask: Runnable by lazy {
        object : Runnable {
            override fun run() {
                // getAndSet empties the counter, so each sample covers only the bytes recorded
                // since the previous run.
                val upFlowData = upFlow.getAndSet(0)
                // bytes per millisecond converted to KB/s
                val upFlowRate = upFlowData.toDouble() / sampleIntervalMs.toDouble() * (1000.0 / 1024)
                val downFlowData = downFlow.getAndSet(0)
                val downFlowRate = downFlowData.toDouble() / sampleIntervalMs.toDouble() * (1000.0 / 1024)
                // Stores the same rate in bytes per second. For example, 2048 bytes over 1000 ms
                // gives 2.0 KB/s to the listener and 2048 here.
                measuredUpRate = (upFlowRate * 1024).toLong()
                measuredDownRate = (downFlowRate * 1024).toLong()
                // A rate of zero or less counts as unset and is filled from this measurement. A
                // positive rate that was set or synced earlier is kept.
                if (downSpeedRate <= 0) {
                    downSpeedRate = measuredDownRate
                }
                if (upSpeedRate <= 0) {
                    upSpeedRate = measuredUpRate
                }
                speedListener?.upSpeedCallback(upFlowRate, manager.getUpLimit())
                speedListener?.downSpeedCallback(downFlowRate, manager.getDownLimit())
            }
        }
    }

    fun getDownSpeedLimit(): Long {
        return downSpeedRate
    }

    fun getUpSpeedLimit(): Long {
        return upSpeedRate
    }

    /**
     * Copies the last measured rate into the rate that the response body passes to SpeedManager.
     * This is 0 if no sample has run yet.
     */
    fun syncDownSpeedLimit() {
        downSpeedRate = measuredDownRate
    }

    fun syncUpSpeedLimit() {
        upSpeedRate = measuredUpRate
    }

    fun setUpSpeedLimit(speed: Long) {
        upSpeedRate = speed
    }

    fun setDownSpeedLimit(speed: Long) {
        downSpeedRate = speed
    }

    /**
     * The body wrappers call this only while a listener exists, so no bytes build up when nobody
     * samples them.
     */
    fun recordDownBytes(len: Long) {
        downFlow.getAndAdd(len)
    }

    fun recordUpBytes(len: Long) {
        upFlow.getAndAdd(len)
    }

    @Synchronized
    fun registerListener(listener: SpeedListener, sampleIntervalMs: Long): Boolean {
        // Only one listener is allowed at a time. A second registration returns false until
        // unregisterListener clears the first.
        if (this.speedListener == null && !callbackExecutor.isShutdown) {
            try {
                this.speedListener = listener
                this.sampleIntervalMs = sampleIntervalMs
                this.speedFuture = callbackExecutor.scheduleAtFixedRate(
                    callbackTask,
                    sampleIntervalMs,
                    sampleIntervalMs,
                    TimeUnit.MILLISECONDS
                )
                return true
            } catch (e: RejectedExecutionException) {
                // The listener is cleared when scheduling is rejected or the interval is below one
                // millisecond, so a later call can register again.
                this.speedListener = null
            } catch (e: IllegalArgumentException) {
                this.speedListener = null
            }
        }
        return false
    }

    @Volatile
    private var speedFuture: ScheduledFuture<*>? = null

    fun hasListener(): Boolean {
        return speedListener != null
    }

    @Synchronized
    fun unregisterListener() {
        // cancel(false) lets a sample already running finish, and that run may still reach the
        // listener before it is cleared.
        speedFuture?.cancel(false)
        speedListener = null
    }

    companion object {}
}
