/*
 * Small normalisers that spare callers their null checks. Missing strings become "", missing ints
 * become 0, negative longs become -1, and loosely typed values become ints, so toInt("12") is 12
 * while toInt("1.5") is 0.
 */
package util

object IndexUtil {
    /** An index as found (-1 when absent). */
    @JvmStatic
    fun resolve(index: Int): Int = index

    /** A string for a value that may be missing: "" for null. */
    @JvmStatic
    fun normalize(value: String?): String = value ?: ""

    /** A length or count, with the unknown (negative) ones as -1. */
    @JvmStatic
    fun normalize(value: Long): Long = if (value < 0) -1 else value

    /** An int from a number or numeric text; 0 otherwise. */
    @JvmStatic
    fun toInt(value: Any?): Int = when (value) {
        is Number -> value.toInt()
        is String -> value.toIntOrNull() ?: 0
        else -> 0
    }

    @JvmStatic
    fun toNonNullString(value: String?): String = value ?: ""

    /**
     * A null becomes 0, so callers cannot tell a missing count from a real zero.
     */
    @JvmStatic
    fun toNonNullInt(value: Int?): Int = value ?: 0

    @JvmStatic
    fun nonNull(value: String?): String = value ?: ""
}
