/*
 * Wraps a Kotlin lambda as a Runnable that invokes it.
 */
package com.oplus.nearx.track.internal.utils

class CallbackRunnable(@JvmField val action: () -> Unit) : Runnable{
    override fun run() {
        action.invoke()
    }
}
