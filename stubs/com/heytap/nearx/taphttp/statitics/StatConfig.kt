// Stand-in for the vendor network SDK's statistics switch: on or off, the handle events go to and
// the sample ratio (percent).
package com.heytap.nearx.taphttp.statitics

class StatConfig @JvmOverloads constructor(
    private val enabled: Boolean = true,
    private val handler: b_2? = null,
    private val ratio: Int = 100
) {
    fun isEnabled() = enabled

    fun statHandler(): b_2? = handler

    fun sampleRatio() = ratio
}
