package com.oplus.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import android.util.Log
import com.oplus.nearx.track.TrackApi
import com.oplus.nearx.track.internal.common.content.AppContextHolder as TrackContext
import org.json.JSONObject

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

    /**
     * Hands an event to the tracking SDK: the log tag is its group, and the app's id is the tag
     * without its last two digits (2010806 is a tag of app 20108, as its event ids 20108xxxx show).
     */
    @JvmStatic
    fun onTrack(context: Context, logTag: String, eventId: String, map: MutableMap<String, String>) {
        Log.i(TAG, "onTrack: $logTag $eventId $map")
        if (!TrackContext.isInitialized()) TrackContext.initialize(context)
        TrackApi.getInstance(logTag.toLong() / 100).track(logTag, eventId, JSONObject(map as Map<*, *>))
    }

    /** The int that [value] spells, or [def] when it spells none. */
    @JvmStatic
    fun parseIntOrDefault(value: String?, def: Int): Int = value?.toIntOrNull() ?: def
}
