// Stand-in for the vendor network SDK's small helpers: clock readings and the weighted shuffle of
// DNS answers.
package com.heytap.common.util

import okhttp3.httpdns.IpInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

fun currentTime(): Long = System.currentTimeMillis()

fun currentTimeMillis(): Long = System.currentTimeMillis()

fun currentTimeString(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

/**
 * Orders the answers in place: higher score first, and within a score a random pick weighted by
 * each answer's weight.
 */
fun MutableList<IpInfo>.c(score: (String) -> Int) {
    val keys = associateWith { score(it.inetAddress?.hostAddress ?: it.ip) to Random.nextInt(maxOf(it.weight, 1)) }
    sortWith(compareByDescending<IpInfo> { keys.getValue(it).first }.thenByDescending { keys.getValue(it).second })
}
