/*
 * A content provider that lets other processes read and write this app's SharedPreferences through
 * query and update calls, whose URI path is "<name>/<operation>". onCreate builds the authority
 * from the package name, stores it in the companion, and maps the operation names to codes 1 to
 * 11. Reads and listener registration go through query, which returns the result under "value" in
 * the extras of a BundleCursor, while the per-name listener counts live in mListenersCount. Writes
 * go through update, which, when a name has listeners, compares the edit against a snapshot and
 * broadcasts the changed keys inside the package.
 */
package com.oplus.nearx.track.internal.storage.sp

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle

import com.oplus.nearx.track.internal.storage.BaseStorageProvider
import com.oplus.nearx.track.internal.utils.LogHelper

class MultiProcessSharedPreferencesProvider : BaseStorageProvider() {
    companion object {
        /**
         * Set in onCreate; because it is lateinit, reading it before onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var authority: String
        lateinit var authorityUri: Uri
    }

    /**
     * Matches nothing until onCreate replaces it with a matcher holding the registered routes.
     */
    private var uriMatcher: UriMatcher = UriMatcher(UriMatcher.NO_MATCH)

    // Number of registered change listeners per preferences name
    private val mListenersCount: HashMap<String?, Int> by lazy {
        // The same instance is used as the lock in query and update, so every count change and
        // read happens under synchronized on this map.
        HashMap<String?, Int>()
    }

    /**
     * context!! throws NullPointerException if the provider has no context yet; name and mode come
     * straight from the caller's URI and selectionArgs.
     */
    fun getPreferences(name: String?, mode: Int): SharedPreferences {
        return context!!
            .getSharedPreferences(name, mode)
    }

    /**
     * Joins the MultiProcessSharedPreferences class name and the preferences name with an
     * underscore, e.g. name "config" gives "<class name>_config", so each preferences file has its
     * own action.
     */
    fun getBroadcastAction(name: String?): String {
        return String.format(
            "%1\$s_%2\$s",
            MultiProcessSharedPreferences::class.java.name,
            name
        )
    }

    /**
     * keys is null when the name had no listeners and empty when nothing changed, so neither case
     * sends a broadcast; setPackage keeps delivery inside this app's package.
     */
    private fun sendChangeBroadcast(name: String, keys: ArrayList<String>?) {
        if (keys.isNullOrEmpty()) {
            return
        }

        context?.let {
            val intent = Intent()
            intent.action = getBroadcastAction(name)
            intent.setPackage(it.packageName)
            intent.putExtra("name", name)
            intent.putExtra("value", keys)
            it.sendBroadcast(intent)
        }
    }

    /**
     * Insert, delete and getType are refused, so all access runs through query and update.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException("No external delete")
    }

    override fun getType(uri: Uri): String? {
        throw UnsupportedOperationException("No external call")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("No external insert")
    }

    override fun onCreate(): Boolean {
        super.onCreate()
        authority =
            context?.packageName + ".Track.MultiProcessSharedPreferencesProvider"
        authorityUri = Uri.parse(
            ContentResolver.SCHEME_CONTENT + "://" +
                    authority
        )

        LogHelper.getLogger().log(
            "MultiProcessSharedPreferencesProvider",
            "AUTHORITY:$authority"
        )
        LogHelper.getLogger().log(
            "MultiProcessSharedPreferencesProvider",
            "AUTHORITY_URI:$authorityUri"
        )

        uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        uriMatcher.addURI(authority, "*/getAll", 1)
        uriMatcher.addURI(authority, "*/getString", 2)
        uriMatcher.addURI(authority, "*/getInt", 3)
        uriMatcher.addURI(authority, "*/getLong", 4)
        uriMatcher.addURI(authority, "*/getFloat", 5)
        uriMatcher.addURI(authority, "*/getBoolean", 6)
        uriMatcher.addURI(authority, "*/contains", 7)
        uriMatcher.addURI(authority, "*/apply", 8)
        uriMatcher.addURI(authority, "*/commit", 9)
        uriMatcher.addURI(authority, "*/registerOnSharedPreferenceChangeListener", 10)
        uriMatcher.addURI(authority, "*/unregisterOnSharedPreferenceChangeListener", 11)

        return true
    }

    /**
     * A cursor with no columns and no rows that carries the result only in its extras; respond
     * swaps in the caller's bundle and returns it.
     */
    class BundleCursor(bundle: Bundle) : MatrixCursor(arrayOf(), 0) {
        private var mBundle: Bundle = bundle

        override fun getExtras(): Bundle {
            return mBundle
        }

        override fun respond(extras: Bundle): Bundle {
            mBundle = extras
            return mBundle
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<String?>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor {
        // selectionArgs must hold mode, key and default value, and indexes 1 and 2 are read even
        // for getAll and the listener codes, so callers pass at least three entries.
        val name = uri.pathSegments[0]
        // A null selectionArgs throws NullPointerException, and a non-numeric mode throws
        // NumberFormatException.
        val mode = Integer.parseInt(selectionArgs!![0])

        val key = selectionArgs[1]
        val value = selectionArgs[2]

        val values = Bundle()

        when (uriMatcher.match(uri)) {
            1 -> {
                val all =
                    getPreferences(
                        name,
                        mode
                    ).all
                // Stores the whole map as one Serializable, so the caller gets every key of the
                // file in a single call.
                values.putSerializable("value", all as HashMap<String?, *>)
            }
            2 -> {
                values.putString(
                    "value",
                    getPreferences(
                        name,
                        mode
                    ).getString(key, value)
                )
            }
            // The default arrives as a string and is converted per type; a non-numeric default for
            // getInt, getLong or getFloat throws NumberFormatException before the read.
            3 -> {
                values.putInt(
                    "value",
                    getPreferences(
                        name,
                        mode
                    ).getInt(key, value.toInt())
                )
            }
            4 -> {
                values.putLong(
                    "value",
                    getPreferences(
                        name,
                        mode
                    )
                        .getLong(key, value.toLong())
                )
            }
            5 -> {
                values.putFloat(
                    "value",
                    getPreferences(
                        name,
                        mode
                    )
                        .getFloat(key, value.toFloat())
                )
            }
            // toBoolean gives true only for "true", ignoring case, so any other default becomes
            // false.
            6 -> {
                values.putBoolean(
                    "value",
                    getPreferences(
                        name,
                        mode
                    )
                        .getBoolean(key, value.toBoolean())
                )
            }
            7 -> {
                values.putBoolean(
                    "value",
                    getPreferences(
                        name,
                        mode
                    )
                        .contains(key)
                )
            }
            // Counts registrations per name, e.g. no entry becomes 1 and 2 becomes 3; the reply is
            // true once the new count is stored.
            10 -> synchronized(mListenersCount) {
                var count = mListenersCount[name]
                count = if (count == null) 1 else count + 1
                mListenersCount[name] = count
                values.putBoolean("value", count == (mListenersCount[name] ?: 0))
            }
            // A missing entry or a count that drops to zero removes the name, e.g. 1 becomes 0 and
            // the entry is removed with reply true, while 3 becomes 2 and stays stored.
            11 -> synchronized(mListenersCount) {
                var count = mListenersCount[name]
                count = if (count == null) 0 else count - 1
                if (count <= 0) {
                    mListenersCount.remove(name)
                    val isEmpty = !mListenersCount.containsKey(name)
                    values.putBoolean("value", isEmpty)
                } else {
                    mListenersCount[name] = count
                    values.putBoolean("value", count == (mListenersCount[name] ?: 0))
                }
            }
            else -> {
                // The bundle stays empty for an unknown code, so the caller finds no "value"
                // extra.
                LogHelper.getLogger().log(
                    "MultiProcessSharedPreferencesProvider",
                    "At query, This is Unknown Uri：$uri, AUTHORITY = $authority"
                )
            }
        }
        return BundleCursor(
            values
        )
    }

    /**
     * selectionArgs holds mode and a clear flag; the result is 1 on success and 0 for an unknown
     * URI or a failed commit.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val name = uri.pathSegments[0]
        val mode = Integer.parseInt(selectionArgs!![0])

        val preferences =
            getPreferences(
                name,
                mode
            )

        var result = 0
        when (uriMatcher.match(uri)) {
            8, 9 -> {
                // Elvis binds tighter than the comparison, so this is (count ?: 0) > 0.
                val hasListeners = synchronized(mListenersCount) { mListenersCount[name] } ?: 0 > 0
                var keys: ArrayList<String>? = null
                var oldValues: Map<String, *> = emptyMap<String, Any>()

                // The snapshot and key list are built only when listeners exist, so writes for
                // unwatched names skip the comparison.
                if (hasListeners) {
                    keys = ArrayList()
                    oldValues = preferences.all
                }
                val editor = preferences.edit()

                // Editor.clear is applied before the puts on commit, so clear plus new values
                // leaves only the new values; with listeners every old key counts as changed.
                val clear = java.lang.Boolean.parseBoolean(selectionArgs[1])
                if (clear) {
                    if (hasListeners && oldValues.isNotEmpty()) {
                        for (oldKey in oldValues.entries) {
                            keys!!.add(oldKey.key.toString())
                        }
                    }

                    editor.clear()
                }

                if (values != null) {
                    for (valueEntry in values.valueSet()) {
                        val key = valueEntry.key

                        val value = valueEntry.value
                        // A RemovedValue or null value means removal; such a value matches no branch
                        // of the put below, so the key stays removed.
                        val isRemoved =
                            value is MultiProcessSharedPreferences.RemovedValue
                        if (isRemoved || value == null) {
                            editor.remove(key)
                            if (hasListeners) {
                                if (oldValues.containsKey(key)) {
                                    keys!!.add(key)
                                }
                            }
                        } else {
                            if (hasListeners) {
                                // A key counts as changed when it is new or its value differs by
                                // equals, e.g. "a" changing from 1 to 2; a cleared key that is
                                // also put may appear twice in keys.
                                if (!oldValues.containsKey(key) || oldValues.containsKey(key) && value != oldValues[key]) {
                                    keys!!.add(key)
                                }
                            }
                        }

                        // Only String, Int, Long, Float and Boolean are written; values of other
                        // types fall through this when and are not put.
                        when (value) {
                            is String -> {
                                editor.putString(
                                    key,
                                    value
                                )
                            }
                            is Int -> {
                                editor.putInt(
                                    key,
                                    value
                                )
                            }
                            is Long -> {
                                editor.putLong(key, value)
                            }
                            is Float -> {
                                editor.putFloat(key, value)
                            }
                            is Boolean -> {
                                editor.putBoolean(key, value)
                            }
                        }
                    }
                }
                // With listeners but no changed key, e.g. putting "x" into a key that already
                // holds "x", success is reported with nothing written and no broadcast.
                if (hasListeners && (keys != null && keys.isEmpty())) {
                    result = 1
                } else {
                    when (uriMatcher.match(uri)) {
                        8 -> {
                            result = 1
                            // apply writes asynchronously and gives no result, so apply always
                            // reports 1.
                            editor.apply()
                            sendChangeBroadcast(name, keys)
                        }
                        9 -> {
                            // commit reports its own outcome, and the broadcast is sent only after
                            // a successful write.
                            if (editor.commit()) {
                                result = 1
                                sendChangeBroadcast(name, keys)
                            }
                        }
                    }
                }
                values?.clear()
            }
            else -> {
                LogHelper.getLogger().log(
                    "MultiProcessSharedPreferencesProvider",
                    "At update, This is Unknown Uri：$uri, AUTHORITY = $authority"
                )
            }
        }
        return result
    }
}
