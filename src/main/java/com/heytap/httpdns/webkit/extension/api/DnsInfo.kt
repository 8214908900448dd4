/*
 * Immutable value holding one resolved address with its ttl, weight and port. equals and hashCode
 * compare all four fields, so instances with equal fields match in sets and maps.
 */
package com.heytap.httpdns.webkit.extension.api

/**
 * ip，ip的ttl，ip的权重和端口
 */
class DnsInfo(
    val ip: String,
    val ttl: Long,
    val weight: Int,
    val port: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DnsInfo) return false

        if (ip != other.ip) return false
        if (ttl != other.ttl) return false
        if (weight != other.weight) return false
        if (port != other.port) return false

        return true
    }

    /**
     * Combines the same four fields that equals compares, using the multiplier 31.
     */
    override fun hashCode(): Int {
        var result = ip.hashCode()
        result = 31 * result + ttl.hashCode()
        result = 31 * result + weight.hashCode()
        result = 31 * result + port.hashCode()
        return result
    }

    override fun toString(): String {
        return "DnsInfo(ip=$ip, ttl=$ttl, weight=$weight, port=$port)"
    }
}
