/*
 * Serves two paths. The white-list path returns whiteList, which a test may change midway. The DNS
 * path returns the addresses registered for the host query parameter as JSON with ttl 60, or 404
 * when none are registered. Every request is kept in asked, and dnsQuestions counts those for one
 * host. Constructing an instance starts the server and writes its URL into the global server
 * setting, so it must exist before the SDK reads that setting.
 */
package com.heytap.httpdns

import android.content.Context
import android.provider.Settings
import com.heytap.httpdns.serverHost.ServerHostConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The HTTP-DNS server on 127.0.0.1: a white list and the addresses of hosts; the global setting points the app at it. */
class HttpDnsStandIn(context: Context, var whiteList: String) : Dispatcher() {
    val addresses = ConcurrentHashMap<String, List<String>>()
    val asked = CopyOnWriteArrayList<RecordedRequest>()
    private val server = MockWebServer().also {
        it.dispatcher = this
        it.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    init {
        // Property initializers run first, so the server has already started and its port is known
        // here.
        Settings.Global.putString(context.contentResolver, ServerHostConfig.SERVER_SETTING, "http://127.0.0.1:${server.port}")
    }

    fun dnsQuestions(host: String) = asked.count { it.requestUrl?.queryParameter("host") == host }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        asked.add(request)
        return when (request.requestUrl!!.encodedPath) {
            ServerHostConfig.Path.WHITE_LIST.path -> MockResponse().setBody(whiteList)
            ServerHostConfig.Path.DNS_LIST.path -> {
                val ips = addresses[request.requestUrl!!.queryParameter("host")] ?: return MockResponse().setResponseCode(404)
                MockResponse().setBody("""{"ttl":60,"dnUnitSet":"","ips":[${ips.joinToString(",") { "\"$it\"" }}]}""")
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    companion object {
        /** Waits for the network SDK's background start-up work. */
        fun settle() {
            HeyCenter.defaultThreadPool().submit {}.get()
        }
    }
}
