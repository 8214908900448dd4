// Stand-in for the cloud sync SDK's callback of a metadata backup (upload).
package com.heytap.cloudkit.libsync.ext;

import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseError;
import com.heytap.cloudkit.libsync.netrequest.metadata.CloudBackupResponseRecord;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import java.util.List;

public interface ICloudBackupMetaData {
    void onError(CloudDataType dataType, CloudKitError error);

    void onSuccess(CloudDataType dataType, List<CloudBackupResponseRecord> successData, List<CloudBackupResponseError> errorData);
}
