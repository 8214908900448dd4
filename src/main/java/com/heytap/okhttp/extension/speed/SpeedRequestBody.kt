/*
 * Wraps a request body so that every chunk written out passes through a sink. That sink lets
 * SpeedManager pace the upload and counts bytes for SpeedDetector. Length and type are passed
 * through from the wrapped body unchanged.
 */
package com.heytap.okhttp.extension.speed

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

internal class SpeedRequestBody(
    val requestBody: RequestBody,
    val speedDetector: SpeedDetector,
    val speedManager: SpeedManager
) : RequestBody() {

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        val upLimitSink = wrapSink(sink)
        val bufSink = upLimitSink.buffer()
        requestBody.writeTo(bufSink)
        // Flushing pushes any bytes still held in the extra buffer through the pacing sink before
        // writeTo returns.
        bufSink.flush()
    }

    private fun wrapSink(sink: Sink): Sink {
        return object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                // When pacing applies, beginUpTransfer runs before the write and recordUpTransfer
                // runs after it, taking the byte count and the detector's current up rate.
                if (speedManager.needsUpLimit()) {
                    speedManager.beginUpTransfer()
                    super.write(source, byteCount)
                    speedManager.recordUpTransfer(speedDetector.getUpSpeedLimit(), byteCount)
                } else {
                    super.write(source, byteCount)
                }
                if (speedDetector.hasListener()) {
                    speedDetector.recordUpBytes(byteCount)
                }
            }
        }
    }
}
