/*
 * Pairs maxCountPerSimCard with a list of SimCardCalls, which defaults to empty when omitted.
 */
package com.oplus.blacklistapp.callintercept.provider

import java.util.ArrayList

import androidx.annotation.Keep

@Keep
data class CallInterceptMarkedNumberCalls(
    val maxCountPerSimCard: Int,
    val simCardCalls: List<SimCardCalls> = ArrayList()
)
