/*
 * Reads the debug switch from the app's own flags on every call, so it needs an initialized
 * AppContextHolder.
 */
package com.oplus.nearx.track.internal.common.content

import android.content.pm.ApplicationInfo

internal object TrackAgent {
    /** Debug mode is on in a debuggable build of the app: ids are then logged. */
    object debugMode {
        fun isEnabled() = AppContextHolder.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
