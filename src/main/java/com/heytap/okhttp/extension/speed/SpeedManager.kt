/*
 * Each direction keeps its own settings. A caller marks the start of a transfer with begin and
 * then records its bytes on the same thread, because the start time is thread-local.
 */
package com.heytap.okhttp.extension.speed

/**
 * Holds the up and down speed limits and keeps transfers to them. A limit is either a percent of
 * the measured (or given) base rate, or an upper bound in bytes per second; a lower bound keeps it
 * from dropping too far. A transfer that ran faster than the limit sleeps the difference.
 */
class SpeedManager {
    private class Direction {
        @Volatile var percent = 1.0
        @Volatile var upperBound = 0L
        @Volatile var lowerBound = 0L
        @Volatile var lastLimit = 0.0
        val begin = ThreadLocal<Long>()

        /**
         * With the default percent of 1.0 and no upper bound, nothing is limited.
         */
        fun needsLimit() = percent < 1.0 || upperBound > 0

        /** Bytes per second allowed, from the base rate when no upper bound is set. */
        fun rate(base: Long): Long {
            // An upper bound overrides the percent, and the lower bound is applied last. A base of
            // 2,000,000 B/s at 0.5 gives 1,000,000, which is raised to 1,200,000 if that is the
            // lower bound.
            val rate = if (upperBound > 0) upperBound else (base * percent).toLong()
            return maxOf(rate, lowerBound)
        }

        fun record(base: Long, bytes: Long) {
            val rate = rate(base)
            lastLimit = rate / 1024.0
            // lastLimit is updated even when this thread never began a transfer; in that case
            // nothing sleeps.
            val start = begin.get() ?: return
            if (rate <= 0) return
            // 600,000 bytes at 1,200,000 B/s should take 500 ms, so after 200 ms it sleeps 300 ms.
            // The start stays set until the next begin on this thread.
            val wait = bytes * 1000 / rate - (System.currentTimeMillis() - start)
            if (wait > 0) Thread.sleep(wait)
        }
    }

    private val down = Direction()
    private val up = Direction()

    fun setDownPercent(percent: Double) {
        down.percent = percent
    }

    fun setUpPercent(percent: Double) {
        up.percent = percent
    }

    fun setDownUpperBound(speed: Long) {
        down.upperBound = speed
    }

    fun setUpUpperBound(speed: Long) {
        up.upperBound = speed
    }

    fun setDownLowerBound(speed: Long) {
        down.lowerBound = speed
    }

    fun setUpLowerBound(speed: Long) {
        up.lowerBound = speed
    }

    fun needsDownLimit() = down.needsLimit()

    fun needsUpLimit() = up.needsLimit()

    fun beginDownTransfer() = down.begin.set(System.currentTimeMillis())

    fun beginUpTransfer() = up.begin.set(System.currentTimeMillis())

    /** limit: the base rate in bytes per second. */
    fun recordDownTransfer(limit: Long, bytes: Long) = down.record(limit, bytes)

    fun recordUpTransfer(limit: Long, bytes: Long) = up.record(limit, bytes)

    /** The limit last applied, in KB/s (0 before any). */
    fun getDownLimit(): Double = down.lastLimit

    fun getUpLimit(): Double = up.lastLimit
}
