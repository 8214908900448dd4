/*
 * Gives each upload mode the integer code that beans, rules and the scheduler compare.
 */
package com.oplus.nearx.track.internal.common

/** How stored events go up: by timer and count, at once, or hashed over a random interval. */
enum class UploadType(val value: Int) {
    TIMING(1),
    REALTIME(2),
    HASH(3)
}
