/*
 * Wires the extension into an OkHttp builder and carries per-call state between its parts.
 * TapOkHttpClient gives each call a RetryTag. A network interceptor stores the chosen connection
 * in that tag, and RetryInterceptor reads it after each attempt to evict it or to pick retry
 * routes. A follow-up's retry IPs reach the client's Dns through a thread-local, which PinnedDns
 * reads during the next attempt.
 */
package com.heytap.okhttp.extension

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.extension.speed.SpeedDispatcher
import com.heytap.okhttp.extension.speed.SpeedManager
import okhttp3.Address
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.closeQuietly
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.connection.RealConnectionPool
import retry.RetryTag
import java.io.IOException
import java.net.InetAddress
import java.net.ProtocolException

/**
 * Builds a client with the network extension installed from a HeyConfig: the center
 * (OkHttpExtensionInstaller), its DNS chain around the client's Dns, the statistics event
 * listener, retries and follow-ups (389/399, connect failures), connection reports to HTTP-DNS,
 * speed limits with a dispatcher per client, special-call headers, and connection eviction when a
 * host's DNS changes.
 */
object TapHttpClientFactory {
    @JvmStatic
    fun create(builder: OkHttpClient.Builder, config: HeyConfig?): TapOkHttpClient {
        val center = OkHttpExtensionInstaller.createCenter(builder, config)
        // Built before any extension part is added, base has only the caller's Dns, listener and
        // interceptors. It shares the builder's connection pool with the returned client, so an
        // eviction through base reaches the returned client's connections.
        val base = builder.build()
        // One dispatcher is shared by the returned client and the speed-limited inner client.
        val dispatcher = SpeedDispatcher(SpeedManager())
        // base.dns is read before builder.dns is replaced below, so the DNS chain ends at the
        // caller's Dns and not at itself.
        val dnsStub = DnsStub.wrap(base.dns, center)
        builder.dns(RetryInterceptor.PinnedDns(dnsStub))
            .eventListenerFactory(HttpStatEventListenerFactory.wrap(base.eventListenerFactory, center))
            .addInterceptor(RetryInterceptor(center, base, dnsStub))
            .addInterceptor(ConnectionReportInterceptor(center))
            .addInterceptor(SpeedLimitInterceptor(TapOkHttpClient(base.newBuilder(), dispatcher)))
            .addNetworkInterceptor(SpecialCallServerStub(center))
            .addNetworkInterceptor { chain ->
                chain.request().tag(RetryTag::class.java)?.connection = chain.connection() as? RealConnection
                // The interceptor above runs once a connection has been chosen, so the tag holds
                // the latest attempt's connection when RetryInterceptor looks at it.
                chain.proceed(chain.request())
            }
        return TapOkHttpClient(builder, dispatcher).also { HostConnectionEvictor(it) }
    }
}

/**
 * Drives RetryStubSupport for each call: a 389 is repeated once on a fresh connection, a 399
 * follows up to its TAP-RETRY-IP (a second 399 fails), connect failures are retried as many times
 * as cloud config and HTTP-DNS allow, and failing connections are evicted.
 */
internal class RetryInterceptor(
    private val center: HeyCenter?,
    private val client: OkHttpClient,
    private val dnsStub: DnsStub
) : Interceptor {
    /**
     * Each pass of the loop is one attempt: a retried failure repeats the same request, a
     * follow-up replaces it, and anything else ends the loop.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        var followUps = 0
        while (true) {
            val tag = request.tag(RetryTag::class.java)
            // This is given before proceed, because the DNS lookups for this attempt happen inside
            // proceed.
            dnsStub.setRequestInfo(request.url.port, request)
            val response = try {
                chain.proceed(request)
            } catch (e: IOException) {
                CallFailureRecorder.recordFailure(client, chain.call(), e)
                RetryStubSupport.evictConnectionOnFailure(e, client, tag?.connection?.route()?.address)
                // Retries after a connect failure don't count towards MAX_FOLLOW_UPS.
                if (RetryStubSupport.shouldRetryOnConnectionFailure(request, client) &&
                    RetryStubSupport.shouldRetryOnException(center, tag?.connection, chain, e)
                ) continue
                throw e
            } finally {
                // Any pin is cleared after every attempt, successful or not. Retry IPs therefore
                // apply only to the attempt right after their follow-up, and a retry after an
                // exception resolves normally.
                pinned.remove()
            }
            val connection = tag?.connection
            RetryStubSupport.evictConnectionOnServerError(response, client, connection?.route()?.address)
            val followUp = RetryStubSupport.nextRetryRequest(center, connection, connection?.route(), response) ?: return response
            // The response is closed before the follow-up goes out, which frees its connection.
            response.close()
            // Up to 20 follow-ups pass; the 21st throws.
            if (++followUps > MAX_FOLLOW_UPS) throw ProtocolException("Too many follow-up requests: $followUps")
            // With no retry routes the pin is null, and PinnedDns falls back to the DNS chain.
            pinned.set(RetryStubSupport.selectRetryRoutes(followUp, null, connection?.route())?.routes?.map { it.socketAddress.address })
            request = followUp
        }
    }

    /** The client's Dns: a follow-up bound to a retry IP resolves to it, any other lookup goes to the DNS chain. */
    class PinnedDns(private val dns: Dns) : Dns {
        /**
         * A per-thread pin works because OkHttp resolves inside chain.proceed, on the thread that
         * runs the interceptor.
         */
        override fun lookup(hostname: String): List<InetAddress> = pinned.get() ?: dns.lookup(hostname)
    }

    companion object {
        private const val MAX_FOLLOW_UPS = 20
        private val pinned = ThreadLocal<List<InetAddress>?>()
    }
}

/** The client's speed dispatcher (a client built without the extension has none). */
internal val OkHttpClient.speedDispatcher: SpeedDispatcher
    get() = (this as TapOkHttpClient).speedDispatcher

internal fun OkHttpClient.enableSpeedLimit(): Boolean = (this as? TapOkHttpClient)?.speedDispatcher?.enableSpeedLimit() == true

internal fun ConnectionPool.evictAddress(address: Address) = evictWhere { it.address == address }

internal fun ConnectionPool.evictHost(host: String) = evictWhere { it.address.url.host == host }

/** Closes the idle pooled connections of the matching routes and keeps the busy ones from new calls. */
private fun ConnectionPool.evictWhere(match: (Route) -> Boolean) {
    // ConnectionPool's Kotlin-internal getter, called by reflection, yields the RealConnectionPool
    // that holds the connections.
    val pool = javaClass.getMethod("getDelegate\$okhttp").invoke(this) as RealConnectionPool
    val connections = RealConnectionPool::class.java.getDeclaredField("connections").apply { isAccessible = true }.get(pool)
    for (connection in (connections as Collection<*>).filterIsInstance<RealConnection>().filter { match(it.route()) }) {
        // The check runs under the connection's own lock, which OkHttp holds when it changes these
        // fields.
        val idle = synchronized(connection) {
            connection.noNewExchanges = true
            connection.calls.isEmpty()
        }
        // connectionBecameIdle returns true only when the pool has removed the connection, and
        // only then is its socket closed. A busy connection takes no new exchanges and is dropped
        // when its last call releases it.
        if (idle && pool.connectionBecameIdle(connection)) connection.socket().closeQuietly()
    }
}
