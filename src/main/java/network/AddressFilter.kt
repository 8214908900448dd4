/*
 * forStrategy matches names case-insensitively and maps unknown names to DEFAULT.
 */
package network

import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress

/** The address families a host strategy allows: IPv4 only, IPv6 only, or both with IPv6 first. */
enum class AddressFilter {
    DEFAULT, IPV4, IPV6;

    /**
     * IPV4 or IPV6 returns an empty list when no address of that family exists.
     */
    fun filterReachable(addresses: List<InetAddress>): List<InetAddress> = when (this) {
        IPV4 -> addresses.filterIsInstance<Inet4Address>()
        IPV6 -> addresses.filterIsInstance<Inet6Address>()
        // sortedBy is stable, so [a4, b6, c4] becomes [b6, a4, c4].
        DEFAULT -> addresses.sortedBy { if (it is Inet6Address) 0 else 1 }
    }

    companion object Factory {
        fun forStrategy(strategy: String): AddressFilter = when (strategy.lowercase()) {
            "ipv4" -> IPV4
            "ipv6" -> IPV6
            else -> DEFAULT
        }
    }
}
