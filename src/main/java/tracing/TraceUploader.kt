/*
 * Contract between tracing and its sink, which AppTraceHandler implements.
 */
package tracing

import com.heytap.trace.TraceSegment

/** Where traces go: the sample ratio (percent, null when unknown) and the upload of a segment. */
interface TraceUploader {
    fun sampleRatio(): Int?
    fun upload(segment: TraceSegment)
}
