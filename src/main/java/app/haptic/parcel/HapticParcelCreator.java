/*
 * A Parcelable.Creator that rebuilds HapticSync objects from a Parcel. The untyped
 * createFromParcel and newArray delegate to the typed createSync and newSyncArray.
 */
package app.haptic.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.appaac.haptic.sync.HapticSync;

public final class HapticParcelCreator implements Parcelable.Creator {

    public HapticSync createSync(Parcel parcel) {
        return new HapticSync(parcel);
    }
    public HapticSync[] newSyncArray(int n) {
        return new HapticSync[n];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return this.createSync(parcel);
    }

    @Override
    public Object[] newArray(int n) {
        return this.newSyncArray(n);
    }
}
