package com.heytap.okhttp.extension

import android.content.Context
import app.cache.LogAdapter
import com.heytap.cloudkit.libcommon.netrequest.TapHttpControl
import com.heytap.common.manager.ProcessProperties
import com.heytap.httpdns.DnsChangeNotifier
import com.heytap.httpdns.HttpDnsStandIn
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.okhttp.TraceSettingCache
import com.heytap.okhttp.extension.retry.RetryEntity
import com.heytap.okhttp.extension.retry.RetryLogic
import com.heytap.okhttp.extension.retry.RetryLogicCache
import com.heytap.okhttp.extension.util.HttpDetector
import com.heytap.trace.TraceLevel
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TapHttpClientTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    /**
     * Each resolution appends the hostname, so a count per host gives the number of attempts that
     * resolved it, as the down.test check relies on.
     */
    private val lookups = CopyOnWriteArrayList<String>()
    private val dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            lookups.add(hostname)
            // getByAddress keeps the asked-for hostname on the returned address while pointing it
            // at loopback, so any invented host reaches the local servers.
            return listOf(InetAddress.getByAddress(hostname, byteArrayOf(127, 0, 0, 1)))
        }
    }

    /** A client as the cloud layer builds it, with invented hosts resolved to 127.0.0.1 by a fake resolver. */
    private fun client() = TapHttpClientFactory.create(OkHttpClient.Builder().dns(dns), TapHttpControl.with(app).build() as HeyConfig)
        .also { HttpDnsStandIn.settle() }

    private fun get(client: OkHttpClient, host: String, path: String = "/", level: TraceLevel? = null): Response =
        client.newCall(Request.Builder().url("http://$host:${server.port}$path").apply { level?.let { tag(TraceLevel::class.java, it) } }.build()).execute()

    /**
     * Shuts down only the shared server; tests that start extra servers shut those down
     * themselves.
     */
    @After
    fun tearDown() = server.shutdown()

    @Test
    fun installedClientTracesAndReportsItsCalls() {
        // A second local server receives the trace upload; its port goes into the published
        // AppTrace config.
        val upload = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        // Published before the client is built; a sampleRatio of 100 and the local uploadUrl aim
        // the trace segment at the upload server.
        CloudConfigCtrl.publish(PRODUCT, "AppTrace", """{"sampleRatio":100,"uploadUrl":"http://127.0.0.1:${upload.port}/trace"}""")
        val client = client()
        server.enqueue(MockResponse().setBody("ok"))
        get(client, "api.test", "/a?b=1", TraceLevel.FULL).use { assertEquals(200, it.code) }

        // The traceId that the client put on the outgoing request must equal the one in the
        // uploaded segment, which ties the two together.
        val traceId = server.takeRequest().getHeader("traceId")!!
        // The upload can arrive after execute() returns, so this waits up to 5 seconds; a timeout
        // yields null and fails at the !!.
        val segment = JSONObject(upload.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
        assertEquals(traceId, segment.getString("traceId"))
        // The segment keeps the full URL, query string included.
        assertEquals("http://api.test:${server.port}/a?b=1", segment.getString("url"))
        assertEquals("200", segment.getString("statusCode"))
        upload.shutdown()

        // the call's statistics as the call ended, one cost per attempt, kept for upload
        val stat = lastCallStat()
        // Exactly one entry in each list, because this call succeeded on its first attempt.
        assertTrue(stat, Regex("dnsCosts=\\[\\d+], connectCosts=\\[\\d+]").containsMatchIn(stat))
        assertTrue(stat, stat.contains("ip=127.0.0.1") && stat.contains("completed=true"))
        assertTrue(stat, Regex("requestCost=(\\d+)").find(stat)!!.groupValues[1].toLong() > 0)
    }

    /**
     * Reads from the shared-preferences file that ProcessProperties names for this product; a
     * missing key gives an empty string, which fails every contains check.
     */
    private fun lastCallStat() = app.getSharedPreferences(ProcessProperties(app, LogAdapter(), PRODUCT).spConfigName(), Context.MODE_PRIVATE)
        .getString("last_call_stat", "")!!

    @Test
    fun retriesAndFollowUpsGoAsTheCodesSay() {
        val client = client()
        // 389: once more, on a fresh connection
        server.enqueue(MockResponse().setResponseCode(389))
        // This body answers the retry of the 389 request.
        server.enqueue(MockResponse().setBody("ok"))
        get(client, "api.test").use { assertEquals(200, it.code) }
        // The first request, the one answered 389, is discarded.
        server.takeRequest()
        // Sequence number 0 shows the retry used a new connection; reusing the old connection
        // would have given 1.
        assertEquals(0, server.takeRequest().sequenceNumber)

        // 399: on to the retry IP with its headers; a second 399 fails
        val retry = MockWebServer().apply { start(InetAddress.getByName("127.0.0.2"), server.port) }
        server.enqueue(MockResponse().setResponseCode(399).setHeader("TAP-RETRY-IP", "127.0.0.2"))
        retry.enqueue(MockResponse().setBody("ok"))
        get(client, "api.test").use { assertEquals("ok", it.body!!.string()) }
        // The followed request carries the first IP as Last-Ip, repeats the retry IP, and has
        // MAX-RETRY set to TRUE.
        val followed = retry.takeRequest()
        assertEquals("127.0.0.1", followed.getHeader("Last-Ip"))
        assertEquals("127.0.0.2", followed.getHeader("TAP-RETRY-IP"))
        assertEquals("TRUE", followed.getHeader("MAX-RETRY"))
        // Empties the pool so that the next call cannot reuse a connection from the exchange
        // above.
        client.connectionPool.evictAll()
        server.enqueue(MockResponse().setResponseCode(399).setHeader("TAP-RETRY-IP", "127.0.0.2"))
        retry.enqueue(MockResponse().setResponseCode(399).setHeader("TAP-RETRY-IP", "127.0.0.2"))
        // Two 399 answers in a row: the second retry is refused and surfaces from execute() as an
        // InterruptedIOException.
        val failure = assertThrows(InterruptedIOException::class.java) { get(client, "api.test") }
        assertEquals("399 cant't retry more than once", failure.message)
        retry.shutdown()

        // connect failures: as many retries as cloud config gives the host, at most 2
        CloudConfigCtrl.publish(PRODUCT, "RetryUrl", """[{"retryUrl":"down.test","retryCount":"5"}]""")
        // Binds a socket and closes it at once, giving a port where nothing listens, so every
        // connect there is refused.
        val closed = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertThrows(ConnectException::class.java) { client.newCall(Request.Builder().url("http://down.test:$closed/").build()).execute() }
        // The config asks for 5 retries, which is clamped to 2, so one first attempt plus two
        // retries gives 3 lookups of down.test.
        assertEquals(3, lookups.count { it == "down.test" })
        // The stored stat records the failure as the exception class followed by its message.
        assertTrue(lastCallStat(), lastCallStat().contains("errors=java.net.ConnectException:Failed to connect to down.test"))
    }

    @Test
    fun specialCallsCarryProviderHeadersAndHandResponseHeadersOn() {
        val client = client()
        // The first answer hands out a config version and a GSLB key, which the second call must
        // send back.
        server.enqueue(MockResponse().setHeader("TAP-APP-CONF-VER", "$PRODUCT:1000").setHeader("TAP-GSLB-KEY", "k1"))
        server.enqueue(MockResponse())
        get(client, "api.test").close()
        get(client, "api.test").close()

        // Every call carries the client header; the first also sends this product's own config
        // version and a non-empty Route-Data.
        val first = server.takeRequest()
        assertEquals("okhttp/4.9.3.6", first.getHeader("GSLB-OKHTTP"))
        assertTrue(first.getHeader("TAP-APP-CONF-VER")!!.startsWith("$PRODUCT:"))
        assertTrue(first.getHeader("Route-Data")!!.isNotEmpty())
        val second = server.takeRequest()
        // The values from the first response replace the client's own values on the next request.
        assertEquals("$PRODUCT:1000", second.getHeader("TAP-APP-CONF-VER"))
        assertEquals("k1", second.getHeader("TAP-GSLB-KEY"))
    }

    @Test
    fun dnsChangeEvictsPooledConnections() {
        val client = client()
        // One answer for each of the three calls below.
        repeat(3) { server.enqueue(MockResponse().setBody("ok")) }
        get(client, "api.test").close()
        // A plain call on the same client after the first one, so it can reuse the pooled
        // connection.
        val call = client.newCall(Request.Builder().url("http://api.test:${server.port}/").build())
        call.execute().close()
        // Reporting that api.test changed, even to the same IP, evicts its pooled connections.
        DnsChangeNotifier.notifyHostChanged("api.test", listOf("127.0.0.1"))
        get(client, "api.test").close()
        // 0, 1, 0 means the second call reused the first connection and the third had to open a
        // new one.
        assertEquals(listOf(0, 1, 0), List(3) { server.takeRequest().sequenceNumber })
    }

    @Test
    fun retryCountsAreClampedAndStoresAreOnePerProduct() {
        val logic = RetryLogic().apply {
            entities = listOf(RetryEntity("a", "5"), RetryEntity("b", "-3"), RetryEntity("c", "x"), RetryEntity("d", "1"))
        }
        // Worked values: 5 is clamped to 2, -3 to 0, the non-numeric x gives 1, 1 stays 1, and e,
        // which has no entry, gives 0.
        assertEquals(listOf(2, 0, 1, 1, 0), listOf("a", "b", "c", "d", "e").map { logic.resolveRetryCount(it) })

        // Stores are keyed by product id: the same id returns the same instance, and a different
        // id returns another instance.
        val retry = RetryLogicCache.getOrCreateLogic("p1")
        assertSame(retry, RetryLogicCache.getOrCreateLogic("p1"))
        assertNotSame(retry, RetryLogicCache.getOrCreateLogic("p2"))
        val trace = TraceSettingCache.getStore("p1", null)
        assertSame(trace, TraceSettingCache.getStore("p1", null))
        val ctrl = CloudConfigCtrl.Builder().productId("p1").build(app)
        val detector = HttpDetector.getOrCreateManager(app, "p1", ctrl)
        assertSame(detector, HttpDetector.getOrCreateManager(app, "p1", ctrl))
        // A blank product id is rejected with an IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { RetryLogicCache.getOrCreateLogic(" ") }
    }

    private companion object {
        const val PRODUCT = "YOUR_TAPHTTP_APP_ID"
    }
}
