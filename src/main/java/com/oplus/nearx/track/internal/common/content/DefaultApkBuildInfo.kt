/*
 * Supplies identifiers for a Context. Client and local ids come from ClientIdProvider's utilities
 * and default to empty strings. The StdId is built from OuidHelper at construction and cached.
 * getOrBuildStdId builds it again while the cached value is still null. A synchronized recheck
 * keeps a build from running once the id is set.
 */
package com.oplus.nearx.track.internal.common.content

import android.content.Context
import android.os.SystemClock
import com.oplus.nearx.track.StdId
import com.oplus.nearx.track.internal.utils.ClientIdProvider
import com.oplus.nearx.track.internal.utils.getLogger
import com.oplus.nearx.track.internal.utils.logSafely
import stdid.OuidHelper

class DefaultApkBuildInfo(private val context: Context) : ApkBuildInfo {

    private val TAG = "DefaultApkBuildInfo"

    private var stdId: StdId? = null

    init {
        initStdId()
    }

    override fun getLocalId(): String {
        // Reads the localId entry from the built id map, so a missing utility, map or entry yields
        // an empty string.
        return ClientIdProvider.instance.getClientIdUtils()?.buildIdMap(context)
                ?.get("localId") ?: ""
    }

    override fun getStdId(): StdId? {
        return stdId
    }

    override fun getOrBuildStdId(): StdId? {
        stdId?.let { return it }
        buildStdId()
        return stdId
    }

    override fun getClientId(): String {
        return ClientIdProvider.instance.getClientIdUtils()?.getClientId(context) ?: ""
    }

    private fun initStdId() {
        logSafely {
            if (stdId == null) {
                buildStdId()
            }
        }
    }

    private fun buildStdId() {
        synchronized(this) {
            // Rechecked under the lock so a caller waiting on it does not rebuild an id that
            // another thread has already set.
            if (stdId != null) {
                getLogger().d(TAG, "StdIDSDK buildStdId but stdId is not null")
                return
            }

            val startTimeMillis = SystemClock.elapsedRealtime()
            OuidHelper.init(context)
            // If unsupported, stdId stays null and a later getOrBuildStdId call tries again.
            if (OuidHelper.isSupported()) {
                val duid: String = OuidHelper.getDuid(context)
                // ouid stays empty unless its status check passes, while duid is always taken.
                var ouid = ""
                if (OuidHelper.isOuidStatusOk(context)) {
                    ouid = OuidHelper.getOuid(context)
                } else {
                    getLogger().d(TAG, "getOUIDStatus is [${OuidHelper.isOuidStatusOk(context)}]")
                }
                stdId = StdId(duid, ouid)
                if (TrackAgent.debugMode.isEnabled()) {
                    getLogger().d(TAG, "stdId=[$stdId]")
                }
            } else {
                getLogger().d(TAG, "StdIDSDK isSupported[${OuidHelper.isSupported()}]")
            }
            OuidHelper.release(context)
            getLogger().d(TAG, "StdIDSDK get time=[" + (SystemClock.elapsedRealtime() - startTimeMillis) + "]")
        }
    }

}
