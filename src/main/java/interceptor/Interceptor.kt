/*
 * Each lookup step returns a response itself or passes the request on through proceed.
 */
package interceptor

import dns.Request
import dns.Response

/** One step of the DNS lookup chain: answers itself or asks the next step. */
interface Interceptor {
    fun intercept(chain: Chain): Response

    interface Chain {
        fun request(): Request
        fun proceed(request: Request): Response
    }
}
