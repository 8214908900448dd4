/*
 * Robolectric tests drive the tracking SDK end to end against a local MockWebServer. Each test
 * publishes cloud-config values such as upload hosts and per-app rules, gets a TrackApi for its
 * own app id, and records events. It then checks the encrypted rows in the SDK's SQLite tables and
 * the HTTP requests the server received. setUp must run AppContextHolder.initialize first, then
 * confirm a fresh activity with ExitChecker, then start the server; tearDown stops the server and
 * clears the shared test-device flag. The SDK stores and uploads off the test thread, so the
 * checks poll through await instead of asserting once.
 */
package com.oplus.nearx.track

import android.app.Activity
import android.provider.Settings
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.track.internal.balance.BalanceUploadTask
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.UploadType
import com.oplus.nearx.track.internal.common.content.AppContextHolder
import com.oplus.nearx.track.internal.common.ntp.NtpHelper
import com.oplus.nearx.track.internal.common.ntp.TimeStamp
import com.oplus.nearx.track.internal.remoteconfig.RemoteGlobalConfigManager
import com.oplus.nearx.track.internal.upload.request.TrackUploadRequest
import com.oplus.nearx.track.internal.utils.EncryptHelper
import com.oplus.nearx.track.internal.utils.getTrackAreaCode
import com.oplus.utils.StatisticsUtils
import common.ExitChecker
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackApiTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, which setUp
     * starts on port 0 to take any free loopback port.
     */
    private val server = MockWebServer()
    /**
     * The published host entries carry the area code that getTrackAreaCode() gives for this
     * device, so the entry matches the area the SDK looks up.
     */
    private val area = getTrackAreaCode().value
    /**
     * A getter, so every enqueue gets its own MockResponse instead of sharing one mutable object.
     */
    private val ok get() = MockResponse().setBody("""{"code":200}""")

    @Before
    fun setUp() {
        AppContextHolder.initialize(app)
        // The balance test clears the "statement" preferences and shows that nothing is uploaded
        // until this confirm call runs again, so every test confirms before it tracks anything.
        ExitChecker.getInstance().confirm(Robolectric.buildActivity(Activity::class.java).get())
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun tearDown() {
        server.shutdown()
        // RemoteGlobalConfigManager is shared across tests, and the test-device test switches it
        // on, so it is reset here.
        RemoteGlobalConfigManager.setTestDevice(false)
    }

    private fun publishHosts(appId: Long, path: String, test: Boolean = false) = CloudConfigCtrl.publish(
        "global-domain_1281", "BUSINESS_${appId}_DOMAIN" + if (test) "_TEST" else "",
        """[{"areaCode":"$area","bizHost":"${server.url(path)}","techHost":"${server.url(path)}"}]"""
    )

    /**
     * Per-app settings go under config code compass_<appId>; for example, publish(7001, "CONFIG",
     * …) writes key BUSINESS_7001_CONFIG.
     */
    private fun publish(appId: Long, code: String, json: String) = CloudConfigCtrl.publish("compass_$appId", "BUSINESS_${appId}_$code", json)

    /**
     * Polls at most 200 times, 50 ms apart, so it gives up after about 10 s with an
     * AssertionError. A null or a Boolean false counts as not ready. Any other value, including
     * true, is returned at once.
     */
    private fun <T : Any> await(what: () -> T?): T {
        repeat(200) {
            what()?.let { if (it != false) return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * By default it waits until the published hosts reach the remote config manager. Tests that
     * publish no hosts pass hosts = false, or this wait would time out.
     */
    private fun api(appId: Long, hosts: Boolean = true) = TrackApi.getInstance(appId).also { api ->
        if (hosts) await<Boolean> { api.getRemoteConfigManager().getBizUploadHost().isNotEmpty() }
    }

    /** The stored events of a table, decrypted. */
    private fun stored(api: TrackApi, table: String): List<JSONObject> =
        api.dbManager.database.j().readableDatabase.rawQuery("SELECT data, encrypt_type FROM $table", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getInt(1) else null }.map { (data, type) ->
                assertFalse(data.contains("event_group"))
                // The assertion above makes sure the raw column holds no plain field name. Each
                // row is then AES-decoded with the instance's key and the row's own encrypt_type,
                // and the !! turns a failed decode into a test failure.
                JSONObject(EncryptHelper.aesDecode(data, api.getAesKey(), type)!!)
            }.toList()
        }

    /**
     * Reads only the first column of the first row. For example, "SELECT data_type FROM
     * track_event_realtime" returns that row's data_type and not a count.
     */
    private fun count(api: TrackApi, sql: String) = api.dbManager.database.j().readableDatabase.rawQuery(sql, null).use { it.moveToFirst(); it.getLong(0) }

    @Test
    fun appEventsAreStoredEncryptedPostedByCountAndCounted() {
        publishHosts(20108, "/upload")
        // With uploadIntervalCount 2, the first event stays in the table and both go out together
        // once the second is stored, as the assertions below show.
        publish(20108, "CONFIG", """{"uploadIntervalCount":2}""")
        server.enqueue(ok)
        server.enqueue(ok)
        // The event is logged before TrackApi.getInstance(20108) is called, yet it lands in that
        // instance's table with group 2010806 and app id 20108.
        StatisticsUtils.trackEvent(app, 2010806, 201084002, mapOf("sync_step" to "start"), false)
        val api = api(20108)
        val first = await { stored(api, "track_event_all_net").singleOrNull() }
        assertEquals("2010806", first.getJSONObject("body").getString("\$event_group"))
        assertEquals("20108", first.getJSONObject("head").getString("\$app_id"))
        // One stored event is below the interval count of 2, so nothing has been posted yet.
        assertEquals(0, server.requestCount)

        StatisticsUtils.trackEvent(app, 2010806, 201084003, mapOf("sync_step" to "end"), false)
        // The second event reaches the count, so one POST carries both events as a JSON array in
        // the order they were tracked.
        val upload = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/upload", upload.path)
        val events = JSONArray(upload.body.readUtf8())
        assertEquals(listOf("201084002", "201084003"), (0 until 2).map { events.getJSONObject(it).getJSONObject("body").getString("\$event_id") })
        assertTrue(events.getJSONObject(1).getJSONObject("head").getLong("\$post_time") > 0)
        assertTrue(events.getJSONObject(1).getJSONObject("body").getString("\$event_info").contains("end"))
        // The rows are deleted only after the upload succeeds.
        await { stored(api, "track_event_all_net").isEmpty() }

        // The balance counts follow: two created and two uploaded in this minute, then cleared.
        val balance = JSONObject(server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8())
        // completeness holds one row per minute bucket, and this test sends both of its events
        // within the same minute.
        val row = balance.getJSONObject("body").getJSONArray("completeness").getJSONObject(0)
        assertEquals(2, row.getInt("create_num"))
        assertEquals(2, row.getInt("upload_num"))
        // A sequence id is stamped on the row before it is sent, so the value is no longer "0".
        assertNotEquals("0", row.getString("sequence_id"))
        assertEquals("20108", balance.getJSONObject("head").getString("\$app_id"))
        // The counted rows are removed once the server accepts the balance report.
        await { count(api, "SELECT COUNT(*) FROM balance_completeness") == 0L }
    }

    @Test
    fun aFailedUploadGoesToTheBackupHostAndKeepsTheEventsWhenThatFailsToo() {
        // The backup domain is global, not per app, and is published under its own config code.
        CloudConfigCtrl.publish("50351", "TrackGlobalConfig3", """[{"areaCode":"$area","bizBackupDomain":"${server.url("/backup")}"}]""")
        publishHosts(7001, "/primary")
        // uploadIntervalCount 1 posts each event at once. With balance reports switched off, the
        // queued responses below are used only by event uploads.
        publish(7001, "CONFIG", """{"uploadIntervalCount":1,"balanceSwitch":false}""")
        val api = api(7001)
        // The event is tracked only after the backup domain has loaded, so the failed primary
        // upload has a backup host to go to.
        await { RemoteGlobalConfigManager.getBizBackupDomain().isNotEmpty() }
        // MockWebServer answers in queue order: the 500 goes to the primary request and the 200 to
        // the backup request.
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(ok)
        api.track("g", "one", JSONObject().put("k", 1))
        assertEquals("/primary", server.takeRequest(10, TimeUnit.SECONDS)!!.path)
        assertEquals("/backup", server.takeRequest(10, TimeUnit.SECONDS)!!.path)
        await { stored(api, "track_event_all_net").isEmpty() }

        // An answer without code 200 fails too, though the host answered: three tries, then the event stays.
        repeat(3) { server.enqueue(MockResponse().setBody("""{"code":500}""")) }
        api.track("g", "two", JSONObject())
        repeat(3) { assertEquals("/primary", server.takeRequest(10, TimeUnit.SECONDS)!!.path) }
        // Gives the SDK time to finish handling the third failure before the table is read; the
        // event must still be there.
        Thread.sleep(300)
        assertEquals("two", stored(api, "track_event_all_net").single().getJSONObject("body").getString("\$event_id"))
        // Clears the global backup domain so it does not carry over into other tests.
        CloudConfigCtrl.publish("50351", "TrackGlobalConfig3", "[]")
    }

    @Test
    fun remoteRulesDropStripAndRouteEvents() {
        // "drop" is banned outright. For "strip", blackKey lists the info keys to remove.
        publish(7002, "BanList_V3", """[{"eventType":"g","eventId":"drop"},{"eventType":"g","eventId":"strip","blackKey":"[secret]"}]""")
        // Only events listed here are kept, so "unlisted" is never stored. "rt" has uploadType 2
        // and dataType 2, which sends it to the realtime table.
        publish(7002, "EventRule_V3", """[{"eventType":"g","eventId":"strip"},{"eventType":"g","eventId":"rt","uploadType":2,"dataType":2}]""")
        val api = api(7002, hosts = false)
        await { api.getRemoteConfigManager().getEventRules().size == 2 && api.getRemoteConfigManager().getEventBlacklist().size == 2 }
        api.track("g", "drop", JSONObject())
        api.track("g", "unlisted", JSONObject())
        api.track("g", "strip", JSONObject().put("secret", "x").put("keep", "y"))
        api.track("g", "rt", JSONObject())
        // singleOrNull returns only when exactly one row is stored, which is the stripped event.
        // "drop" and "unlisted" never reach this table.
        val info = JSONObject(await { stored(api, "track_event_all_net").singleOrNull() }.getJSONObject("body").getString("\$event_info"))
        assertEquals("y", info.getString("keep"))
        assertFalse(info.has("secret"))
        assertEquals("rt", await { stored(api, "track_event_realtime").singleOrNull() }.getJSONObject("body").getString("\$event_id"))
        // Reads the realtime row's data_type, which is 2 as set by the rule.
        assertEquals(2L, count(api, "SELECT data_type FROM track_event_realtime"))
        // No hosts were published for 7002, so nothing is sent even for the realtime event.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun balanceCountsGoUpWithSequenceIdsOnlyAfterTheStatementAndOldOnesAreCleaned() {
        publishHosts(7003, "/balance")
        val api = api(7003)
        val dao = api.dbManager.balanceDao
        // Rounds down to the start of the minute, for example 125_000 ms becomes 120_000.
        val minute = System.currentTimeMillis() / 60_000 * 60_000
        dao.insertCreateCompleteness(minute, 3, UploadType.TIMING.value)
        // A second insert for the same minute adds to the first, giving 3 + 2 = 5.
        dao.insertCreateCompleteness(minute, 2, UploadType.TIMING.value)
        dao.insertCreateCompleteness(minute - 8 * 24 * 3_600_000L, 1, UploadType.TIMING.value)
        // The row eight days old is removed, so only 5 is left in the sum.
        dao.cleanOverdueBalance()
        assertEquals(5L, count(api, "SELECT SUM(create_num) FROM balance_completeness"))
        // The task is built directly, so each run() happens exactly when the test calls it.
        val task = BalanceUploadTask(7003, dao, api.getRemoteConfigManager(), TrackUploadRequest(7003))

        // With the statement preferences cleared, run() sends nothing.
        app.getSharedPreferences("statement", 0).edit().clear().commit()
        task.run()
        assertEquals(0, server.requestCount)

        ExitChecker.getInstance().confirm(Robolectric.buildActivity(Activity::class.java).get())
        // The report fails with 503, but the sequence id written before sending stays on the row,
        // and exactly one row carries it.
        server.enqueue(MockResponse().setResponseCode(503))
        task.run()
        val sent = JSONObject(server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8()).getJSONObject("body")
        val sequenceId = sent.getJSONArray("completeness").getJSONObject(0).getString("sequence_id")
        assertEquals(1L, count(api, "SELECT COUNT(*) FROM balance_completeness WHERE sequence_id='$sequenceId'"))

        server.enqueue(ok)
        task.run()
        // The retry sends the same sequence id, and the rows are deleted only after it succeeds.
        assertTrue(server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8().contains(sequenceId))
        assertEquals(0L, count(api, "SELECT COUNT(*) FROM balance_completeness"))
    }

    @Test
    fun eventTimesCarryTheSntpServersOffsetElseTheLocalClock() {
        val hour = 3_600_000L
        // A one-shot SNTP server on a loopback UDP port.
        val socket = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
        Thread {
            val packet = DatagramPacket(ByteArray(48), 48)
            socket.receive(packet)
            val reply = ByteBuffer.wrap(ByteArray(48))
            // The client's transmit timestamp at offset 40 is copied into the originate field at
            // 24, following the NTP packet layout.
            reply.put(0, 0x1c).putLong(24, ByteBuffer.wrap(packet.data).getLong(40))
            val serverTime = TimeStamp.of(System.currentTimeMillis() + hour).ntpValue
            // The receive and transmit timestamps both say local time plus one hour, so the client
            // works out an offset of about +1 h.
            reply.putLong(32, serverTime).putLong(40, serverTime)
            socket.send(DatagramPacket(reply.array(), 48, packet.socketAddress))
        }.start()
        Settings.Global.putString(app.contentResolver, "ntp_server", "127.0.0.1:${socket.localPort}")
        val api = api(7004, hosts = false)
        api.track("g", "timed", JSONObject())
        val eventTime = await { stored(api, "track_event_all_net").singleOrNull() }.getJSONObject("body").getLong("\$event_time")
        // The stored event time must be within 10 s of local time plus one hour, which shows the
        // server's offset was applied.
        assertEquals((System.currentTimeMillis() + hour).toDouble(), eventTime.toDouble(), 10_000.0)
        socket.close()

        // The closed socket's port with a digit appended, for example 40123 becoming 401230, gives
        // an address no server answers on.
        Settings.Global.putString(app.contentResolver, "ntp_server", "127.0.0.1:${socket.localPort}0")
        Settings.Global.putInt(app.contentResolver, "ntp_timeout", 300)
        // With no usable server, the time comes back as local time with TIME_TYPE_LOCAL.
        NtpHelper.getTime { time, type ->
            assertEquals(NtpHelper.TIME_TYPE_LOCAL, type)
            assertEquals(System.currentTimeMillis().toDouble(), time.toDouble(), 5_000.0)
        }
    }

    @Test
    fun aListedTestDeviceSwitchesToTheTestEnvironment() {
        val duid = AppContextHolder.stdId!!.duid
        // testDeviceList is put as a JSON string inside the config, not as a nested array.
        publish(7005, "CONFIG", JSONObject().put("testDeviceList", """[{"duid":"$duid"}]""").toString())
        publishHosts(7005, "/test", test = true)
        // Only the _TEST host key was published, so api() finishes waiting only once the SDK has
        // taken the test environment.
        val api = api(7005)
        assertEquals(TrackEnv.TEST, AppContextHolder.getEnv())
        assertTrue(api.getRemoteConfigManager().getBizUploadHost().endsWith("/test"))
    }
}
