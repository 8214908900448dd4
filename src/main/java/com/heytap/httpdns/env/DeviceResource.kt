/*
 * Bundles the resources the HTTP-DNS layer shares, and keeps the GSLB key in its
 * SharedPreferences.
 */
package com.heytap.httpdns.env

import android.content.Context
import android.content.SharedPreferences
import app.cache.LogAdapter
import api.DeviceInfoProvider
import java.util.concurrent.ExecutorService

/** What the HTTP-DNS layer works with: the context, logger, its preferences, device info and IO thread. */
class DeviceResource(
    val context: Context,
    val logger: LogAdapter,
    val spConfig: SharedPreferences,
    val deviceInfo: DeviceInfoProvider,
    val ioExecutor: ExecutorService
) {
    /** The GSLB key the server handed out, sent back with later special calls. */
    fun updateGslbKey(key: String) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        spConfig.edit().putString(GSLB_KEY, key).apply()
    }

    /**
     * An absent key reads as an empty string, never null.
     */
    fun gslbKey(): String = spConfig.getString(GSLB_KEY, "").orEmpty()

    private companion object {
        const val GSLB_KEY = "gslb_key"
    }
}
