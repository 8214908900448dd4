/*
 * Stores wall-clock milliseconds per named step in a ConcurrentHashMap. The mark methods write it
 * and the time getters read it, from any thread, without an extra lock. Marking a step again
 * overwrites it, so after a retried connect only the latest times remain.
 */
package stats

import java.util.concurrent.ConcurrentHashMap

/** The times (ms) at which a call reached each of its steps; 0 for a step not reached. */
class CallTimer {
    private val marks = ConcurrentHashMap<String, Long>()

    private fun mark(step: String) {
        marks[step] = System.currentTimeMillis()
    }

    /**
     * An unreached step reads 0, so a difference such as dnsEndTime minus dnsStartTime only holds
     * when both steps were marked. For example, dnsStart at 1000 and dnsEnd at 1040 give 40 ms.
     */
    private fun time(step: String) = marks[step] ?: 0L

    fun callStart() = mark("callStart")
    fun callEnd() = mark("callEnd")
    fun dnsStart() = mark("dnsStart")
    fun dnsEnd() = mark("dnsEnd")
    fun connectStart() = mark("connectStart")
    fun connectEnd() = mark("connectEnd")
    /**
     * connectFailed shares the "connectEnd" slot with connectEnd, so connectEndTime gives the
     * failure time when the last connect failed.
     */
    fun connectFailed() = mark("connectEnd")
    fun secureConnectStart() = mark("secureConnectStart")
    fun secureConnectEnd() = mark("secureConnectEnd")
    fun requestHeadersStart() = mark("requestStart")
    fun requestHeadersEnd() = mark("requestEnd")
    fun requestBodyStart() = mark("requestBodyStart")
    /**
     * requestBodyEnd shares "requestEnd" with requestHeadersEnd, so requestEndTime is whichever of
     * the two was marked last.
     */
    fun requestBodyEnd() = mark("requestEnd")
    fun responseHeadersStart() = mark("responseHeadersStart")
    fun responseHeadersEnd() = mark("responseHeadersEnd")
    fun responseBodyStart() = mark("responseBodyStart")
    fun responseBodyEnd() = mark("responseBodyEnd")

    fun callStartTime() = time("callStart")
    fun callEndTime() = time("callEnd")
    fun dnsStartTime() = time("dnsStart")
    fun dnsEndTime() = time("dnsEnd")
    fun connectStartTime() = time("connectStart")
    fun connectEndTime() = time("connectEnd")
    fun secureConnectStartTime() = time("secureConnectStart")
    fun secureConnectEndTime() = time("secureConnectEnd")
    fun requestStartTime() = time("requestStart")
    fun requestEndTime() = time("requestEnd")
    fun responseHeadersStartTime() = time("responseHeadersStart")
    fun responseHeadersEndTime() = time("responseHeadersEnd")
}
