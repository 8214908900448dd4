/*
 * Turns the SDK's HttpRequest into an okhttp call and maps the outcome back to an HttpResponse.
 * All calls share one lazily built client with 10-second connect and read timeouts. I/O and
 * argument errors never escape as exceptions.
 */
package transport

import http.HttpRequest
import http.HttpResponse
import com.oplus.nearx.track.internal.utils.logger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The track SDK's HTTP calls, over okhttp. */
object HttpEngine {
    private val client by lazy { OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build() }

    fun newCall(appId: Long, request: HttpRequest) = Call(appId, request)

    class Call(private val appId: Long, private val request: HttpRequest) {
        /** The answer; an unreachable host gives code -1 and the error as message. */
        fun execute(): HttpResponse = try {
            // params are appended as query parameters after any that the URL already has. A
            // malformed URL throws IllegalArgumentException here, which ends as code -1.
            val url = request.url.toHttpUrl().newBuilder().apply { request.params.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
            // okhttp rejects a body on GET, and a missing body on POST, with
            // IllegalArgumentException. That also ends as code -1, without a log line.
            val builder = Request.Builder().url(url).method(request.method, request.body?.toRequestBody())
            request.headers.forEach { (k, v) -> builder.header(k, v) }
            // use closes the response even on failure. headers.toMap keeps only the last value of
            // a repeated header name, and a missing body gives empty bytes.
            client.newCall(builder.build()).execute().use { response ->
                HttpResponse(response.code, response.message, response.headers.toMap(), response.body?.bytes() ?: ByteArray(0))
            }
        } catch (e: IOException) {
            logger.warn("HttpEngine", "appId=[$appId] ${request.method} ${request.url} failed: $e")
            HttpResponse(-1, e.toString(), emptyMap(), ByteArray(0))
        } catch (e: IllegalArgumentException) {
            HttpResponse(-1, e.toString(), emptyMap(), ByteArray(0))
        }
    }
}
