// Stand-in for the cloud sync SDK's metadata record: one record of a zone as it goes up and comes down.
package com.heytap.cloudkit.libsync.netrequest.metadata;

public class CloudMetaDataRecord {
    private String sysRecordId;
    private String sysRecordType;
    private String operatorType;
    private String fields;
    private int sysDataType;
    private long sysVersion;

    public String getSysRecordId() {
        return sysRecordId;
    }

    public void setSysRecordId(String sysRecordId) {
        this.sysRecordId = sysRecordId;
    }

    public String getSysRecordType() {
        return sysRecordType;
    }

    public void setSysRecordType(String sysRecordType) {
        this.sysRecordType = sysRecordType;
    }

    public String getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(String operatorType) {
        this.operatorType = operatorType;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public int getSysDataType() {
        return sysDataType;
    }

    public void setSysDataType(int sysDataType) {
        this.sysDataType = sysDataType;
    }

    public long getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(long sysVersion) {
        this.sysVersion = sysVersion;
    }
}
