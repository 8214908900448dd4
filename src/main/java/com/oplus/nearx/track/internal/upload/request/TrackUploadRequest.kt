/*
 * Builds one POST with a JSON content type and the appId header, and returns HttpEngine's
 * response.
 */
package com.oplus.nearx.track.internal.upload.request

import http.HttpRequest
import http.HttpResponse
import transport.HttpEngine

/** Posts an upload (events, or balance counts) as JSON to a host: a URL, or a host name for https. */
class TrackUploadRequest(private val appId: Long) {
    fun sendRequest(host: String, body: String): HttpResponse {
        val url = if (host.contains("://")) host else "https://$host"
        return HttpEngine.newCall(
            appId, HttpRequest.Builder().method("POST")
                .addHeader("Content-Type", "application/json; charset=utf-8")
                .addHeader("appId", appId.toString())
                .body(body.toByteArray())
                .build(url)
        ).execute()
    }
}
