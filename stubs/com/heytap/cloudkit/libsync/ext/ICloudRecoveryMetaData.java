// Stand-in for the cloud sync SDK's callback of a metadata recovery (one page of download).
package com.heytap.cloudkit.libsync.ext;

import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudMetaDataRecord;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.List;

public interface ICloudRecoveryMetaData {
    void onError(CloudDataType dataType, CloudKitError error);

    void onSuccess(CloudDataType dataType, List<CloudMetaDataRecord> data, boolean hasMore, long total, long remain);
}
