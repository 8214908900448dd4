// Stand-in for the cloud sync SDK's answer to a switch query: the error and the SwitchState value.
package com.heytap.cloudkit.libsync.cloudswitch.bean;

import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;

public class GetSyncSwitchResult {
    public final CloudKitError cloudKitError;
    public final int switchState;

    public GetSyncSwitchResult(CloudKitError cloudKitError, int switchState) {
        this.cloudKitError = cloudKitError;
        this.switchState = switchState;
    }
}
