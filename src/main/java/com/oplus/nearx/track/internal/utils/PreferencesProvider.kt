package com.oplus.nearx.track.internal.utils

import sysprop.SystemPropertyReader

/** The system properties the SDK reads. */
internal object PreferencesProvider {
    fun getString(key: String, def: String): String = SystemPropertyReader.get(key, def)
}
