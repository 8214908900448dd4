/*
 * Collects the statistics of one HTTP call in three mutable parts. The first holds per-attempt
 * cost lists and errors, the second the connection's protocol, IP and attempts, and the third a
 * name-to-value timing map with a timeline. The parts are created with the record and handed out
 * as live objects, so callers append to their lists and builders directly. summary then flattens
 * everything into strings for a statistics event.
 */
package stats

/** The statistics of one call: costs per attempt, the connection, the timing and the outcome. */
class CallRecord(val host: String, val path: String, val method: String) {
    class Intervals {
        private val errors = StringBuilder()
        private val dnsCosts = mutableListOf<Long>()
        private val connectCosts = mutableListOf<Long>()
        private val secureConnectCosts = mutableListOf<Long>()
        private val responseStartCosts = mutableListOf<Long>()
        private val responseHeaderCosts = mutableListOf<Long>()
        private val intervalLabels = mutableListOf<String>()
        /**
         * Holds only the latest value; a later setRequestCost replaces an earlier one.
         */
        var requestCost = 0L
            private set

        fun errors() = errors
        fun dnsCosts() = dnsCosts
        fun connectCosts() = connectCosts
        fun secureConnectCosts() = secureConnectCosts
        fun responseStartCosts() = responseStartCosts
        fun responseHeaderCosts() = responseHeaderCosts
        fun intervalLabels() = intervalLabels

        fun setRequestCost(cost: Long) {
            requestCost = cost
        }
    }

    class ConnectionInfo {
        /**
         * Protocol and ip both start empty, so a record whose connection never came up reports ""
         * for both.
         */
        private var protocol = ""
        var ip = ""
            private set
        private val attempts = mutableListOf<String>()

        fun protocol() = protocol

        fun setProtocol(protocol: String) {
            this.protocol = protocol
        }

        fun setIp(ip: String) {
            this.ip = ip
        }

        fun attempts() = attempts
    }

    class Timing {
        val values = mutableMapOf<String, Any>()
        private val timeline = mutableListOf<String>()

        /**
         * Each setter writes one fixed key of values, so calling it twice keeps only the last
         * value.
         */
        fun setStartTime(time: Long) = values.set("startTime", time)
        fun setDnsCost(cost: Long) = values.set("dnsCost", cost)
        fun setConnectCost(cost: Long) = values.set("connectCost", cost)
        fun setResponseHeaderCost(cost: Long) = values.set("responseHeaderCost", cost)
        fun setTotalCost(cost: Long) = values.set("totalCost", cost)
        fun setConnectFailedCost(cost: Long) = values.set("connectFailedCost", cost)
        fun setHost(host: String) = values.set("host", host)
        fun timeline() = timeline
    }

    private val intervals = Intervals()
    private val connectionInfo = ConnectionInfo()
    private val timing = Timing()
    /**
     * Starts false, so summary reports "false" for a call that never reached setCompleted(true).
     */
    private var completed = false

    /**
     * summary shows the lists through toString: dnsCosts 12 and 30 become "[12, 30]" and an empty
     * list becomes "[]". The timing map, a LinkedHashMap, prints as "{startTime=..., dnsCost=...}"
     * in insertion order.
     */
    fun intervals() = intervals
    fun connectionInfo() = connectionInfo
    fun timing() = timing

    fun setCompleted(completed: Boolean) {
        this.completed = completed
    }

    /** The record as the statistics event carries it. */
    fun summary(): Map<String, String> = mapOf(
        "host" to host, "path" to path, "method" to method, "ip" to connectionInfo.ip,
        "protocol" to connectionInfo.protocol(), "completed" to completed.toString(),
        "dnsCosts" to intervals.dnsCosts().toString(), "connectCosts" to intervals.connectCosts().toString(),
        "responseHeaderCosts" to intervals.responseHeaderCosts().toString(), "requestCost" to intervals.requestCost.toString(),
        "errors" to intervals.errors().toString(), "timing" to timing.values.toString(), "timeline" to timing.timeline().toString()
    )
}
