// Stand-in for the vendor cloud-config SDK's subscription handle.
package com.heytap.nearx.cloudconfig.observable

class a_2 internal constructor(private val dispose: () -> Unit) {
    /** Cancels the subscription. */
    fun a() = dispose()
}
