/*
 * On creation, stores the application context in AppContextHolder if it is not set yet, so that
 * storage code can reach it early.
 */
package com.oplus.nearx.track.internal.storage

import android.content.ContentProvider
import com.oplus.nearx.track.internal.common.content.AppContextHolder

abstract class BaseStorageProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        context?.let {
            if (!AppContextHolder.isInitialized()) {
                AppContextHolder.initialize(it.applicationContext)
            }
        }

        return true
    }

}
