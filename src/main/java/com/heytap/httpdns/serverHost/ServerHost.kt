/*
 * Finds the HTTP-DNS servers through a global device setting and queries them. On every request,
 * DnsServerClient asks DnsServerHostGet for the host list and builds each server's URL from the
 * request's path and query. It tries the hosts in order until the request's own parser and
 * validator accept an answer. A failed or rejected host just moves the loop on, because the
 * request, not the client, decides what counts as success.
 */
package com.heytap.httpdns.serverHost

import android.provider.Settings
import app.cache.LogAdapter
import com.heytap.httpdns.HttpDnsDao
import com.heytap.httpdns.env.DeviceResource
import com.heytap.httpdns.env.EnvVariant
import com.heytap.httpdns.env.HttpDnsConfig
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tracing.TraceUploader
import java.util.concurrent.TimeUnit

/** The HTTP-DNS server's paths. */
object ServerHostConfig {
    /** The global setting that names the HTTP-DNS servers (base URLs, comma separated). */
    const val SERVER_SETTING = "com.oplus.blacklist.httpdns_server"

    enum class Path(val path: String) {
        WHITE_LIST("/v1/white_list"),
        DNS_LIST("/v1/dns")
    }
}

/** Knows the HTTP-DNS servers: those the global setting names; none when it is unset. */
class ServerHostManager(
    private val envVar: EnvVariant,
    private val config: HttpDnsConfig,
    private val deviceResource: DeviceResource,
    private val dao: HttpDnsDao,
    private val statHelper: HttpStatHelper?
) {
    /**
     * The setting is read afresh on every call. A missing setting gives an empty list, and " a/ ,
     * ,b " gives ["a/", "b"]: spaces are trimmed and blank entries dropped.
     */
    fun hosts(): List<String> = Settings.Global.getString(deviceResource.context.contentResolver, ServerHostConfig.SERVER_SETTING)
        .orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
}

/** The servers to try, in order. */
class DnsServerHostGet private constructor(private val manager: ServerHostManager) {
    fun hosts(): List<String> = manager.hosts()

    companion object {
        fun create(envVar: EnvVariant, manager: ServerHostManager) = DnsServerHostGet(manager)
    }
}

/** One answer of the server: whether it was a 2xx, its status code and body. */
class ServerResponse(val isSuccess: Boolean, val statusCode: String, val body: String?)

/** A request to the server: path, GET or POST, headers and query; how to parse and check the answer. */
class ServerRequest<T>(val path: String, val get: Boolean, val headers: Map<String, String>) {
    var params: Map<String, String> = emptyMap()
    /**
     * By default the parser returns null and the validator wants non-null, so a request without a
     * parser never succeeds, even after every host has been tried.
     */
    internal var validator: (T?) -> Boolean = { it != null }
    internal var parse: (ServerResponse?) -> T? = { null }

    fun resultValidator(validator: (T?) -> Boolean) = apply { this.validator = validator }

    fun parser(parse: (ServerResponse?) -> T?) = apply { this.parse = parse }
}

/** Sends requests to the HTTP-DNS servers in turn until one gives an answer that passes the request's check. */
class DnsServerClient(
    private val envVar: EnvVariant,
    private val logger: LogAdapter,
    private val traceUploader: TraceUploader?,
    private val hostGet: DnsServerHostGet,
    private val deviceResource: DeviceResource
) {
    fun <T> sendRequest(request: ServerRequest<T>): T? {
        for (host in hostGet.hosts()) {
            // A trailing slash on the host is dropped before the path is added, so the URL has one
            // slash between host and "/v1/dns". A host that isn't a valid HTTP URL, for example
            // one without a scheme, is skipped.
            val url = (host.trimEnd('/') + request.path).toHttpUrlOrNull()?.newBuilder()
                ?.apply { request.params.forEach { (k, v) -> addQueryParameter(k, v) } }?.build() ?: continue
            val answer = try {
                val builder = Request.Builder().url(url).apply { request.headers.forEach { (k, v) -> header(k, v) } }
                // A POST carries an empty body; otherwise the builder's default GET is used.
                if (!request.get) builder.post(ByteArray(0).toRequestBody())
                // The body is read inside use, so the response is closed before parsing. A non-2xx
                // answer still reaches the parser, with isSuccess false.
                client.newCall(builder.build()).execute().use { ServerResponse(it.isSuccessful, it.code.toString(), it.body?.string()) }
            } catch (e: Exception) {
                logger.warning(TAG, "$url failed: $e")
                // A transport failure gives a null answer, which still goes through parse and
                // validator, so a parser must accept null.
                null
            }
            val result = request.parse(answer)
            if (request.validator(result)) return result
        }
        return null
    }

    private companion object {
        const val TAG = "DnsServerClient"
        /**
         * One client serves all instances, with a 10-second connect timeout and OkHttp's defaults
         * for everything else.
         */
        val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build()
    }
}
