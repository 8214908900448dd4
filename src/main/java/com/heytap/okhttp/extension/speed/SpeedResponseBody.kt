/*
 * Wraps a response body so that every read passes through a source. That source lets SpeedManager
 * pace the download and counts bytes for SpeedDetector. The buffered wrapper is built on the first
 * source() call and reused afterwards, so every reader shares one stream.
 */
package com.heytap.okhttp.extension.speed

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import util.IndexUtil

internal class SpeedResponseBody(
    val responseBody: ResponseBody,
    val speedDetector: SpeedDetector,
    val speedManager: SpeedManager
) : ResponseBody() {
    private var cachedSource: BufferedSource? = null

    override fun contentLength() = IndexUtil.normalize(responseBody.contentLength())

    override fun contentType(): MediaType? = responseBody.contentType()

    override fun source(): BufferedSource {
        if (cachedSource == null) {
            cachedSource = wrapSource(responseBody.source()).buffer()
        }
        return cachedSource!!
    }

    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead: Long = if (speedManager.needsDownLimit()) {
                    speedManager.beginDownTransfer()
                    // While pacing applies, each read asks for 8192 bytes whatever byteCount the
                    // caller passed, so transfers are recorded in chunks of at most 8 KiB.
                    val read = super.read(sink, 1024 * 8)
                    if (read != -1L) {
                        speedManager.recordDownTransfer(speedDetector.getDownSpeedLimit(), read)
                    }
                    read
                } else {
                    super.read(sink, byteCount)
                }
                // A result of -1 means end of stream, so it is neither recorded nor counted.
                if (bytesRead != -1L && speedDetector.hasListener()) {
                    speedDetector.recordDownBytes(bytesRead)
                }
                return bytesRead
            }
        }
    }
}
