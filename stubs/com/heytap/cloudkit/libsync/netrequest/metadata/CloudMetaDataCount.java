// Stand-in for the cloud sync SDK's answer to a record count of a zone.
package com.heytap.cloudkit.libsync.netrequest.metadata;

import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;

public class CloudMetaDataCount {
    private final CloudKitError error;
    private final long metadataServerCount;

    public CloudMetaDataCount(CloudKitError error, long metadataServerCount) {
        this.error = error;
        this.metadataServerCount = metadataServerCount;
    }

    public CloudKitError getError() {
        return error;
    }

    public long getMetadataServerCount() {
        return metadataServerCount;
    }
}
