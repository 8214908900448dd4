/*
 * Makes trace ids and decides for each call whether it is traced.
 */
package tracing

import com.heytap.trace.TraceSegment
import java.util.UUID
import kotlin.random.Random

object TraceSegmentFactory {
    /**
     * The arguments do not affect the id: it is a random UUID with its dashes removed, which gives
     * 32 hex characters.
     */
    fun createTraceId(url: String, method: String, hostHeader: String?): String = UUID.randomUUID().toString().replace("-", "")

    /** A segment when the call falls within the sample ratio (percent); null when it is not traced. */
    fun createSegment(traceId: String, sampleRatio: Int?): TraceSegment? =
        if (sampleRatio != null && Random.nextInt(100) < sampleRatio) TraceSegment(traceId, sampleRatio.toString()) else null
}
