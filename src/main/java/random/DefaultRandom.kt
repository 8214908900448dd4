/*
 * Backs kotlin.random.Random with java.util.Random.
 */
package random

import kotlin.random.Random

/** A Kotlin Random over java.util.Random. */
class DefaultRandom : Random() {
    private val random = java.util.Random()

    /**
     * Keeps the top bitCount bits. Zero is handled apart because shifting an Int by 32 shifts it
     * by 0.
     */
    override fun nextBits(bitCount: Int): Int = if (bitCount == 0) 0 else random.nextInt() ushr (32 - bitCount)
}
