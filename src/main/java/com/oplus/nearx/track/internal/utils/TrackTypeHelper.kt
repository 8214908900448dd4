package com.oplus.nearx.track.internal.utils

/** Which track types are on: bit n of the flags is type n+1; every type is on. */
internal object TrackTypeHelper {
    private const val ALL_TYPES = 0x7fffffff

    @Volatile
    private var flags = ALL_TYPES

    fun refresh() {
        flags = ALL_TYPES
    }

    fun getTrackTypeFlags() = flags

    fun getTrackTypeList(flags: Int): List<Int> = (0 until 31).filter { flags and (1 shl it) != 0 }.map { it + 1 }
}
