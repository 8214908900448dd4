/*
 * Single-method callback that hands a true or false result back to its caller.
 */
package com.oplus.utils

interface BooleanCallback {
    fun onResult(result: Boolean)
}
