// Stand-in for the vendor cloud-config SDK's service-to-config-code mapper.
package D2

interface e_2 {
    fun a(service: Class<*>): Pair<String, Int> = resolveKey(service)

    /** The same mapping under the network SDK's name; an implementation gives one of the two. */
    fun resolveKey(service: Class<*>): Pair<String, Int> = a(service)
}
