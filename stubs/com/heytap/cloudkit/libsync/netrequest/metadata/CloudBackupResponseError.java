// Stand-in for the cloud sync SDK's answer for a record that the cloud refused (the in-memory cloud refuses none).
package com.heytap.cloudkit.libsync.netrequest.metadata;

public class CloudBackupResponseError {
}
