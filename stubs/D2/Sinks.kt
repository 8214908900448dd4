// Stand-in for the vendor cloud-config SDK's hooks: its error log, the service-to-config-code mapper
// under the network SDK's name, and its statistics events.
package D2

typealias ServiceKeyProvider = e_2

interface ErrorLogSink {
    fun onError(msg: String, throwable: Throwable)
}

interface StatEventSink {
    fun recordCustomEvent(context: android.content.Context, version: Int, categoryId: String, eventId: String, map: Map<String, String>)
}
