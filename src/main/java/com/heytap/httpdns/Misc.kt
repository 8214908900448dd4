/*
 * Small shared parts of the HTTP-DNS layer: result holders, a volatile list of white hosts and a
 * registry of listeners for address changes.
 */
package com.heytap.httpdns

import api.DnsEvictListener
import java.util.concurrent.CopyOnWriteArrayList

/** The result of one allnet lookup, reported back to the allnet resolver. */
class AllnetResult {
    var useCache = false
    var success = false
    var msg = ""
}

/** The outcome of a route: a code, a message and the error, if any. */
class RouteResult(private val code: Int, private val message: String, private val error: Throwable?) {
    fun code() = code
    fun message() = message
    fun error() = error
}

/** The white-listed hosts, for the threads that resolve. */
object ThreadArgs {
    /**
     * The whole list is swapped at once, so readers see either the old list or the new one,
     * provided callers don't change a list after handing it over.
     */
    @Volatile
    var whiteHosts: List<String> = emptyList()
        private set

    fun updateWhiteHosts(hosts: List<String>) {
        whiteHosts = hosts
    }
}

/** Tells the listeners when the addresses of hosts change or are dropped. */
object DnsChangeNotifier {
    /**
     * Copy-on-write, so listeners may be added while a notification runs, and that pass still sees
     * the old set. A listener added twice is called twice.
     */
    private val listeners = CopyOnWriteArrayList<DnsEvictListener>()

    fun addListener(listener: DnsEvictListener) {
        listeners.add(listener)
    }

    fun notifyHostChanged(host: String, ips: List<String>) = listeners.forEach { it.onHostChanged(host, ips) }

    fun notifyHostsCleared(hosts: List<String>) = listeners.forEach { it.onHostsCleared(hosts) }
}
