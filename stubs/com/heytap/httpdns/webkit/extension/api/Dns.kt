// Stand-in for the WebView kernel's network extension API: the hooks a kernel host calls.
package com.heytap.httpdns.webkit.extension.api

interface Dns {
    fun lookup(host: String): List<DnsInfo>
}

interface HeaderInterceptor

interface RedirectFollowUpHandler

interface ResponseHandler
