/*
 * Records a trace segment for each OkHttp request unless its trace level is NONE. When a segment
 * is created, its trace id is registered for the call and trace headers may be added. After
 * proceeding, the segment gets timings, tag, end time and status. Failures set an error status and
 * are rethrown. The finally block passes the segment to the uploader, if any, whether the call
 * succeeded or failed.
 */
package com.heytap.okhttp.trace

import callinfo.RequestTag
import com.heytap.common.util.currentTime
import com.heytap.trace.TraceLevel
import app.cache.LogAdapter
import okhttp3.Interceptor
import okhttp3.Response
import stats.NetworkStatsRegistry
import tracing.TraceUploader
import tracing.TraceSegmentFactory
import java.io.IOException

/**
 * Trace全链路拦截器
 */
internal class TraceInterceptor(private val logger: LogAdapter?, private val uploader : TraceUploader?) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val req = chain.request()
    val newReq = req.newBuilder()
    val level = NetworkStatsRegistry.traceLevel(req)
    // 如果为none级别则不进行采集
    if (level == TraceLevel.NONE) {
      return chain.proceed(newReq.build())
    }
    // 初始化segment
    val oldUrl = req.url.toString()
    val traceId = TraceSegmentFactory.createTraceId(oldUrl, req.method, req.header("Host"))
    val segment = TraceSegmentFactory.createSegment(traceId, uploader?.sampleRatio())
    if (segment != null) {
      // The key is the call's own request, which can differ from the chain's request used above.
      NetworkStatsRegistry.setTraceId(chain.call().request(), segment.traceId())
      logger?.log("AppTrace", "appTrace  traceId =  ${segment.traceId()}")
      try {
        // 按需设置header
        val captureTraceSignal = NetworkStatsRegistry.shouldAddTraceHeaders(req)
        if (captureTraceSignal) {
          // A null id or level becomes an empty header value.
          newReq.addHeader("traceId", segment.traceId() ?: "")
          newReq.addHeader("level", segment.level() ?: "")
        }
        val response = chain.proceed(newReq.build())
        // 设置Segment内容，并进行上报
        TraceSegmentFiller.fillSegment(segment, chain.call())
        val requestTag: Any? = req.tag(RequestTag::class.java)
        segment.setTagValue(
          if (requestTag is RequestTag)
            requestTag.value()
          else
            ""
        )
        segment.setEndTime(currentTime())
        segment.setStatusCode(response.code.toString())
        return response
      } catch (ioe: IOException) {
        segment.setEndTime(currentTime())
        segment.setStatusCode("error")
        segment.setErrorMessage(ioe.toString())
        throw ioe
      } catch (re: RuntimeException) {
        segment.setEndTime(currentTime())
        segment.setStatusCode("error")
        segment.setErrorMessage(re.toString())
        throw re
      } finally {
        logger?.log("AppTrace", "upload com.heytap.trace-> $segment")
        try {
          // Upload errors are only logged, so they never replace the response or the exception
          // being thrown.
          uploader?.upload(segment)
        } catch (th : Throwable) {
          logger?.log("AppTrace", "upload error ", th)
        }
      }

    }
    return chain.proceed(newReq.build())
  }

  companion object
}
