/*
 * Attaches per-call metrics to okhttp Call objects through a WeakHashMap, so an entry goes away
 * once its Call is no longer reachable. Most accessors create the entry on first touch. The map
 * itself is read or changed only while holding its own lock.
 */
package stats

import okhttp3.Call
import retry.RetryTag
import java.util.WeakHashMap

/** Per-call timings and statistics record, kept as long as the call lives. */
object CallMetricsRegistry {
    private class Metrics {
        val timer = CallTimer()
        var record: CallRecord? = null
        var connectCost: Long? = null
        var route: String? = null
        var dnsType: Int? = null
    }

    private val calls = WeakHashMap<Call, Metrics>()

    private fun of(call: Call): Metrics = synchronized(calls) { calls.getOrPut(call) { Metrics() } }

    fun timerOf(call: Call): CallTimer? = of(call).timer

    /**
     * Unlike the other accessors, this one does not create an entry, so a call never seen before
     * yields null rather than an empty Metrics.
     */
    fun recordOf(call: Call): CallRecord? = synchronized(calls) { calls[call]?.record }

    fun setRecord(call: Call, record: CallRecord) {
        of(call).record = record
    }

    /** The IP of the call's current try. */
    fun getIp(call: Call): String? = call.request().tag(RetryTag::class.java)?.retryIp()

    fun getConnectCost(call: Call): Long? = of(call).connectCost

    fun setConnectCost(call: Call, cost: Long) {
        of(call).connectCost = cost
    }

    fun setRoute(call: Call, host: String) {
        of(call).route = host
    }

    fun getDnsType(call: Call): Int? = of(call).dnsType
}
