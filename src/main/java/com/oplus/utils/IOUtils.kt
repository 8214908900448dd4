/*
 * Closes each given resource in turn and skips nulls; a failure to close is logged and does not
 * stop the remaining closes.
 */
package com.oplus.utils

import android.util.Log

object IOUtils {

    private const val TAG = "IOUtils"

    @JvmStatic
    fun closeQuietly(vararg closeables: AutoCloseable?) {
        closeables.forEach {
            val throwable = runCatching {
                it?.close()
            }.exceptionOrNull()
            if (throwable != null) {
                Log.e(TAG, "throwable = $throwable")
            }
        }
    }
}
