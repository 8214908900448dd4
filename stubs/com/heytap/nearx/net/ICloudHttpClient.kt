// Stand-in for the vendor cloud-config SDK's HTTP client hook: the app hands in its own client.
package com.heytap.nearx.net

interface ICloudHttpClient {
    fun execute(request: IRequest): IResponse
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
    fun a(): Boolean
}
