/*
 * Reports, after each request, whether the connection it used worked, to the HttpDnsListener held
 * by heyCenter, so that the IP can be marked good or bad. intercept passes the request down the
 * chain and judges the outcome. A response code of 399 or 501 to 504 counts as failure, and any
 * other code counts as success. A ConnectException, a SocketTimeoutException, or a RouteException
 * caused by either counts as failure, and the exception is rethrown after the report.
 * reportConnectionResult sends the result only when a DeviceInfoProvider is registered and enabled
 * and a listener is present.
 */
package com.heytap.okhttp.extension

import retry.RetryTag
import api.DeviceInfoProvider
import api.HttpDnsListener
import com.heytap.nearx.taphttp.core.HeyCenter
import util.toSafeString
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException
import java.net.ConnectException
import java.net.SocketTimeoutException

/**
 * 连接上报拦截器
 *
 * 负责在请求完成后上报连接结果
 * 根据响应码和异常判断连接是否成功
 */
internal class ConnectionReportInterceptor(
    private val heyCenter: HeyCenter?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            // The report comes after proceed returns, so it reflects the result of every
            // interceptor further down the chain.
            val response = chain.proceed(request)
            reportResponseCode(request, response)
            return response
        } catch (e: ConnectException) {
            reportConnectionResult(request, e.toString().toSafeString(), false)
            throw e
        } catch (e: SocketTimeoutException) {
            // Only the log line sets a timeout apart from a connect failure; both are marked
            // failed in the same way.
            heyCenter?.getLogAdapter()?.warning(
                "SpecialConnectionStub",
                "will mark failed when SocketTimeoutException"
            )
            reportConnectionResult(request, e.toString().toSafeString(), false)
            throw e
        } catch (e: RouteException) {
            // A RouteException with any other cause is rethrown with no report at all.
            val cause = e.cause
            if (cause is ConnectException || cause is SocketTimeoutException) {
                reportConnectionResult(request, e.toString().toSafeString(), false)
            }
            throw e
        }
    }

    /**
     * 根据响应码上报结果
     */
    private fun reportResponseCode(request: Request, response: Response) {
        val code = response.code
        // Any code not listed here counts as success, including 4xx codes: 404 gives true, while
        // 503 and 399 give false.
        val success = if (code == 399) {
            false
        } else {
            when (code) {
                501, 502, 503, 504 -> false
                else -> true
            }
        }
        reportConnectionResult(request, "rsp code $code", success)
    }

    /**
     * 上报连接结果
     */
    private fun reportConnectionResult(request: Request, detail: String, success: Boolean) {
        val deviceInfo = heyCenter?.get(DeviceInfoProvider::class.java)
        // The RetryTag may be absent; its retryIp, passed through toSafeString, fills the IP
        // argument of the report.
        val retryTag = request.tag(RetryTag::class.java)
        val dnsListener = heyCenter?.get(HttpDnsListener::class.java)
        // A null heyCenter, a missing provider, or a disabled one means nothing is reported.
        if (deviceInfo?.isEnabled() == true && dnsListener != null) {
            dnsListener.markIpResult(
                request.url.host,
                request.url.port,
                retryTag?.retryIp().toSafeString(),
                success,
                detail
            )
        }
    }
}
