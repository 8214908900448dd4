// Stand-in for the cloud sync SDK's push message: what to do and for which module.
package com.heytap.cloudkit.libsync.push;

public class CloudPushMessage {
    public enum HandleType {
        SYNC
    }

    private final HandleType handleType;
    private final String module;

    public CloudPushMessage(HandleType handleType, String module) {
        this.handleType = handleType;
        this.module = module;
    }

    public HandleType getHandleType() {
        return handleType;
    }

    public String getModule() {
        return module;
    }

    @Override
    public String toString() {
        return handleType + " " + module;
    }
}
