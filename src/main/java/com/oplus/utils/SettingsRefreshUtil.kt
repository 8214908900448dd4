package com.oplus.utils

import android.content.Context
import com.oplus.blacklist.database.DatabaseConstants

/**
 * Tells the screens and services that watch the blacklist store that its rules changed.
 */
object SettingsRefreshUtil {
    @JvmStatic
    fun refresh(context: Context) {
        context.contentResolver.notifyChange(DatabaseConstants.AUTHORITY_URI, null)
    }
}
