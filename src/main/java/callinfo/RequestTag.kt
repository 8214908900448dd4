/*
 * Wraps the caller's label; value returns it unchanged.
 */
package callinfo

/** The caller's label of a request, written into its trace. */
class RequestTag(private val value: String) {
    fun value() = value
}
