/*
 * Copies stored default SharedPreferences values into a new Bundle. A caller Bundle supplies the
 * keys and typed defaults. The runtime type of each default picks the typed getter and putter
 * used. String lists are read from stored string sets and returned as ArrayLists.
 */
package com.oplus.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceManager

object PreferenceBundleUtils {

    /**
     * 读取本地的持久化存储，根据传入所有的key，以及默认的value
     * 写入并返回一个新的Bundle
     *
     * @param keyDefaultBundle 一个提前存入所有的Key，value为默认value的Bundle
     *
     * @return 一个新的Bundle，包括了传入的所有key，并带有数据持久化存储的值
     */
    @JvmStatic
    fun readPreferencesIntoBundle(context: Context?, keyDefaultBundle: Bundle?): Bundle {
        val newValueBundle = Bundle()
        val keys = keyDefaultBundle?.keySet()?.iterator()
        // A missing key Bundle or context gives an empty Bundle, never null.
        if (keys == null || context == null) {
            return newValueBundle
        }
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        while (keys.hasNext()) {
            val key = keys.next()
            // Keys that are not stored are skipped, so the result holds only stored keys and not
            // the defaults.
            if (sharedPreferences.contains(key)) {
                // Defaults of any other type, including null, match no branch and the key is left
                // out. A stored value whose type differs from the default's makes the typed getter
                // throw ClassCastException.
                when (val value = keyDefaultBundle[key]) {
                    is Long -> newValueBundle.putLong(key, sharedPreferences.getLong(key, value))
                    is Int -> newValueBundle.putInt(key, sharedPreferences.getInt(key, value))
                    is Boolean -> newValueBundle.putBoolean(key, sharedPreferences.getBoolean(key, value))
                    is Float -> newValueBundle.putFloat(key, sharedPreferences.getFloat(key, value))
                    is String -> newValueBundle.putString(key, sharedPreferences.getString(key, value))
                    is ArrayList<*> -> newValueBundle.putStringArrayList(
                        key,
                        getStringListOrDefault(sharedPreferences, key, value as ArrayList<String>)
                    )
                }
            }
        }
        return newValueBundle
    }

    /**
     * 获取传入key的存储数据，如果没有存储数据则返回传入的默认数据
     */
    @JvmStatic
    fun getStringListOrDefault(
        preferences: SharedPreferences,
        key: String,
        defaultValue: ArrayList<String>
    ): ArrayList<String> {
        // The stored set is copied into a new ArrayList in the set's iteration order. When nothing
        // is stored, the caller's default list itself is returned.
        return preferences.getStringSet(key, null)?.let { ArrayList(it) } ?: defaultValue
    }
}
