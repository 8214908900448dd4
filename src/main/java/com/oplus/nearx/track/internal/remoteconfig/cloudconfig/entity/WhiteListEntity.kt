/*
 * Holds one white-list record of five string fields, each defaulting to empty and tagged with an
 * index from 1 to 5.
 */
package com.oplus.nearx.track.internal.remoteconfig.cloudconfig.entity

import C2.d_2
import n.a_2

@a_2
data class WhiteListEntity(@d_2(index = 1) val viewId: String = "",
                           @d_2(index = 2) val operationId: String = "",
                           @d_2(index = 3) val eventType: String = "",
                           @d_2(index = 4) val eventId: String = "",
                           @d_2(index = 5) val extend: String = "")
