// Stand-in for the vendor cloud-config SDK's service-to-config-code mapper.
package D2

interface e_2 {
    fun a(service: Class<*>): Pair<String, Int>
}
