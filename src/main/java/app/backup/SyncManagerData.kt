/*
 * Bundles a sync callback with the account and zones it syncs.
 */
package app.backup

import com.oplus.foundation.cloudsync.CloudSyncCallback
import com.oplus.foundation.cloudsync.SyncAccount

data class SyncManagerData(val syncAgent: CloudSyncCallback, val syncAccount: SyncAccount, val zones: List<Zone>)
