/*
 * Host, type and address data are fixed, while the failure fields change as the address succeeds
 * or fails. Being a data class, its equals and hashCode include those fields, so marking an entry
 * changes its hash.
 */
package okhttp3.httpdns

import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList

/** One DNS answer for a host: the address, where it came from, how long it lives and how it fared. */
data class IpInfo(
    val host: String,
    val dnsType: Int,
    val ttl: Long = 0,
    val carrier: String = "",
    val ip: String = "",
    val port: Int = 0,
    val weight: Int = 0,
    val dnUnitSet: String = "",
    var failCount: Int = 0,
    var failTime: Long = 0,
    var failMsg: String = "",
    val expire: Long = 0,
    var inetAddress: InetAddress? = null,
    var inetAddressList: CopyOnWriteArrayList<InetAddress>? = null
) {
    /** Clears a failure; true when there was one to clear. */
    fun markSuccess(): Boolean {
        if (failCount == 0) return false
        failCount = 0
        failTime = 0
        failMsg = ""
        return true
    }

    /**
     * Adds to the failure count, so calls accumulate (two calls with 1 give 2), while the time and
     * message are replaced.
     */
    fun markFailed(count: Int, time: Long, msg: String) {
        failCount += count
        failTime = time
        failMsg = msg
    }
}
