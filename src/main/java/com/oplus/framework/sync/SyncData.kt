/*
 * Bundles a sync callback with its zones and sync gap.
 */
package com.oplus.framework.sync

import com.oplus.foundation.cloudsync.CloudSyncCallback
import app.backup.Zone

data class SyncData(
    val syncAgent: CloudSyncCallback,
    val zones: List<Zone>,
    val syncGap: Long
)
