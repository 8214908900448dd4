/*
 * Gives the SDK two ids through one shared ClientIdUtils: the platform's ANDROID_ID and a random
 * UUID kept per install.
 */
package com.oplus.nearx.track.internal.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/** The device's client id (its Android id) and this install's local id, kept in the SDK's preferences. */
class ClientIdProvider private constructor() {
    class ClientIdUtils {
        @SuppressLint("HardwareIds")
        fun getClientId(context: Context): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        @Synchronized
        fun buildIdMap(context: Context): Map<String, String> {
            val prefs = context.getSharedPreferences("track_common", Context.MODE_PRIVATE)
            // The first call makes the UUID and saves it with apply; the lock stops two threads in
            // this process from making two different ids.
            val localId = prefs.getString("local_id", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("local_id", it).apply() }
            // clientId is an empty string when ANDROID_ID is null.
            return mapOf("localId" to localId, "clientId" to (getClientId(context) ?: ""))
        }
    }

    private val utils = ClientIdUtils()

    fun getClientIdUtils(): ClientIdUtils? = utils

    companion object {
        val instance = ClientIdProvider()
    }
}
