// Stand-in for the vendor network SDK's kinds of DNS answer: the local resolver, HTTP-DNS, allnet.
package com.heytap.common.bean

enum class DnsType(val value: Int) {
    TYPE_LOCAL(0),
    TYPE_HTTP(1),
    TYPE_HTTP_ALLNET(2);

    companion object {
        /** The type of a value; the local resolver for an unknown one. */
        @JvmStatic
        fun byProxy(value: Int): DnsType = values().firstOrNull { it.value == value } ?: TYPE_LOCAL
    }
}
