/*
 * Names the two cloud environments the SDK can be pointed at.
 */
package com.heytap.cloudkit.libcommon.config;

/** The cloud environment the SDK talks to. */
public enum CloudEnv {
    RELEASE,
    TEST1
}
