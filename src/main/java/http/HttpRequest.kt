/*
 * Assembles an HTTP engine request through a builder that takes the url last, at build time.
 */
package http

/** A request of the SDK's HTTP engine; params go into the query string. */
class HttpRequest private constructor(
    val url: String,
    val method: String,
    val headers: Map<String, String>,
    val configs: Map<String, String>,
    val params: Map<String, String>,
    val body: ByteArray?
) {
    /**
     * Defaults to GET with no body. A repeated header or config key replaces the earlier value,
     * and params merges into what was added before.
     */
    class Builder {
        private var method = "GET"
        private val headers = mutableMapOf<String, String>()
        private val configs = mutableMapOf<String, String>()
        private val params = mutableMapOf<String, String>()
        private var body: ByteArray? = null

        fun method(method: String) = apply { this.method = method }
        fun addConfig(key: String, value: String) = apply { configs[key] = value }
        fun addHeader(key: String, value: String) = apply { headers[key] = value }
        fun params(params: Map<String, String>) = apply { this.params.putAll(params) }
        fun body(body: ByteArray) = apply { this.body = body }
        /**
         * Passes the builder's own maps rather than copies, so using the builder after build also
         * changes requests already built.
         */
        fun build(url: String) = HttpRequest(url, method, headers, configs, params, body)
    }
}
