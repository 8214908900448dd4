/*
 * Builds one traced call's JSON as the setters are called. A later put with the same key
 * overwrites the earlier value, and addAttribute can overwrite fixed keys such as url.
 */
package com.heytap.trace

import org.json.JSONObject

/** One traced call: its id, level, URL, outcome and timing attributes; toString gives the JSON uploaded. */
class TraceSegment(private val traceId: String, private val level: String?) {
    /**
     * startTime is taken when the segment is created; endTime appears only once it is set.
     */
    private val json = JSONObject().put("traceId", traceId).put("level", level).put("startTime", System.currentTimeMillis())

    fun traceId(): String? = traceId

    fun level(): String? = level

    fun setTagValue(value: String) {
        json.put("tag", value)
    }

    fun setEndTime(time: Long) {
        json.put("endTime", time)
    }

    fun setStatusCode(code: String) {
        json.put("statusCode", code)
    }

    fun setErrorMessage(message: String) {
        json.put("error", message)
    }

    fun addAttribute(key: String, value: String) {
        json.put(key, value)
    }

    fun setUrl(url: String) {
        json.put("url", url)
    }

    override fun toString(): String = json.toString()
}
