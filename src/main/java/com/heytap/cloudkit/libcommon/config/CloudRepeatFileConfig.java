/*
 * Holds a per-file resend limit as two integers fixed at construction: the daily count and the gap
 * in minutes between tries.
 */
package com.heytap.cloudkit.libcommon.config;

/** How often one file may be sent again within a day: the count and the minutes between tries. */
public class CloudRepeatFileConfig {
    private final int maxCount;
    private final int intervalMinutes;

    public CloudRepeatFileConfig(int maxCount, int intervalMinutes) {
        this.maxCount = maxCount;
        this.intervalMinutes = intervalMinutes;
    }
}
