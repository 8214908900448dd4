// Stand-in for the vendor cloud-config SDK's retry policy (tries, interval in seconds).
package F2

data class a_2(val tries: Int, val intervalSeconds: Long)
