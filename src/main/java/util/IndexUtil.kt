package util

object IndexUtil {
    /** An index as found (-1 when absent). */
    @JvmStatic
    fun resolve(index: Int): Int = index
}
