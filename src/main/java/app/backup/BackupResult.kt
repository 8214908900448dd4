/*
 * Carries the outcome of one cloud backup request for a data type: successful records, errors, and
 * whether more remain.
 */
package app.backup

import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord
import com.heytap.cloudkit.libsync.service.CloudDataType

data class BackupResult(
    val cloudDataType: CloudDataType,
    val hasMore: Boolean,
    val successData: List<CloudBackupResponseRecord?>?,
    val errorData: List<CloudBackupResponseError?>?
)
