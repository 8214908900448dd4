package com.oplus.utils

import android.content.Context
import android.database.Cursor
import com.oplus.blacklist.database.DatabaseConstants

/**
 * Looks up stored pseudo base stations.
 */
object PseudoBaseStationQueryUtil {
    /** The full rows of the station at [address] with [cellId]. */
    @JvmStatic
    fun query(context: Context, address: String, cellId: Int): Cursor? =
        context.contentResolver.query(
            DatabaseConstants.sUriPseudoBaseStation, null, "address=? AND cell_id=?", arrayOf(address, cellId.toString()), null
        )
}
