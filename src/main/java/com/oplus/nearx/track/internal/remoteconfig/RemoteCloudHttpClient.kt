/*
 * Adapts the cloud-config library's ICloudHttpClient onto HttpEngine. Each incoming request
 * becomes a GET built from its configs, headers and params, which runs synchronously under this
 * client's appId. The reply is wrapped back into an IResponse. The body and the content length are
 * passed on as suppliers that read the HttpResponse only when they are invoked.
 */
package com.oplus.nearx.track.internal.remoteconfig

import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.oplus.nearx.track.internal.utils.LogHelper
import transport.HttpEngine
import http.HttpRequest
import http.HttpResponse

internal class RemoteCloudHttpClient(
    private val appId: Long
) : ICloudHttpClient {


    override fun execute(request: IRequest): IResponse {
        val response = HttpEngine.newCall(
            appId, HttpRequest.Builder()
                .method("GET").also { builder ->
                    request.configs.forEach { (name, value) -> builder.addConfig(name, value.toString()) }
                    request.header.forEach { (name, value) -> builder.addHeader(name, value) }
                    builder.params(request.params)
                }.build(request.url)
        ).execute()
        // This logs the whole response body on every call.
        LogHelper.getLogger().log("CloudHttpClient", "body=[${response.body}]")
        return IResponse(
            response.code, response.message, response.headers,
            ResponseBodySupplier(response), ContentLengthSupplier(response), mutableMapOf()
        )
    }


    /**
     * Gives the body lazily, reading it from the wrapped response each time the supplier is
     * invoked.
     */
    private class ResponseBodySupplier(
        private val response: HttpResponse,
    ) : () -> ByteArray {
        override fun invoke(): ByteArray {

            return response.body
        }

    }

    /**
     * Reads contentLength from the wrapped response when it is invoked.
     */
    private class ContentLengthSupplier(
        private val response: HttpResponse,
    ) : () -> Long {
        override fun invoke(): Long {
            return response.contentLength
        }

    }
}
