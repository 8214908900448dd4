/*
 * Two console log levels: full debug output, or none at all.
 */
package com.heytap.cloudkit.libcommon.config;

/** How much the cloud SDK logs to the console. */
public enum CloudLogLevel {
    LEVEL_DEBUG,
    LEVEL_NONE
}
