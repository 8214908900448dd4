/*
 * Reads and writes call state through tags on the okhttp Request: TraceLevel for tracing and
 * RetryTag for retry bookkeeping. Without a RetryTag, every setter does nothing and getRetryCount
 * gives 0, so callers need no null checks.
 */
package stats

import com.heytap.trace.TraceLevel
import okhttp3.Request
import retry.RetryTag

/**
 * What the network layer knows of a call, read and written through its request: the trace level
 * the caller tagged it with, and the call's RetryTag (present on calls of an installed client).
 */
object NetworkStatsRegistry {
    private fun tag(request: Request) = request.tag(RetryTag::class.java)

    /**
     * An untagged request reads as DEFAULT, and shouldAddTraceHeaders compares strictly, so an
     * untagged request never gets trace headers.
     */
    fun traceLevel(request: Request): TraceLevel = request.tag(TraceLevel::class.java) ?: TraceLevel.DEFAULT

    /** Trace headers go out with the calls traced beyond the basics. */
    fun shouldAddTraceHeaders(request: Request): Boolean = traceLevel(request) > TraceLevel.DEFAULT

    fun isSecure(request: Request): Boolean = request.isHttps

    /** Calls of an installed client talk to the GSLB-aware servers and carry its headers. */
    fun isSpecialCall(request: Request): Boolean = tag(request) != null

    fun setIp(request: Request, ip: String) {
        tag(request)?.setRetryIp(ip)
    }

    fun setStatusCode(request: Request, code: Int) {
        tag(request)?.setCode(code)
    }

    fun getRetryCount(request: Request): Int = tag(request)?.retryCount ?: 0

    fun setRetryCount(request: Request, count: Int) {
        tag(request)?.retryCount = count
    }

    /** A new try starts: the last try's IP and status no longer hold. */
    fun retryRequest(request: Request) {
        // Clears the IP to "" and the code to null rather than removing the tag, so retryCount and
        // traceId carry over to the next try.
        tag(request)?.apply {
            setRetryIp("")
            setCode(null)
        }
    }

    fun setTraceId(request: Request, traceId: String?) {
        tag(request)?.traceId = traceId
    }
}
