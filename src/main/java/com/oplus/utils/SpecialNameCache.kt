package com.oplus.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * Special names per slot as the intercept side last read them; cleared when the list changes.
 */
object SpecialNameCache {
    private val names = ConcurrentHashMap<Int, List<String>>()

    @JvmStatic
    fun clear() {
        names.clear()
    }
}
