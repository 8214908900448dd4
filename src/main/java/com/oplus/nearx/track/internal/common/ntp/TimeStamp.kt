/*
 * Converts between Java milliseconds and the 64-bit fixed-point NTP time, in both directions.
 */
package com.oplus.nearx.track.internal.common.ntp

/** An NTP time: seconds since 1900 in the high 32 bits, the fraction of a second in the low 32. */
class TimeStamp(val ntpValue: Long) {
    /** The time in Java milliseconds. */
    val time: Long
        get() {
            val seconds = (ntpValue ushr 32) and 0xffffffffL
            val fraction = ntpValue and 0xffffffffL
            // The fraction is scaled by 1000/2^32 and rounded, so a fraction of 0x80000000 adds
            // 500 ms.
            return (seconds - SECONDS_1900_TO_1970) * 1000 + Math.round(1000.0 * fraction / 0x100000000L)
        }

    companion object {
        private const val SECONDS_1900_TO_1970 = 2208988800L

        /** The current time. */
        fun getCurrentTime() = of(System.currentTimeMillis())

        fun of(millis: Long): TimeStamp {
            val seconds = Math.floorDiv(millis, 1000L) + SECONDS_1900_TO_1970
            // floorMod keeps the fraction non-negative before 1970: -1 ms becomes second -1 plus
            // 999 ms, and 500 ms gives a fraction of 0x80000000.
            val fraction = Math.floorMod(millis, 1000L) * 0x100000000L / 1000
            return TimeStamp((seconds shl 32) or fraction)
        }
    }
}
