/*
 * Wraps a cause in an IOException that also records connect timings and the last connected IP.
 */
package com.heytap.okhttp.extension.util

import java.io.IOException

class ExIOException constructor(cause: Throwable) : IOException(cause) {
  private var connectSocketTime: Long = 0
  private var connectTlsTime: Long = 0
  private var lastConnectIp: String? = null

  /**
   * Both times are replaced together in one call.
   */
  fun setConnectTimes(socketTime: Long, tlsTime: Long) {
    this.connectSocketTime = socketTime
    this.connectTlsTime = tlsTime
  }

  fun setLastConnectIp(ip: String?) {
    this.lastConnectIp = ip
  }

}
