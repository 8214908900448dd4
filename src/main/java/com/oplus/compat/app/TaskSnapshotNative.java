package com.oplus.compat.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.window.TaskSnapshot;

/**
 * A task snapshot as the system sends it to task-stack listeners.
 */
public class TaskSnapshotNative implements Parcelable {
    private final TaskSnapshot mSnapshot;

    private TaskSnapshotNative(TaskSnapshot snapshot) {
        mSnapshot = snapshot;
    }

    public static final Creator<TaskSnapshotNative> CREATOR = new Creator<TaskSnapshotNative>() {
        @Override
        public TaskSnapshotNative createFromParcel(Parcel in) {
            return new TaskSnapshotNative(TaskSnapshot.CREATOR.createFromParcel(in));
        }

        @Override
        public TaskSnapshotNative[] newArray(int size) {
            return new TaskSnapshotNative[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mSnapshot.writeToParcel(dest, flags);
    }
}
