// Stand-in for the cloud sync SDK's answer for one uploaded record: its id and the version the cloud gave it.
package com.heytap.cloudkit.libsync.netrequest.metadata;

public class CloudBackupResponseRecord {
    private final String sysRecordId;
    private final long sysVersion;

    public CloudBackupResponseRecord(String sysRecordId, long sysVersion) {
        this.sysRecordId = sysRecordId;
        this.sysVersion = sysVersion;
    }

    public String getSysRecordId() {
        return sysRecordId;
    }

    public long getSysVersion() {
        return sysVersion;
    }

    @Override
    public String toString() {
        return sysRecordId + "@" + sysVersion;
    }
}
