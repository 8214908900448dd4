/*
 * Pairs a sync request's module, account and source with its mutable remaining zones.
 */
package app.backup

import com.oplus.foundation.cloudsync.RequestSource

data class SyncProgressData(val module: String, val accountId: String, val requestSource: RequestSource, val remainSyncZones: MutableList<Zone>)
