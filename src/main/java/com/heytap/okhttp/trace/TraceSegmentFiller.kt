package com.heytap.okhttp.trace

import com.heytap.trace.TraceLevel
import com.heytap.trace.TraceSegment
import stats.CallMetricsRegistry
import stats.NetworkStatsRegistry
import okhttp3.Call
import okhttp3.HttpUrl
import java.util.Locale

/**
 * 对Segement进行填充
 */
internal object TraceSegmentFiller {

  /**
   * Four dot-separated numbers, each from 0 to 255.
   */
  private const val IPV4_REGEX =
    "^((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})(\\.((2(5[0-5]|[0-4]\\d))|[0-1]?\\d{1,2})){3}$"

  private const val HOST_HEADER = "Host"

  /**
   * 填充Segement内容
   * @param segment
   * @param call
   */
  fun fillSegment(segment: TraceSegment, call: Call): TraceSegment {
    val callTimer = CallMetricsRegistry.getCallTimer(call)
    val request = call.a()
    val level = NetworkStatsRegistry.traceLevel(request)
    // At DEFAULT level the segment gets no timing attributes and no URL.
    if (level == TraceLevel.DEFAULT) return segment

    // With no call timer, the attribute is the string "null".
    segment.addAttribute(
      "dnsEndTime",
      callTimer?.dnsEndTime().toString()
    )
    segment.addAttribute(
      "dnsStartTime",
      callTimer?.dnsStartTime().toString()
    )
    // Falls back to the call start time when the request start time is 0, and uses 0 when there is
    // no timer.
    segment.addAttribute("networkRequestStartTime",
      (callTimer?.let { if (it.requestStartTime() == 0L) it.callStartTime() else it.requestStartTime() } ?: 0L).toString()
    )
    segment.addAttribute(
      "sslStartTime",
      callTimer?.sslStartTime().toString()
    )
    segment.addAttribute(
      "sslEndTime",
      callTimer?.sslEndTime().toString()
    )
    val host = request.h().a(HOST_HEADER)
    val url = request.r()
    // True only when the URL host is a dotted IPv4 address and a non-empty Host header exists.
    val isIpHost = url.j().matches(Regex(IPV4_REGEX)) && !(host == null || host.isEmpty())
    when (level) {
      TraceLevel.HOST -> {
        segment.setUrl(getBaseUrl(url))
        var path = getPath(url)
        if (isIpHost && host != null) {
          path = path.replaceFirst(Regex(url.j()), host)
        }
        segment.addAttribute("uri", url.j() + path)
      }
      TraceLevel.URI -> {
        // URI level drops the query string; FULL level keeps it.
        var path = stripQuery(url.toString())
        if (isIpHost && host != null) {
          path = path.replaceFirst(Regex(url.j()), host)
        }
        segment.setUrl(path)
      }
      TraceLevel.FULL -> {
        var path = url.toString()
        if (isIpHost && host != null) {
          // replace ip to host
          path = path.replaceFirst(Regex(url.j()), host)
        }
        segment.setUrl(path)
      }
      else -> {}
    }
    return segment
  }

  private fun getPath(url: HttpUrl): String {
    val httpUrlStr = url.toString()
    // The search starts at u().length + 3, so the result begins at the first '/' after that point.
    // The query is kept, and the result is empty when no '/' is found.
    var end = httpUrlStr.indexOf('/', url.u().length + 3)
    return if (end > 0) {
      httpUrlStr.substring(end)
    } else {
      ""
    }
  }

  private fun stripQuery(url: String): String {
    val index = url.indexOf("?")
    return if (index >= 0) url.substring(0, index) else url
  }

  private fun getBaseUrl(url: HttpUrl): String {
    // The port is left out when it is -1 or equals HttpUrl.l.c(u()).
    val port =
      if (url.q() == -1 || url.q() == HttpUrl.l.c(url.u())) {
        ""
      } else {
        ":" + url.q()
      }
    return String.format(
      Locale.US, "%s://%s%s", *arrayOf(
        url.u(),
        url.j(),
        port
      )
    )
  }
}
