/*
 * Intercepts calls, and for requests that NetworkStatsRegistry marks as special, merges headers
 * from each HeyCenter header provider into the request. It then logs the request and the response,
 * lets the response listeners read the raw response headers, and passes the response to
 * ConfVersionHelper.attach along with the config version captured for that call. Other requests
 * are sent unchanged but still pass through logging, the listeners and attach.
 */
package com.heytap.okhttp.extension

import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.Interceptor
import okhttp3.Response
import stats.NetworkStatsRegistry
import util.ConfVersionHelper

internal class SpecialCallServerStub(val center: HeyCenter?) : Interceptor {

    private val logger by lazy { center?.logger }

    companion object {
        private const val TAG: String = "SpecialCallServerStub"
        private const val HEADER_CONF_KEY = "TAP-APP-CONF-VER"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // per call, so one call's version never reaches another call's response
        var confVersion = ""
        val request = chain.request()
        // Headers are rewritten only when the call is special and both a center and header
        // providers exist; otherwise the original request is sent.
        val requestWithHeaders = if (NetworkStatsRegistry.isSpecialCall(request)) {
            center?.let {
                it.headerProviders?.run {
                    request.newBuilder().apply {
                        forEach {
                            it.requestHeaders(request.url.toString()).forEach {
                                // An empty provider value removes that header instead of setting
                                // it blank; because header() replaces, a later provider overrides
                                // an earlier one for the same key.
                                if (it.value.isEmpty()) {
                                    removeHeader(it.key)
                                } else if (it.key == HEADER_CONF_KEY) {
                                    // Kept for this call so it can be attached to its response
                                    // after the call.
                                    confVersion = it.value
                                    // The request's existing values for the conf-version header go
                                    // to ConfVersionHelper.encode together with the provider's
                                    // value, and the encoded result replaces all of them.
                                    val originValues = request.headers.values(it.key).toMutableList()
                                    val newValue = ConfVersionHelper.encode(it.value, originValues)
                                    header(it.key, newValue)
                                } else {
                                    header(it.key, it.value)
                                }
                            }
                        }
                    }.build() ?: request
                }
            } ?: request
        } else {
            request
        }
        logger?.info(TAG, "request online : url:${requestWithHeaders.url},\n ")
        logger?.info(
            TAG,
            "request online:host${requestWithHeaders.url.host} \n headers ${requestWithHeaders.headers}"
        )
        try {
            // listeners see the raw response headers before the conf version is attached
            val response = ConfVersionHelper.attach(chain.proceed(requestWithHeaders).apply {
                center?.run {
                    responseListeners?.forEach {
                        // Listeners are keyed by the original request's url, not the rewritten
                        // one, and read headers on demand through a key lookup.
                        it.onResponseHeaders(request.url.toString()) { key ->
                            this@apply.header(key)
                        }
                    }
                }
            }, confVersion)

            logger?.info(TAG, "response online : code:${response.code} ,url:${request.url}")
            logger?.info(TAG, "response online: host:${request.url.host},headers:${response.headers}")
            return response
        } catch (e: Throwable) {
            // Failures are logged and rethrown unchanged, so the callers further up still see the
            // original error.
            logger?.error(TAG, "call server failed", e)
            throw e
        }
    }
}
