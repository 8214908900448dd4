/*
 * Keeps the TAP-APP-CONF-VER header in step between calls and answers. encode merges one product's
 * entry into a request's existing values, and attach copies the version that was sent onto a
 * response that lacks the header.
 */
package util

import okhttp3.Response

/** The TAP-APP-CONF-VER header: "product:version" values of the cloud configs, comma separated. */
object ConfVersionHelper {
    private const val HEADER = "TAP-APP-CONF-VER"

    /** Puts value in place of the same product's entry among the request's own values. */
    fun encode(value: String, originValues: List<String>): String {
        val product = value.substringBefore(':')
        // Example: value "b:3" with origin ["a:1, b:2"] splits and trims to a:1 and b:2. It drops
        // b:2 as the same product and skips blank entries, so the result is "a:1,b:3".
        val others = originValues.flatMap { it.split(',') }.map { it.trim() }
            .filter { it.isNotEmpty() && it.substringBefore(':') != product }
        return (others + value).joinToString(",")
    }

    /** Gives the version the call was sent with to the caller, unless the server sent its own. */
    fun attach(response: Response, confVersion: String): Response =
        if (confVersion.isEmpty() || response.header(HEADER) != null) response
        else response.newBuilder().header(HEADER, confVersion).build()
}
