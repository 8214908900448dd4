/*
 * Keeps one process-wide clock offset; updateTime sets it from a server reply and getCurrentTime
 * adds it to the local clock.
 */
package com.heytap.cloudkit.libcommon.netrequest.interceptor;

/** The cloud's clock: the local clock moved by the offset learnt from the server's time. */
public class CloudTimeUtil {
    /**
     * Volatile so readers on other threads see the newest offset; until the first update it is 0.
     */
    private static volatile long offset;

    public static long getCurrentTime() {
        return System.currentTimeMillis() + offset;
    }

    /** serverTime as the server sent it, costTime the time the answer took to arrive. */
    public static void updateTime(long serverTime, long costTime) {
        // Example: server time 10000, cost 200 and local clock 9500 give an offset of 700, so
        // getCurrentTime reads local time plus 700 ms.
        offset = serverTime + costTime - System.currentTimeMillis();
    }
}
