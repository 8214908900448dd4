/*
 * Turns the SDK's NetRequest into a blocking OkHttp GET and reads the whole body into memory
 * before closing the response.
 */
package com.heytap.okhttp.extension.request

import api.RequestHandler
import com.heytap.nearx.net.NetRequest
import com.heytap.nearx.net.NetResponse
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/** Sends the SDK's own requests (GET with the given headers and query parameters) with OkHttp. */
class OKHttpRequestHandler(client: OkHttpClient?) : RequestHandler {
    /**
     * Without a client, a default one is made for this handler.
     */
    private val client = client ?: OkHttpClient()

    override fun doRequest(request: NetRequest): NetResponse {
        val url = request.url.toHttpUrl().newBuilder().apply { request.params.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        val response = client.newCall(Request.Builder().url(url).apply { request.header.forEach { (k, v) -> header(k, v) } }.build()).execute()
        val body = response.body?.bytes() ?: ByteArray(0)
        response.close()
        // Both body lambdas work on the same array, and a missing body gives an empty one with
        // length 0. A repeated header name keeps only its last value.
        return NetResponse(response.code, response.message, response.headers.associate { it.first to it.second }, { body }, { body.size.toLong() }, mutableMapOf())
    }
}
