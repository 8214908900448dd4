/*
 * String extensions that tell IPv4 text from IPv6 text, turn dotted IPv4 text into four bytes, and
 * default null strings and ints. IpValidator and RandomHelper expose two of these as Java statics.
 */
package util

import kotlin.random.Random

private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)$")
/**
 * This regex only checks the shape: hex digits, colons and dots with at least one colon. isIpv6
 * also needs two or more colons, so "a:b" fails and "::1" passes.
 */
private val IPV6 = Regex("^[0-9a-fA-F:.]*:[0-9a-fA-F:.]*$")

fun String?.isIpv4(): Boolean = this != null && IPV4.matches(trim())

fun String?.isIpv6(): Boolean = this != null && trim().let { IPV6.matches(it) && it.count { c -> c == ':' } >= 2 }

fun String?.isValidIp(): Boolean = isIpv4() || isIpv6()

/** The four bytes of an IPv4 address. */
fun String.toIpBytes(): ByteArray = trim().split('.').map { it.toInt().toByte() }.toByteArray()

fun String?.toSafeString(): String = this ?: ""

fun Int?.orZero(): Int = this ?: 0

object IpValidator {
    @JvmStatic
    fun isValidIp(ip: String?): Boolean = ip.isValidIp()
}

object RandomHelper {
    /**
     * The result lies in 0 until size, and Random.nextInt throws unless size is positive.
     */
    @JvmStatic
    fun randomIndex(size: Int): Int = Random.nextInt(size)
}
