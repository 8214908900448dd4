package com.oplus.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import android.util.Log

/**
 * The system sources the app reads, and where its statistics events go.
 */
object SyncSourceSetting {
    private const val TAG = "SyncSourceSetting"

    @JvmStatic
    fun getCallLogUri(context: Context): Uri = CallLog.Calls.CONTENT_URI

    @JvmStatic
    fun getContactsUri(context: Context): Uri = ContactsContract.AUTHORITY_URI

    /** Whether the package has an activity for the action. */
    @JvmStatic
    fun isActionSupported(context: Context, packageName: String, action: String): Boolean {
        val intent = Intent(action).setPackage(packageName)
        return context.packageManager.queryIntentActivities(intent, 0).isNotEmpty()
    }

    @JvmStatic
    fun onTrack(context: Context, logTag: String, eventId: String, map: MutableMap<String, String>) {
        Log.i(TAG, "onTrack: $logTag $eventId $map")
    }

    /** The int that [value] spells, or [def] when it spells none. */
    @JvmStatic
    fun parseIntOrDefault(value: String?, def: Int): Int = value?.toIntOrNull() ?: def
}
