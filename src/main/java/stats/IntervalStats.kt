/*
 * Keeps three append-only cost lists until reset clears all of them. After two DNS costs, toString
 * prints, for example, "dns=[5, 8],connect=[],tls=[]".
 */
package stats

/** The extra DNS, connect and TLS costs one connection needed beyond its first of each. */
class IntervalStats {
    private val dns = mutableListOf<Long>()
    private val connect = mutableListOf<Long>()
    private val secure = mutableListOf<Long>()

    fun reset() {
        dns.clear()
        connect.clear()
        secure.clear()
    }

    fun addDnsCost(cost: Long) {
        dns.add(cost)
    }

    fun addConnectCost(cost: Long) {
        connect.add(cost)
    }

    fun addSecureConnectCost(cost: Long) {
        secure.add(cost)
    }

    override fun toString() = "dns=$dns,connect=$connect,tls=$secure"
}
