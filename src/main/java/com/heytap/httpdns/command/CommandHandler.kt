/*
 * Applies GSLB commands to HttpDnsCore for the host of a request URL, and builds the header that
 * returns the stored key. An empty stored key sends no header.
 */
package com.heytap.httpdns.command

import android.net.Uri
import com.heytap.common.util.currentTimeMillis
import com.heytap.httpdns.HttpDnsCore

/**
 * The GSLB server's commands, comma separated in the TAP-GSLB response header: "dns" refreshes
 * the host's addresses, "whitelist" refreshes the white list, "set=<unit set>" moves the host to
 * another domain-unit set (and refreshes it when that changes).
 */
class CommandHandler(private val core: HttpDnsCore) {
    fun handleCommand(url: String, command: String) {
        // A URL with no host drops the whole command. Tokens are trimmed and run in the given
        // order, and unknown ones are ignored. Example: "dns, set=u2" refreshes the host, then
        // passes "u2" with the current time and the source "gslb".
        val host = Uri.parse(url).host ?: return
        command.split(',').map { it.trim() }.forEach {
            when {
                it == "dns" -> core.refreshDns(host, false)
                it == "whitelist" -> core.refreshWhiteListAsync(true, false)
                it.startsWith("set=") -> core.checkAndRefresh(host, it.removePrefix("set="), currentTimeMillis(), "gslb", true)
            }
        }
    }

    /** The GSLB key the server gave, sent back to it. */
    fun requestHeaders(host: String): Map<String, String> =
        core.deviceResource.gslbKey().takeIf { it.isNotEmpty() }?.let { mapOf("TAP-GSLB-KEY" to it) } ?: emptyMap()
}
