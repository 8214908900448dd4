/*
 * Applies the client's speed limiting to a call. When enableSpeedLimit is false, the request
 * passes through untouched. Otherwise the request body is wrapped before it goes down the chain,
 * and the response body is wrapped after the response comes back. Both wrappers share the
 * speedDetector and speedManager of the client's speedDispatcher.
 */
package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.speed.SpeedRequestBody
import com.heytap.okhttp.extension.speed.SpeedResponseBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * 流量与速度限制拦截器
 */
internal class SpeedLimitInterceptor internal constructor(private val client: OkHttpClient): Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The check runs on every call, so turning limiting on or off takes effect for the next
        // request.
        if (!client.enableSpeedLimit()) {
            return chain.proceed(chain.request())
        }
        var request = chain.request()
        // 用限速包装替换请求体，保留原请求方法
        request.body?.let { body ->
            request = request.newBuilder()
                .method(
                    request.method,
                    SpeedRequestBody(
                        requestBody = body,
                        speedDetector = client.speedDispatcher.speedDetector,
                        speedManager = client.speedDispatcher.speedManager
                    )
                )
                .build()
        }
        // The response is wrapped only after proceed returns, so the limit applies while the
        // caller reads the body and not during the exchange inside the chain.
        var response = chain.proceed(request)
        // A request or response with no body is passed on unchanged.
        response.body?.let { body ->
            response = response.newBuilder()
                .body(
                    SpeedResponseBody(
                        responseBody = body,
                        speedDetector = client.speedDispatcher.speedDetector,
                        speedManager = client.speedDispatcher.speedManager
                    )
                )
                .build()
        }
        return response
    }
}
