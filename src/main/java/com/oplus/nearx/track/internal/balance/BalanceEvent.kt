/*
 * Pools reusable balance-count events in one shared, unbounded lock-free queue. Callers take an
 * object with obtain, fill its upload type and timestamp lists, and call recycle when finished,
 * which clears the lists and puts the object back. A reused object keeps its previous uploadType,
 * so callers set every field they rely on.
 */
package com.oplus.nearx.track.internal.balance

import com.oplus.nearx.track.internal.common.UploadType
import java.util.concurrent.ConcurrentLinkedQueue

/**
 *@Description 待计数的事件描述类，封装待计数事件信息, 该对象使用了对象复用池进行缓存复用
 */
internal class BalanceEvent {

    companion object {
        /**
         * The pool is shared by every instance; obtain creates a new object when poll finds the
         * queue empty.
         */
        private val pool by lazy { ConcurrentLinkedQueue<BalanceEvent>() }

        /**
         * 获取一个BalanceEvent对象，优先从缓存池中获取
         */
        fun obtain() = pool.poll() ?: BalanceEvent()

        /**
         * 缓存事件对象到缓存池中
         */
        private fun recycle(event: BalanceEvent) = pool.offer(event)
    }

    /**
     * 是否被持有
     */
    internal var inUse = false

    /**
     * 上传策略
     */
    internal var uploadType: Int = UploadType.TIMING.value

    /**
     * 准实时计数单元list，由上游读取事件列表中每条事件的时间戳，聚合该list
     */
    internal var minuteTimestamps: List<Long>? = emptyList()

    /**
     * 实时计数单元list，由上游读取事件列表中每条事件时间戳，聚合该list
     */
    internal var realtimeTimestamps: List<Long>? = emptyList()

    /**
     * 缓存当前Event对象
     */
    @Synchronized
    fun recycle() {
        inUse = false
        // Nulling the lists drops the caller's data while the object sits in the pool, so a reused
        // event holds null lists rather than the empty defaults until refilled.
        minuteTimestamps = null
        realtimeTimestamps = null
        recycle(this)
    }
}
