package dns

import network.AddressFilter
import okhttp3.HttpUrl
import okhttp3.httpdns.IpInfo

/** A DNS lookup: the host (with port and scheme) and the kind of answer wanted. */
data class Request(val url: HttpUrl, val dnsType: Int)

/** A DNS answer: its addresses, a code (100 normal) and the address filter applied. */
class Response(private val ips: MutableList<IpInfo>, val code: Int = 100, val filter: AddressFilter? = null) {
    fun ips(): MutableList<IpInfo> = ips

    fun builder() = Builder(this)

    class Builder(from: Response) {
        private var ips: List<IpInfo> = from.ips
        private var code = from.code
        private var filter = from.filter

        fun code(code: Int) = apply { this.code = code }
        fun filter(filter: AddressFilter) = apply { this.filter = filter }
        fun ips(ips: List<IpInfo>) = apply { this.ips = ips }
        fun build() = Response(ips.toMutableList(), code, filter)
    }
}
