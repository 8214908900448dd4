/*
 * Runs a given Runnable on the IO dispatcher in a new, unowned coroutine scope; a null Runnable is
 * ignored.
 */
package com.oplus.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BlackListCoroutineUtils {

    @JvmStatic
    fun startCoroutineForRunnable(runnable: Runnable?) {
        runnable?.let {
            CoroutineScope(Dispatchers.IO).launch {
                runnable.run()
            }
        }
    }
}
