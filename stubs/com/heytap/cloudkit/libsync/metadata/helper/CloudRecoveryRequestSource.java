// Stand-in for the cloud sync SDK's reasons for a download.
package com.heytap.cloudkit.libsync.metadata.helper;

public enum CloudRecoveryRequestSource {
    START_APP,
    PUSH,
    MANUAL,
    OTHERS
}
