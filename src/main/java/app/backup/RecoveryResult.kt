/*
 * Carries one page of restored cloud metadata records, a more-data flag, and total and remaining
 * counts.
 */
package app.backup

import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord
import com.heytap.cloudkit.libsync.service.CloudDataType

data class RecoveryResult(
    val cloudDataType: CloudDataType?,
    val data: List<CloudMetaDataRecord>?,
    val hasMoreData: Boolean,
    val totalCount: Long,
    val remainCount: Long
)
