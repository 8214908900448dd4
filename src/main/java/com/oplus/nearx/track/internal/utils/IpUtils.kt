/*
 * String helpers that test text for IPv4 or IPv6 form with patterns shared from RegexConstants,
 * and that parse dotted IPv4 text into four big-endian bytes. A null string is never an address.
 */
package com.oplus.nearx.track.internal.utils

fun String?.isIpv6(): Boolean {
    if (this == null) {
        return false
    }
    // Whitespace anywhere is stripped before IPv6 matching, while IPv4 text is matched as given.
    return com.oplus.nearx.track.internal.utils.RegexConstants.ipv6Pattern.matcher(this.replace("\\s".toRegex(), "")).matches()
}

fun String?.isIpv4(): Boolean {
    if (this == null) {
        return false
    }
    return com.oplus.nearx.track.internal.utils.RegexConstants.ipv4Pattern.matcher(this).matches()
}

/**
 * 将点分格式的IPv4地址解析为4字节数组，最后一段可占满剩余字节，格式错误时返回null
 */
fun String.toIpv4Bytes(): ByteArray? {
    val bytes = ByteArray(4)
    val length = this.length
    // Capping the length at 15 characters also keeps the accumulated value far below Long
    // overflow.
    if (length == 0 || length > 15) {
        return null
    }
    var value = 0L
    var index = 0
    for (position in 0 until length) {
        val charAt = this.get(position)
        if (charAt == '.') {
            if (value < 0L || value > 255L || index == 3) {
                return null
            }
            bytes[index] = (value and 0xFFL).toByte()
            value = 0L
            index++

        } else {
            // Signs and any other non-digit characters are rejected. An empty part such as the
            // middle of "1..2" counts as 0.
            val digit = Character.digit(charAt, 10)
            if (digit < 0) {
                return null
            }
            value = (value * 10) + digit
        }
    }
    // The last part must fit in the bytes left: at index 2 it must be below 1 shl 16 = 65536. For
    // example, "10.1.258" gives 10, 1, 1, 2.
    if (value < 0L || value >= (1L shl (8 * (4 - index)))) {
        return null
    }
    when (index) {
        0 -> {
            bytes[0] = ((value shr 24) and 0xFFL).toByte()
            bytes[1] = ((value shr 16) and 0xFFL).toByte()
            bytes[2] = ((value shr 8) and 0xFFL).toByte()
            bytes[3] = (value and 0xFFL).toByte()
        }
        1 -> {
            bytes[1] = ((value shr 16) and 0xFFL).toByte()
            bytes[2] = ((value shr 8) and 0xFFL).toByte()
            bytes[3] = (value and 0xFFL).toByte()
        }
        2 -> {
            bytes[2] = ((value shr 8) and 0xFFL).toByte()
            bytes[3] = (value and 0xFFL).toByte()
        }
        3 -> bytes[3] = (value and 0xFFL).toByte()
        else -> {
        }
    }
    return bytes
}
