package com.heytap.okhttp.extension

import com.heytap.nearx.taphttp.core.HeyCenter
import okhttp3.u_2
import okhttp3.z_2
import util.ConfVersionHelper
import util.NetworkStatsRegistry

internal class SpecialCallServerStub(val center: HeyCenter?) : u_2 {

    private val logger by lazy { center?.logger }

    companion object {
        private const val TAG: String = "SpecialCallServerStub"
        private const val HEADER_CONF_KEY = "TAP-APP-CONF-VER"
    }

    private var confVersion = ""

    override fun intercept(chain: u_2.a_2): z_2 {
        val request = chain.a()
        // Only special calls get provider headers; every other request passes through unchanged.
        val requestWithHeaders = if (NetworkStatsRegistry.isSpecialCall(request)) {
            center?.let {
                it.headerProviders?.run {
                    request.m().apply {
                        forEach {
                            it.headersFor(request.r().toString()).forEach {
                                // An empty provider value removes the header instead of setting
                                // it.
                                if (it.value.isEmpty()) {
                                    k(it.key)
                                } else if (it.key == HEADER_CONF_KEY) {
                                    // Kept in a field so it can be attached to the response after
                                    // the call.
                                    confVersion = it.value
                                    // The request's existing values for this header are encoded
                                    // together with the provider value.
                                    val originValues = request.h().i(it.key).toMutableList()
                                    val newValue = ConfVersionHelper.encode(it.value, originValues)
                                    f(it.key, newValue)
                                } else {
                                    f(it.key, it.value)
                                }
                            }
                        }
                    }.b() ?: request
                }
            } ?: request
        } else {
            request
        }
        logger?.info(TAG, "request online : url:${requestWithHeaders.r()},\n ")
        logger?.info(
            TAG,
            "request online:host${requestWithHeaders.r().j()} \n headers ${requestWithHeaders.h()}"
        )
        try {
            // listeners see the raw response headers before the conf version is attached
            val response = ConfVersionHelper.attach(chain.b(requestWithHeaders).apply {
                center?.run {
                    responseListeners?.forEach {
                        // Listeners receive the original request url and a lookup of response
                        // headers by name.
                        it.onResponse(request.r().toString()) { key ->
                            this@apply.g0(key)
                        }
                    }
                }
            }, confVersion)

            logger?.info(TAG, "response online : code:${response.F()} ,url:${request.r()}")
            logger?.info(TAG, "response online: host:${request.r().j()},headers:${response.k0()}")
            return response
        } catch (e: Throwable) {
            logger?.error(TAG, "call server failed", e)
            // Rethrown after logging so the caller still sees the failure.
            throw e
        }
    }
}
