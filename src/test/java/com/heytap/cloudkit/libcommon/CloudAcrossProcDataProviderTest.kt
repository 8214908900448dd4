/*
 * Exercises the cross-process data provider behind the track URI. An insert must land as a row in
 * the CloudTrackEntity table of the public cloud database. Provider calls named set or get plus a
 * type must store and return key values. Keys and values travel in a Bundle under the provider's
 * BUNDLE_KEY constants, and an optional data-type string chooses the store.
 */
package com.heytap.cloudkit.libcommon

import android.content.ContentValues
import android.os.Bundle
import com.heytap.cloudkit.libcommon.db.CloudDataBase
import com.heytap.cloudkit.libcommon.db.CloudDataBaseType
import com.heytap.cloudkit.libcommon.provider.CloudAcrossProcDataProvider.BUNDLE_KEY_SPDATATYPE
import com.heytap.cloudkit.libcommon.provider.CloudAcrossProcDataProvider.BUNDLE_KEY_SPKEY
import com.heytap.cloudkit.libcommon.provider.CloudAcrossProcDataProvider.BUNDLE_KEY_SPVALUE
import com.heytap.cloudkit.libsync.service.CloudDataType
import keyvalue.CloudKeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sync.CloudUriProvider

@RunWith(RobolectricTestRunner::class)
class CloudAcrossProcDataProviderTest {
    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    /**
     * Sends one provider call on the track URI with the key already in the bundle, and fill adds
     * the value or data type. It returns the provider's answer bundle, which may be null.
     */
    private fun call(method: String, key: String, fill: Bundle.() -> Unit = {}): Bundle? =
        resolver.call(CloudUriProvider.getTrackUri(), method, null, Bundle().apply { putString(BUNDLE_KEY_SPKEY, key); fill() })

    @Test
    fun tracksAreStoredAndKeyValuesRoundTrip() {
        val row = resolver.insert(CloudUriProvider.getTrackUri(), ContentValues().apply {
            put("track_content", """{"event":"sync"}"""); put("track_type", 2)
        })!!
        // Reads the row straight from the database by the id that the insert returned as the URI's
        // last segment.
        CloudDataBase.getDatabase(CloudDataBaseType.PUBLIC).readableDatabase
            .rawQuery("SELECT track_content, track_type FROM CloudTrackEntity WHERE track_id=?", arrayOf(row.lastPathSegment)).use {
                assertTrue(it.moveToFirst())
                assertEquals("""{"event":"sync"}""", it.getString(0))
                assertEquals(2, it.getInt(1))
            }

        call("setString", "host") { putString(BUNDLE_KEY_SPVALUE, "a.example") }
        assertEquals("a.example", call("getString", "host")!!.getString(BUNDLE_KEY_SPVALUE))
        call("setBoolean", "on") { putBoolean(BUNDLE_KEY_SPVALUE, true) }
        assertTrue(call("getBoolean", "on")!!.getBoolean(BUNDLE_KEY_SPVALUE))
        // The "private" data type puts this int in the private store, so the get must name the
        // same type to find it.
        call("setInt", "count") { putInt(BUNDLE_KEY_SPVALUE, 7); putString(BUNDLE_KEY_SPDATATYPE, "private") }
        assertEquals(7, call("getInt", "count") { putString(BUNDLE_KEY_SPDATATYPE, "private") }!!.getInt(BUNDLE_KEY_SPVALUE))
        // ints honour the data type: the public store has no such key
        assertEquals(0, CloudKeyValueStore.getInt("count", CloudDataType.PUBLIC))
    }
}
