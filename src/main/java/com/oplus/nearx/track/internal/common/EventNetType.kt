/*
 * Two event network types, each tagged with an integer level.
 */
package com.oplus.nearx.track.internal.common

enum class EventNetType(val level: Int) {
    NET_TYPE_ALL_NET(1),
    NET_TYPE_WIFI(2)
}
