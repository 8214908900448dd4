/*
 * Subscribes itself to DNS change notifications when constructed, then evicts each cleared or
 * remapped host's connections from the client's pool so later requests reconnect.
 */
package com.heytap.okhttp.extension

import api.DnsEvictListener

import com.heytap.httpdns.DnsChangeNotifier

import okhttp3.OkHttpClient

/**
 * Evicts host-scoped pooled connections when DNS mappings change.
 */
class HostConnectionEvictor(
    @JvmField val client: OkHttpClient
) : DnsEvictListener {
    init {
        DnsChangeNotifier.addListener(this)
    }

    override fun onHostsCleared(hosts: List<String>) {
        for (host in hosts) {
            client.connectionPool.evictHost(host)
        }
    }

    override fun onHostChanged(
        host: String,
        ips: List<String>
    ) {
        client.connectionPool.evictHost(host)
    }
}
