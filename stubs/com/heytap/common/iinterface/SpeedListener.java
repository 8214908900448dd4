// Stand-in for the network SDK's transfer-speed callback (speeds in KB/s).
package com.heytap.common.iinterface;

public interface SpeedListener {
    void downSpeedCallback(double newSpeed, double averageSpeed);

    void upSpeedCallback(double newSpeed, double averageSpeed);
}
