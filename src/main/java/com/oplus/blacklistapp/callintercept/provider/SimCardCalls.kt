package com.oplus.blacklistapp.callintercept.provider

import androidx.annotation.Keep

/** The marked numbers' calls of one SIM card. */
@Keep
data class SimCardCalls(val slotId: Int, val numbers: List<String>)
