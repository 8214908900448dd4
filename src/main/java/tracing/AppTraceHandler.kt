/*
 * Implements TraceUploader from a TraceSettingStore. The sample ratio comes straight from the
 * store, and upload posts the segment as JSON in the background.
 */
package tracing

import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.okhttp.trace.TraceSettingStore
import com.heytap.trace.TraceSegment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Samples calls at the cloud config's ratio and posts each trace segment to its upload URL. */
class AppTraceHandler(private val store: TraceSettingStore) : TraceUploader {
    override fun sampleRatio(): Int? = store.sampleRatio()

    override fun upload(segment: TraceSegment) {
        val url = store.uploadUrl()
        if (url.isEmpty()) return
        // The post runs on the I/O executor, off the caller's thread. runCatching drops any
        // failure and the response is closed unread, so the caller never learns the outcome.
        HeyCenter.ioExecutor().execute {
            runCatching {
                client.newCall(Request.Builder().url(url).post(segment.toString().toRequestBody("application/json".toMediaType())).build())
                    .execute().close()
            }
        }
    }

    private companion object {
        /**
         * One client is shared by every instance and created when the companion loads.
         */
        val client = OkHttpClient()
    }
}
