/*
 * Callback contract with one method, so implementers can react to a cancellation through onCancel.
 */
package com.oplus.utils

interface CancelListener {
    fun onCancel()
}
