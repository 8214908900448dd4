// Stand-in for the vendor haptic SDK's sync bean: an effect id and its start time.
package com.appaac.haptic.sync;

import android.os.Parcel;

public class HapticSync {
    public final int effectId;
    public final long startTime;

    public HapticSync(Parcel parcel) {
        effectId = parcel.readInt();
        startTime = parcel.readLong();
    }
}
