/*
 * Returns the RetryTag attached to an okhttp request, or null if it has none.
 */
package support

import okhttp3.Request
import retry.RetryTag

object RetryTagResolver {
    fun resolve(request: Request): RetryTag? = request.tag(RetryTag::class.java)
}
