/*
 * Checks an argument condition and, on failure, only logs an IllegalArgumentException, never
 * throwing it.
 */
package com.oplus.nearx.track.internal.utils

object Preconditions {
    /**
     * 检查参数是否合法
     */
    fun checkArgument(expression: Boolean, errorMessage: Any) {
        if (!expression) {
            val e = IllegalArgumentException(errorMessage.toString())
            logger.error("Preconditions", e.localizedMessage, e)
        }
    }
}
