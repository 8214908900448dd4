// Stand-in for the vendor telephony manager: a phone with no virtual modem (no virtual-comm
// support, device type 0, virtual comm out of service).
package android.telephony;

import android.content.Context;

public class OplusTelephonyManager {
    private static final OplusTelephonyManager INSTANCE = new OplusTelephonyManager();

    public static OplusTelephonyManager getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isVirtualCommSupport() {
        return false;
    }

    public int getVirtualcommDeviceType() {
        return 0;
    }

    public ServiceState getVirtualCommState() {
        ServiceState state = new ServiceState();
        state.setStateOutOfService();
        return state;
    }
}
