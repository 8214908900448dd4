// Stand-in for the cloud sync SDK's reasons for an upload.
package com.heytap.cloudkit.libsync.metadata.helper;

public enum CloudBackupRequestSource {
    MANUAL,
    DATA_CHANGE,
    OTHERS
}
