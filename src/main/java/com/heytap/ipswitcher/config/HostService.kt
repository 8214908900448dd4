/*
 * Declares the cloud-config stream of per-host IP strategies; each entry defaults to an empty host
 * and strategy.
 */
package com.heytap.ipswitcher.config

import com.heytap.nearx.cloudconfig.observable.Observable

/** A host's address strategy: "IPv4", "IPv6" or "default". */
data class HostEntity(val host: String = "", val strategy: String = "")

/** The host strategies in cloud config. */
interface HostService {
    fun queryHosts(): Observable<List<HostEntity>>
}
