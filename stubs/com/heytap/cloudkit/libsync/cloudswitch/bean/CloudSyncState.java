// Stand-in for the cloud sync SDK's sync state of this device.
package com.heytap.cloudkit.libsync.cloudswitch.bean;

public enum CloudSyncState {
    DEFAULT
}
