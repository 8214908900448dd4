/*
 * Implements SharedPreferences by turning each call into a ContentResolver request on a content
 * URI built from the provider's authority, the file name and the operation, so every process works
 * on one store. Reads send mode, key and default as selection arguments and take the answer from
 * the cursor's extras under "value"; Editor gathers its changes in ContentValues and sends them in
 * one update. Listeners live in this object: the first registration registers a receiver for this
 * name's broadcast and tells the provider, and the last removal undoes both.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import java.util.concurrent.CopyOnWriteArrayList

/**
 * SharedPreferences that every process of the app shares: each call goes to
 * MultiProcessSharedPreferencesProvider, and its change broadcasts reach the listeners. String sets
 * are not carried.
 */
class MultiProcessSharedPreferences(
    private val context: Context,
    private val name: String,
    private val mode: Int = Context.MODE_PRIVATE
) : SharedPreferences {
    /** The value of a removed key. */
    object RemovedValue

    /**
     * Copy-on-write, so a broadcast can walk the listeners while others register or unregister.
     */
    private val listeners = CopyOnWriteArrayList<SharedPreferences.OnSharedPreferenceChangeListener>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The name extra is checked again, so only broadcasts for this file reach the
            // listeners.
            if (intent.getStringExtra("name") != name) return
            intent.getStringArrayListExtra("value")?.forEach { key ->
                listeners.forEach { it.onSharedPreferenceChanged(this@MultiProcessSharedPreferences, key) }
            }
        }
    }

    /** The provider's authority as the manifest declares it; the system starts the provider on the first call. */
    private val authority by lazy {
        // getProviderInfo throws NameNotFoundException if the provider is not declared in this
        // package.
        context.packageManager.getProviderInfo(ComponentName(context, MultiProcessSharedPreferencesProvider::class.java), 0).authority
    }

    private fun uri(op: String) = Uri.parse("content://$authority/$name/$op")

    /**
     * Defaults travel as text, so false becomes "false". A null cursor gives Bundle.EMPTY, and
     * then each getter returns its default and contains returns false.
     */
    private fun query(op: String, key: String? = null, default: Any? = null): Bundle =
        context.contentResolver.query(uri(op), null, null, arrayOf(mode.toString(), key, default?.toString()), null)
            ?.use { it.extras } ?: Bundle.EMPTY

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getAll(): Map<String, *> = query("getAll").getSerializable("value") as? Map<String, *> ?: emptyMap<String, Any>()

    override fun getString(key: String, defValue: String?): String? = query("getString", key, defValue).getString("value", defValue)

    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = throw UnsupportedOperationException("string sets are not carried")

    override fun getInt(key: String, defValue: Int) = query("getInt", key, defValue).getInt("value", defValue)

    override fun getLong(key: String, defValue: Long) = query("getLong", key, defValue).getLong("value", defValue)

    override fun getFloat(key: String, defValue: Float) = query("getFloat", key, defValue).getFloat("value", defValue)

    override fun getBoolean(key: String, defValue: Boolean) = query("getBoolean", key, defValue).getBoolean("value", defValue)

    override fun contains(key: String) = query("contains", key).getBoolean("value")

    override fun edit(): SharedPreferences.Editor = Editor()

    @Synchronized
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        if (listeners.isEmpty()) {
            // The action is the full class name, an underscore, then the name, so name "track"
            // gives an action ending in "_track"; the sending side must use the same text.
            val action = String.format("%1\$s_%2\$s", MultiProcessSharedPreferences::class.java.name, name)
            // Not exported, so only broadcasts from this app arrive.
            ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
            query("registerOnSharedPreferenceChangeListener")
        }
        // The same listener added twice is still called only once per key.
        listeners.addIfAbsent(listener)
    }

    @Synchronized
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // Removing an unknown listener changes nothing; the receiver is unregistered only with the
        // last listener.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver)
            query("unregisterOnSharedPreferenceChangeListener")
        }
    }

    private inner class Editor : SharedPreferences.Editor {
        private val values = ContentValues()
        /**
         * Sent as the second selection argument alongside the batch.
         */
        private var clear = false

        override fun putString(key: String, value: String?) = apply { values.put(key, value) }
        override fun putStringSet(key: String, values: Set<String>?): SharedPreferences.Editor = throw UnsupportedOperationException("string sets are not carried")
        override fun putInt(key: String, value: Int) = apply { values.put(key, value) }
        override fun putLong(key: String, value: Long) = apply { values.put(key, value) }
        override fun putFloat(key: String, value: Float) = apply { values.put(key, value) }
        override fun putBoolean(key: String, value: Boolean) = apply { values.put(key, value) }
        /**
         * Stored as a null value, which putString with a null value also produces.
         */
        override fun remove(key: String) = apply { values.putNull(key) }
        override fun clear() = apply { clear = true }
        /**
         * True only when the provider reports exactly one update.
         */
        override fun commit() = update("commit") == 1
        override fun apply() {
            // Runs the same blocking update as commit and drops its result.
            update("apply")
        }

        /**
         * The selection arguments are the mode and the clear flag as text, so a private file that
         * is not cleared sends "0" and "false".
         */
        private fun update(op: String) = context.contentResolver.update(uri(op), values, null, arrayOf(mode.toString(), clear.toString()))
    }
}
