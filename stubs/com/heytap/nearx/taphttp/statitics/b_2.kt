// Stand-in for the vendor network SDK's statistics handle: where custom events go.
package com.heytap.nearx.taphttp.statitics

import android.content.Context

interface b_2 {
    fun recordCustomEvent(context: Context, version: Int, categoryId: String, eventId: String, map: Map<String, String>)
}
