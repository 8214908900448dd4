// Stand-in for the cloud sync SDK's sync switch states.
package com.heytap.cloudkit.libsync.cloudswitch.bean;

public enum SwitchState {
    CLOSE(0),
    OPEN_ALL(1),
    OPEN_ONLY_WIFI(2);

    public final int state;

    SwitchState(int state) {
        this.state = state;
    }
}
