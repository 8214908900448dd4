package com.oplus.utils

import android.content.Context
import android.net.Uri
import config.ProviderConfig

/**
 * The number areas this phone knows, from the number-recognition app's area provider.
 */
object AreaIdUtil {
    private val AREA_URI = Uri.parse("content://${ProviderConfig.AREA_AUTHORITY}/area")

    /** The ids of the known areas; null when the area provider is not there. */
    @JvmStatic
    fun getAreaIds(context: Context): HashSet<String>? =
        context.contentResolver.query(AREA_URI, arrayOf("area_id"), null, null, null)?.use { cursor ->
            HashSet<String>().apply {
                while (cursor.moveToNext()) add(cursor.getString(0))
            }
        }
}
