// Stand-in for the vendor cloud-config SDK's HTTP client hook: the app hands in its own client.
package com.heytap.nearx.net

interface ICloudHttpClient {
    fun execute(request: IRequest): IResponse = sendRequest(request)

    /** The same call under the network SDK's name; an implementation gives one of the two. */
    fun sendRequest(request: NetRequest): NetResponse = execute(request)
}

class IRequest(
    val url: String,
    val header: Map<String, String> = emptyMap(),
    val params: Map<String, String> = emptyMap(),
    val configs: Map<String, Any> = emptyMap()
)

class IResponse(
    val code: Int,
    val message: String,
    val headers: Map<String, String>,
    val body: () -> ByteArray,
    val contentLength: () -> Long,
    val configs: MutableMap<String, Any>
)

/** Network availability, asked before a config check. */
interface a_2 {
    fun a(): Boolean = isNetworkAvailable()

    /** The same question under the network SDK's name; an implementation gives one of the two. */
    fun isNetworkAvailable(): Boolean = a()
}

typealias NetRequest = IRequest
typealias NetResponse = IResponse
typealias NetworkCallback = a_2
