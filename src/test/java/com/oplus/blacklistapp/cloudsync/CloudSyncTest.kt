/*
 * Checks the sync engine without the screen. Each test starts signed in as u1 with network
 * consent, turns sync on through AccountSyncUtil.changeSyncSwitch and waits through a pass. It
 * then compares preferences, Settings.Secure and four list providers against the CloudSyncManager
 * records. lists pairs each cloud zone name with the content URI of the table synced into it, so a
 * single loop can check every table. After a pass, every local row is expected to have sync_state
 * 0 and a sync_version equal to its cloud record's sysVersion.
 */
package com.oplus.blacklistapp.cloudsync

import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.preference.PreferenceManager
import cloudaccount.AccountSyncUtil
import cloudprefs.CloudSyncPreferences
import com.heytap.cloudkit.libsync.cloudswitch.bean.SwitchState
import com.oplus.blacklist.database.BlackListProvider.BlacklistContract
import com.oplus.blacklist.database.DatabaseConstants
import com.oplus.blacklistapp.Screens
import com.oplus.blacklistapp.cloudsync.SyncTesting.awaitPass
import com.oplus.blacklistapp.cloudsync.SyncTesting.cloud
import com.oplus.blacklistapp.cloudsync.SyncTesting.settings
import com.oplus.blacklistapp.cloudsync.SyncTesting.signIn
import com.oplus.blacklistapp.cloudsync.SyncTesting.uploadFromOtherDevice
import com.oplus.foundation.settingsync.SettingDataSource
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val lists = mapOf(
        "black_white_list" to BlacklistContract.CONTENT_URI, "kw_list" to DatabaseConstants.KeyWord.URI_KW_LIST,
        "sn_list" to DatabaseConstants.SpecialName.URI_SN_LIST, "area_list" to DatabaseConstants.BlackListArea.URI_AREA_LIST,
    )

    @Before
    fun signedInWithNetworkConsent() {
        cloud.reset()
        signIn("u1")
        CloudSyncPreferences.setNetEnabled(prefs, true)
    }

    /**
     * Int values are put as integers and every other value is cast to String, so any other type
     * throws ClassCastException.
     */
    private fun insert(uri: Uri, vararg pairs: Pair<String, Any>) = resolver.insert(uri, ContentValues().apply {
        pairs.forEach { (k, v) -> if (v is Int) put(k, v) else put(k, v as String) }
    })

    /**
     * Writes one preference, one secure setting and one row in each of the four lists, so every
     * zone holds exactly one record after the first upload.
     */
    private fun localData() {
        prefs.edit().putInt("open_days_0", 5).commit()
        Settings.Secure.putInt(resolver, "oplus_customize_harass_intercept_unknown", 1)
        insert(BlacklistContract.CONTENT_URI, "number" to "10086", "list_type" to 1, "note" to "ads")
        insert(DatabaseConstants.KeyWord.URI_KW_LIST, "keyword" to "loan", "slot_id" to 0, "type" to 0)
        insert(DatabaseConstants.SpecialName.URI_SN_LIST, "SpecialName" to "Bank", "slot_id" to -1)
        insert(DatabaseConstants.BlackListArea.URI_AREA_LIST, "area_id" to 310000, "equal_id" to 2, "slot_id" to 1)
    }

    /**
     * The assert fails the test if changeSyncSwitch reports false. Calling this again while sync
     * is already open starts another pass, which several tests use to sync a second time.
     */
    private fun open(account: String = "u1") {
        assertTrue(AccountSyncUtil.changeSyncSwitch(true, account))
        awaitPass()
    }

    /**
     * Reads one column of the matching rows, ordered by _id, as strings; use closes the cursor.
     * generateSequence stops at the first null, so the list ends when moveToNext is false, and a
     * row whose value is null also ends it there.
     */
    private fun column(uri: Uri, column: String, selection: String? = null): List<String?> =
        resolver.query(uri, arrayOf(column), selection, null, "_id")!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }

    /**
     * Server data status goes from 0 before the first sync to 1 after it.
     * harass_intercept_attribution goes up as 3 although this test never sets it, and more than 40
     * settings go up in all.
     */
    @Test
    fun openingSyncUploadsSettingsAndListRowsWithTheirVersions() {
        localData()
        assertEquals(0, AccountSyncUtil.getServerDataStatus())
        open()

        val settings = settings()
        assertEquals("5", settings["open_days_0"])
        assertEquals("1", settings["oplus_customize_harass_intercept_unknown"])
        assertEquals("3", settings["harass_intercept_attribution"])
        assertTrue(settings.size > 40)
        lists.forEach { (zone, uri) ->
            val records = cloud.records("u1", "blacklist", zone)
            // The zone name is the assertion message, so a failure names the table.
            assertEquals(zone, 1, records.size)
            assertEquals(listOf("0"), column(uri, "sync_state"))
            assertEquals(listOf(records[0].sysVersion.toString()), column(uri, "sync_version"))
        }
        // A record's fields are a JSON string; the row's number column goes up under its own name.
        assertEquals("10086", JSONObject(cloud.records("u1", "blacklist", "black_white_list")[0].fields).getString("number"))
        assertEquals(1, AccountSyncUtil.getServerDataStatus())
        assertTrue(AccountSyncUtil.isAutoSyncOpen())
        assertTrue(cloud.pushToken!!.isNotEmpty())
    }

    /**
     * After a first upload, the device is emptied and its settings are changed, then a second open
     * must restore every cloud value and row, all marked in step.
     */
    @Test
    fun aFreshDeviceGetsTheCloudSettingsAndRowsBack() {
        localData()
        open()
        // The same account on a device with other settings and no rows, that never synced.
        lists.values.forEach { resolver.delete(it.buildUpon().appendQueryParameter(DatabaseConstants.CALLER_IS_SYNCADAPTER, "true").build(), null, null) }
        // Along with the cleared tables, the three settings move away from their uploaded values,
        // so the second pass has to restore each one.
        prefs.edit().putInt("open_days_0", 9).putInt("harass_intercept_attribution", 1).commit()
        Settings.Secure.putInt(resolver, "oplus_customize_harass_intercept_unknown", 0)
        cloud.clearUserDataOnLogout()
        app.deleteDatabase("blacklist_setting_sync.db")

        open()
        assertEquals(5, prefs.getInt("open_days_0", 0))
        assertEquals(3, prefs.getInt("harass_intercept_attribution", 0))
        assertEquals(1, Settings.Secure.getInt(resolver, "oplus_customize_harass_intercept_unknown", 0))
        assertEquals(listOf("10086"), column(BlacklistContract.CONTENT_URI, "number"))
        assertEquals(listOf("ads"), column(BlacklistContract.CONTENT_URI, "note"))
        assertEquals(listOf("loan"), column(DatabaseConstants.KeyWord.URI_KW_LIST, "keyword"))
        assertEquals(listOf("Bank"), column(DatabaseConstants.SpecialName.URI_SN_LIST, "SpecialName"))
        assertEquals(listOf("2"), column(DatabaseConstants.BlackListArea.URI_AREA_LIST, "equal_id"))
        lists.values.forEach { assertEquals(listOf("0"), column(it, "sync_state")) }
        assertEquals("5", settings()["open_days_0"])
        // The device is in step: the app's start finds nothing to sync.
        createSyncCompatApi().init()
        assertFalse(cloud.isServiceAvailable)
    }

    @Test
    fun keepingLocalDataWinsOverTheCloud() {
        localData()
        open()
        uploadFromOtherDevice("open_days_0", "7")
        prefs.edit().putInt("open_days_0", 9).commit()
        resolver.update(BlacklistContract.CONTENT_URI, ContentValues().apply { put("note", "mine") }, null, null)
        // Setting the source type to LOCAL makes the next pass keep the device's data: the local 9
        // and the note mine go up over the cloud's 7.
        MmsSyncHandler.setSourceType(app, SettingDataSource.LOCAL.value)

        open()
        assertEquals(9, prefs.getInt("open_days_0", 0))
        assertEquals("9", settings()["open_days_0"])
        assertEquals("mine", JSONObject(cloud.records("u1", "blacklist", "black_white_list")[0].fields).getString("note"))
        // The choice holds for one sync; then the cloud wins again.
        uploadFromOtherDevice("open_days_0", "7")
        open()
        assertEquals(7, prefs.getInt("open_days_0", 0))
    }

    /**
     * 41 records arrive from the other device, the 40 unknown ones first and open_days_0 last. The
     * 7 still reaches prefs, so the pass keeps reading after records that match nothing here.
     */
    @Test
    fun aCloudPageOfSettingsUnknownHereKeepsTheNextPagesSettings() {
        localData()
        open()
        // Another device uploads two pages of settings this device doesn't keep, then one it does.
        repeat(40) { uploadFromOtherDevice("other_setting_$it", "1") }
        uploadFromOtherDevice("open_days_0", "7")
        open()
        assertEquals(7, prefs.getInt("open_days_0", 0))
    }

    /**
     * A local delete hides the keyword at once and leaves the account marked as synced. The next
     * pass removes the cloud record, and after it even the sync-adapter URI returns no keyword
     * rows.
     */
    @Test
    fun rowsDeletedHereAreDeletedInTheCloud() {
        localData()
        open()
        assertEquals(1, resolver.delete(DatabaseConstants.KeyWord.URI_KW_LIST, "keyword=?", arrayOf("loan")))
        assertEquals(emptyList<String>(), column(DatabaseConstants.KeyWord.URI_KW_LIST, "keyword"))
        assertTrue(AccountSyncUtil.isAccountSynced("u1"))

        open()
        assertEquals(0, cloud.records("u1", "blacklist", "kw_list").size)
        val all = DatabaseConstants.KeyWord.URI_KW_LIST.buildUpon().appendQueryParameter(DatabaseConstants.CALLER_IS_SYNCADAPTER, "true").build()
        assertEquals(emptyList<String>(), column(all, "keyword"))
    }

    /**
     * After a sync, init within four hours starts nothing, even with newer cloud data waiting.
     */
    @Test
    fun appStartSyncsOncePastTheFourHourGap() {
        localData()
        open()
        // The settings written before the sync also start one, 2 s after they changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        awaitPass()
        uploadFromOtherDevice("open_days_0", "7")
        // Within four hours of the last sync, with nothing changed here, the app's start does not sync.
        createSyncCompatApi().init()
        assertFalse(cloud.isServiceAvailable)
        // The last sync five hours ago.
        val lastSync = app.getSharedPreferences("sync_pref", 0)
        // A last sync time 5 * 3600_000 ms = five hours ago is past the four-hour gap, so the next
        // init runs a pass that pulls 7 down.
        lastSync.edit().putLong("blacklist_last_sync_time", System.currentTimeMillis() - 5 * 3600_000L).commit()
        createSyncCompatApi().init()
        awaitPass()
        assertEquals(7, prefs.getInt("open_days_0", 0))
    }

    /**
     * The change waits 2 s: nothing is running at 1900 ms, and a pass starts after 100 ms more.
     * The second change falls within four hours of that sync.
     */
    @Test
    fun aWatchedSettingChangedHereGoesUpTwoSecondsLater() {
        open()
        prefs.edit().putInt("not_intercept_repeat_call", 1).commit()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertFalse(cloud.isServiceAvailable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        awaitPass()
        assertEquals("1", settings()["not_intercept_repeat_call"])

        // Another within four hours: with no account server set, no devices count is asked and it goes up at once.
        val asked = CopyOnWriteArrayList<URI>()
        val system = ProxySelector.getDefault()
        // Connections that consult the default ProxySelector report their target here, while
        // NO_PROXY keeps them direct. The finally restores the JVM-wide selector even if the wait
        // fails.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> = listOf(Proxy.NO_PROXY).also { asked.add(uri) }
            override fun connectFailed(uri: URI?, address: SocketAddress?, e: IOException?) {}
        })
        try {
            prefs.edit().putInt("not_intercept_repeat_call", 0).commit()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            awaitPass()
        } finally {
            ProxySelector.setDefault(system)
        }
        assertEquals("0", settings()["not_intercept_repeat_call"])
        // startsWith("http") catches both http and https targets; an empty list means no such
        // connection was attempted.
        assertEquals(emptyList<URI>(), asked.filter { it.scheme.startsWith("http") })
    }

    /**
     * closeSync sets the switch to CLOSE and auto-sync off, so a later local change to 6 followed
     * by init starts no pass and the cloud keeps 5. Signing in as u2 flags a different account
     * until u2 syncs. After u2's sync its zone holds 6, u1's still holds 5, and each row's
     * sync_version matches the u2 record.
     */
    @Test
    fun closingSyncStopsItAndAnotherAccountStartsOver() {
        localData()
        open()
        assertTrue(AccountSyncUtil.closeSync())
        Screens.waitFor { !cloud.isServiceAvailable }
        assertEquals(SwitchState.CLOSE.state, cloud.syncSwitchCompat.switchState)
        assertFalse(AccountSyncUtil.isAutoSyncOpen())
        prefs.edit().putInt("open_days_0", 6).commit()
        createSyncCompatApi().init()
        assertFalse(cloud.isServiceAvailable)
        assertEquals("5", settings()["open_days_0"])

        // Another account: its cloud gets every row and setting, with its own versions.
        signIn("u2")
        assertTrue(AccountSyncUtil.isDiffLastAccount("u2"))
        open("u2")
        assertEquals("6", settings("u2")["open_days_0"])
        assertEquals("5", settings("u1")["open_days_0"])
        lists.forEach { (zone, uri) ->
            assertEquals(listOf(cloud.records("u2", "blacklist", zone)[0].sysVersion.toString()), column(uri, "sync_version"))
        }
        assertFalse(AccountSyncUtil.isDiffLastAccount("u2"))
    }
}
