/*
 * Maps a route failure to its index, so every non-I/O throwable gives 2.
 */
package ext

/** The index of a route error kind: 0 none, 1 I/O, 2 other. */
fun Throwable?.toIndex(): Int = when (this) {
    null -> 0
    is java.io.IOException -> 1
    else -> 2
}
