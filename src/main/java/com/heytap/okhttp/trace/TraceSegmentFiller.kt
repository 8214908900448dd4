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
    val callTimer = CallMetricsRegistry.timerOf(call)
    val request = call.request()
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
      callTimer?.secureConnectStartTime().toString()
    )
    segment.addAttribute(
      "sslEndTime",
      callTimer?.secureConnectEndTime().toString()
    )
    val host = request.headers[HOST_HEADER]
    val url = request.url
    // True only when the URL host is a dotted IPv4 address and a non-empty Host header exists.
    val isIpHost = url.host.matches(Regex(IPV4_REGEX)) && !(host == null || host.isEmpty())
    when (level) {
      TraceLevel.HOST -> {
        segment.setUrl(getBaseUrl(url))
        val path = getPath(url)
        // the IP host gives way to the Host header, as at the other levels
        segment.addAttribute("uri", (if (isIpHost && host != null) host else url.host) + path)
      }
      TraceLevel.URI -> {
        // URI level drops the query string; FULL level keeps it.
        var path = stripQuery(url.toString())
        if (isIpHost && host != null) {
          path = path.replaceFirst(Regex(url.host), host)
        }
        segment.setUrl(path)
      }
      TraceLevel.FULL -> {
        var path = url.toString()
        if (isIpHost && host != null) {
          // replace ip to host
          path = path.replaceFirst(Regex(url.host), host)
        }
        segment.setUrl(path)
      }
      else -> {}
    }
    return segment
  }

  private fun getPath(url: HttpUrl): String {
    val httpUrlStr = url.toString()
    // The search starts at url.scheme.length + 3, so the result begins at the first '/' after that point.
    // The query is kept, and the result is empty when no '/' is found.
    var end = httpUrlStr.indexOf('/', url.scheme.length + 3)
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
    // The port is left out when it is -1 or equals HttpUrl.defaultPort(url.scheme).
    val port =
      if (url.port == -1 || url.port == HttpUrl.defaultPort(url.scheme)) {
        ""
      } else {
        ":" + url.port
      }
    return String.format(
      Locale.US, "%s://%s%s",
      url.scheme,
      url.host,
      port
    )
  }
}
