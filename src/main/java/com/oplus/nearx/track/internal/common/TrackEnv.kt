/*
 * These are the two environments AppContextHolder.getEnv picks between, by the remote test-device
 * flag.
 */
package com.oplus.nearx.track.internal.common

enum class TrackEnv {
    RELEASE,
    TEST
}
