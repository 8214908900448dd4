// Stand-in for the vendor network SDK's crash collector; there is no collection server here, so it
// only notes that it was started.
package com.heytap.nearx.taphttp.statitics

import android.content.Context
import android.util.Log

object TrackException {
    @JvmStatic
    fun init(context: Context, appCode: Int) {
        Log.i("TrackException", "collector on for ${context.packageName}, app $appCode")
    }
}
