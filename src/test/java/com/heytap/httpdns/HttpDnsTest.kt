/*
 * Robolectric tests of HTTP-DNS inside the network SDK. Clients built by TapHttpClientFactory, and
 * centers built by OkHttpExtensionInstaller, resolve white-listed hosts through HttpDnsStandIn.
 * Other hosts fall back to the dns field, which records each host and always answers 127.0.0.1.
 * Each test gets its own DNS server, white list and MockWebServer, and settle lets the SDK's
 * start-up tasks run before assertions. The tests cover resolution and failure skipping,
 * white-list refresh and prefetch, GSLB header commands, address ordering by strategy, and the
 * WebView DNS.
 */
package com.heytap.httpdns

import android.content.Context
import android.os.Build
import android.util.Base64
import app.cache.LogAdapter
import api.DnsEvictListener
import api.HttpDnsListener
import com.heytap.cloudkit.libcommon.netrequest.TapHttpControl
import com.heytap.common.Event
import com.heytap.common.manager.ProcessProperties
import com.heytap.httpdns.webkit.extension.api.DnsImpl
import com.heytap.httpdns.webkit.extension.api.DnsInfo
import com.heytap.nearx.cloudconfig.CloudConfigCtrl
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.HeyConfig
import com.heytap.okhttp.extension.OkHttpExtensionInstaller
import com.heytap.okhttp.extension.TapHttpClientFactory
import event.EventContext
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.httpdns.IpInfo
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ConnectException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class HttpDnsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built as a field, before any center or client exists, so the SDK finds this server in its
     * setting.
     */
    private val dnsServer = HttpDnsStandIn(app, "dns.test,www.dns.test")
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val lookups = CopyOnWriteArrayList<String>()
    /**
     * A host that shows up in lookups proves that HTTP-DNS did not answer it.
     */
    private val dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            lookups.add(hostname)
            return listOf(InetAddress.getByAddress(hostname, byteArrayOf(127, 0, 0, 1)))
        }
    }

    private fun config() = TapHttpControl.with(app).build() as HeyConfig

    /**
     * Installs HTTP-DNS on a bare builder, and settle lets the start-up white-list fetch finish
     * before the center is used.
     */
    private fun center() = OkHttpExtensionInstaller.createCenter(OkHttpClient.Builder(), config())!!.also { HttpDnsStandIn.settle() }

    private fun HeyCenter.core() = getComponent(HttpDnsListener::class.java) as HttpDnsCore

    private fun get(client: OkHttpClient, host: String, port: Int = server.port) =
        client.newCall(Request.Builder().url("http://$host:$port/").build()).execute()

    @After
    fun tearDown() {
        server.shutdown()
        dnsServer.stop()
    }

    @Test
    fun whiteListedHostsResolveThroughHttpDnsAndFailedAddressesAreSkipped() {
        dnsServer.addresses["dns.test"] = listOf("127.0.0.1")
        dnsServer.addresses["www.dns.test"] = listOf("127.0.0.1")
        val client = TapHttpClientFactory.create(OkHttpClient.Builder().dns(dns), config()).also { HttpDnsStandIn.settle() }
        repeat(2) { server.enqueue(MockResponse().setBody("ok")) }
        repeat(2) { get(client, "dns.test").use { assertEquals(200, it.code) } }
        // Two calls make one DNS question: the second call reuses the kept answer, and the local
        // resolver is never asked.
        assertEquals(1, dnsServer.dnsQuestions("dns.test"))
        assertFalse(lookups.contains("dns.test"))

        // a 503 marks the address failed: the next lookup skips it for the local resolver
        server.enqueue(MockResponse().setResponseCode(503))
        get(client, "dns.test").close()
        // settle lets the 503 failure be recorded before the next lookup.
        HttpDnsStandIn.settle()
        server.enqueue(MockResponse().setBody("ok"))
        get(client, "dns.test").use { assertEquals(200, it.code) }
        assertTrue(lookups.contains("dns.test"))

        // so does a closed port
        val closed = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        assertThrows(ConnectException::class.java) { get(client, "www.dns.test", closed) }
        assertFalse(lookups.contains("www.dns.test"))
        assertThrows(ConnectException::class.java) { get(client, "www.dns.test", closed) }
        assertTrue(lookups.contains("www.dns.test"))

        // a host off the white list goes to the local resolver
        server.enqueue(MockResponse().setBody("ok"))
        get(client, "other.test").close()
        assertTrue(lookups.contains("other.test"))
        assertEquals(0, dnsServer.dnsQuestions("other.test"))
    }

    @Test
    fun whiteListIsFetchedWhenStaleAndPrefetchAddsHosts() {
        val core = center().core()
        fun fetches() = dnsServer.asked.filter { it.requestUrl!!.encodedPath == "/v1/white_list" }
        // One white-list fetch happens at start-up, and it carries the app package in TAP-APP.
        assertEquals(app.packageName, fetches().single().getHeader("TAP-APP"))
        assertTrue(core.isHostEnabled("dns.test"))

        // A list that is still fresh is not fetched again. Backdating dn_list_pull_time by eight
        // days makes it stale, so the next refresh fetches the new list.
        core.refreshWhiteList()
        assertEquals(1, fetches().size)
        val preferences = app.getSharedPreferences(ProcessProperties(app, LogAdapter(), "YOUR_TAPHTTP_APP_ID").spConfigName(), Context.MODE_PRIVATE)
        preferences.edit().putLong("dn_list_pull_time", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L).commit()
        dnsServer.whiteList = "dns.test,late.test"
        core.refreshWhiteList()
        assertEquals(2, fetches().size)
        assertTrue(core.isHostEnabled("late.test"))

        assertFalse(core.isHostEnabled("pre.test"))
        // prefetch enables a host even though the white list does not name it.
        core.prefetch("pre.test")
        assertTrue(core.isHostEnabled("pre.test"))
    }

    @Test
    fun gslbHeadersDriveCommandsAndRequestHeaders() {
        dnsServer.addresses["dns.test"] = listOf("127.0.0.1")
        val core = center().core()
        val changed = CopyOnWriteArrayList<String>()
        DnsChangeNotifier.addListener(object : DnsEvictListener {
            override fun onHostsCleared(hosts: List<String>) {}
            override fun onHostChanged(host: String, ips: List<String>) {
                changed.add("$host=$ips")
            }
        })
        assertTrue(core.refreshHost("dns.test", true))

        dnsServer.addresses["dns.test"] = listOf("127.0.0.2")
        val headers = mapOf("TAP-GSLB" to "dns,set=u2", "TAP-GSLB-KEY" to "k9")
        core.handleGslbHeaders("http://dns.test/a") { headers[it] }
        HttpDnsStandIn.settle()
        assertEquals(listOf("dns.test=[127.0.0.2]"), changed)
        assertEquals(3, dnsServer.dnsQuestions("dns.test"))

        val sent = core.buildRequestHeaders("http://dns.test/a")
        assertEquals("k9", sent["TAP-GSLB-KEY"])
        assertEquals("u2", sent["TAP-SET"])
        val route = String(Base64.decode(sent["Route-Data"], Base64.NO_WRAP)).split('\u0001')
        assertEquals(listOf("1", Build.MODEL), route.take(2))
        assertEquals("CN", route[5])
        assertEquals(core.buildRouteData(), sent["Route-Data"])
    }

    @Test
    fun ipSwitcherKeepsAndOrdersAddressesByHostStrategy() {
        // Publishes a cloud-config rule under IPv6 that makes v4.test IPv4 only.
        CloudConfigCtrl.publish("YOUR_TAPHTTP_APP_ID", "IPv6", """[{"host":"v4.test","strategy":"IPv4"}]""")
        val center = center()
        val answers = listOf("::1", "127.0.0.2", "127.0.0.3").map { InetAddress.getByName(it) }
        val fallback = { host: String -> answers.map { IpInfo(host, 0, inetAddress = it, inetAddressList = CopyOnWriteArrayList(listOf(it))) } }
        fun lookup() = center.lookup("v4.test", 80, false, "http://v4.test/", fallback)!!.map { it.inetAddress!!.hostAddress }
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds until the published rule takes effect, because before that
        // the lookup still returns all three fallback addresses.
        while (lookup().size == 3 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(listOf("127.0.0.2", "127.0.0.3"), lookup())

        val call = object : EventContext {
            override fun <T> get(type: Class<out T>): T? = null
        }
        repeat(4) { center.statContext.report(Event.CONNECTION_FAILED, call, InetSocketAddress(answers[1], 80)) }
        assertEquals(listOf("127.0.0.3", "127.0.0.2"), lookup())
        // A host without a rule keeps the fallback order, with ::1 first.
        assertTrue(center.lookup("other.test", 80, false, "", fallback)!!.first().inetAddress !is Inet4Address)
    }

    @Test
    fun webViewDnsAnswersFromHttpDnsOnlyAndKeptAnswersServeEveryPort() {
        dnsServer.addresses["dns.test"] = listOf("127.0.0.1")
        val webViewDns = DnsImpl(center())
        // The answer carries the DNS server's ttl of 60 and port 80.
        assertEquals(listOf(DnsInfo("127.0.0.1", 60, 1, 80)), webViewDns.lookup("dns.test"))
        // Hosts off the white list get an empty answer instead of a local lookup.
        assertTrue(webViewDns.lookup("other.test").isEmpty())

        // within the TTL a client's call on its own port is answered from what was kept
        val client = TapHttpClientFactory.create(OkHttpClient.Builder().dns(dns), config()).also { HttpDnsStandIn.settle() }
        server.enqueue(MockResponse().setBody("ok"))
        get(client, "dns.test").use { assertEquals(200, it.code) }
        // The answer kept from the WebView lookup on port 80 serves this call on the mock server's
        // port, so there is neither a second question nor a local lookup.
        assertEquals(1, dnsServer.dnsQuestions("dns.test"))
        assertFalse(lookups.contains("dns.test"))
    }
}
