/*
 * Defines a binder callback interface for task and stack events and a Stub that turns incoming
 * transactions into calls on it. A sender writes a Parcel headed by the
 * android.app.ITaskStackListener descriptor. Stub.onTransact checks that header, reads the
 * arguments for the transaction code in a fixed order, and invokes the matching abstract method on
 * the subclass. Parcelable arguments travel as an int presence flag followed, when nonzero, by the
 * object itself; a zero flag becomes null. Proxy and Default supply only asBinder and leave every
 * callback to concrete subclasses.
 */
package com.oplus.compat.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * ITaskStackListener binder interface.
 */
public interface ITaskStackListenerR extends IInterface {

    /**
     * Each callback below is reached from Stub.onTransact by one transaction code, and the
     * parameter order is the order in which the values are read from the Parcel.
     */
    void onStackChanged();
    void onTaskRemoved(ActivityManager.RunningTaskInfo runningTaskInfo);
    void onTaskCreated(ActivityManager.RunningTaskInfo runningTaskInfo);
    void onTaskMovedToFront(ActivityManager.RunningTaskInfo runningTaskInfo, int i);
    /**
     * Reached by code 4; the three booleans arrive as ints, and any nonzero value means true.
     */
    void onTaskInfoChangedFlags(ActivityManager.RunningTaskInfo runningTaskInfo, boolean visible, boolean focused, boolean isOccluded);
    void onTaskRemovalRequested();
    void onTaskMovedToBack(ActivityManager.RunningTaskInfo runningTaskInfo, int i);
    void onTaskUnfocused(int i);
    void onTaskFocused(ActivityManager.RunningTaskInfo runningTaskInfo);
    void onTaskPinned(int i);
    void onTaskUnpinned(int i, int i1);
    void onTaskPinnedState(int i, boolean b);
    void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo runningTaskInfo);
    void onTaskIntPair(int i, int i1);
    void onTaskIdRemoved(int i);
    void onLockedChanged(boolean b);
    void onTaskStarted(int i, int i1);
    void onActivityRequested(int i, ComponentName componentName);
    void onTaskBinderAttached(int i, IBinder iBinder);
    void onTaskLaunchRequested(String s, int i, int i1, int i2);
    void onTaskDisplayed(int i);
    void onTaskLocked();
    void onTaskRelaunch(int i, int i1);
    void onPackageEvent(String s, int i, int i1);
    void onStackEmptied();
    /**
     * Reached by code 16; the snapshot is null when its presence flag is zero.
     */
    void onTaskSnapshotUpdated(int i, TaskSnapshotNative taskSnapshotNative);

    /**
     * Extends Binder so an instance can serve as the local endpoint that receives these
     * transactions; subclasses supply the callback bodies.
     */
    public static abstract class Stub extends Binder implements ITaskStackListenerR {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the object
            // itself for that descriptor.
            this.attachInterface(this, "android.app.ITaskStackListener");
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so no separate remote object exists.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Must equal the token the sender wrote, or enforceInterface rejects the call before
            // any argument is read.
            String descriptor = "android.app.ITaskStackListener";
            // INTERFACE_TRANSACTION is the framework's descriptor query; the else branch answers
            // it without reading data.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Used only by code 23 to hold its decoded boolean.
                boolean result = true;

                boolean firstFlag;
                ActivityManager.RunningTaskInfo taskInfo;
                // Every case calls enforceInterface first, because it consumes the interface
                // header that precedes the arguments. Arguments are then read left to right, since
                // Java evaluates call arguments in order; code 2, for example, reads a String and
                // then three ints into s, i, i1 and i2.
                switch(code) {
                    case 1:
                        data.enforceInterface(descriptor);
                        this.onStackChanged();
                        return true;
                    case 2:
                        data.enforceInterface(descriptor);
                        this.onTaskLaunchRequested(data.readString(), data.readInt(), data.readInt(), data.readInt());
                        return true;
                    case 3:
                        data.enforceInterface(descriptor);
                        this.onStackEmptied();
                        return true;
                    case 4:
                        data.enforceInterface(descriptor);
                        // A flag of 0 means the sender wrote no task info, so null is passed;
                        // otherwise the RunningTaskInfo is unparceled from the bytes that follow.
                        taskInfo = data.readInt() != 0 ? ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(data) : null;
                        // The three flags are read after the optional task info, in parameter
                        // order.
                        firstFlag = data.readInt() != 0;
                        boolean secondFlag = data.readInt() != 0;
                        boolean thirdFlag = data.readInt() != 0;
                        this.onTaskInfoChangedFlags(taskInfo, firstFlag, secondFlag, thirdFlag);
                        return true;
                    case 5:
                        data.enforceInterface(descriptor);
                        this.onPackageEvent(data.readString(), data.readInt(), data.readInt());
                        return true;
                    case 6:
                        data.enforceInterface(descriptor);
                        this.onTaskRemovalRequested();
                        return true;
                    case 7:
                        data.enforceInterface(descriptor);
                        taskInfo = data.readInt() != 0 ? ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(data) : null;
                        // The int follows the task info in the Parcel, so reading it first would
                        // shift every value.
                        this.onTaskMovedToFront(taskInfo, data.readInt());
                        return true;
                    case 8:
                        data.enforceInterface(descriptor);
                        taskInfo = data.readInt() != 0 ? ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(data) : null;
                        this.onTaskMovedToBack(taskInfo, data.readInt());
                        return true;
                    case 9:
                        data.enforceInterface(descriptor);
                        // The int is read before the ComponentName's presence flag, matching the
                        // parameter order.
                        this.onActivityRequested(data.readInt(), data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null);
                        return true;
                    case 10:
                        data.enforceInterface(descriptor);
                        this.onTaskIdRemoved(data.readInt());
                        return true;
                    case 11:
                        data.enforceInterface(descriptor);
                        taskInfo = data.readInt() != 0 ? ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(data) : null;
                        this.onTaskCreated(taskInfo);
                        return true;
                    case 12:
                        data.enforceInterface(descriptor);
                        taskInfo = data.readInt() != 0 ? ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(data) : null;
                        this.onTaskDescriptionChanged(taskInfo);
                        return true;
                    case 13:
                        data.enforceInterface(descriptor);
                        this.onTaskIntPair(data.readInt(), data.readInt());
                        return true;
                    case 14:
                        data.enforceInterface(descriptor);
                        taskInfo = data.readInt() != 0 ? ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(data) : null;
                        this.onTaskRemoved(taskInfo);
                        return true;
                    case 15:
                        data.enforceInterface(descriptor);
                        this.onTaskStarted(data.readInt(), data.readInt());
                        return true;
                    case 16:
                        data.enforceInterface(descriptor);
                        // The int comes first; TaskSnapshotNative is unparceled through its
                        // CREATOR only when the flag after it is nonzero.
                        this.onTaskSnapshotUpdated(data.readInt(), data.readInt() != 0 ? TaskSnapshotNative.CREATOR.createFromParcel(data) : null);
                        return true;
                    case 17:
                        data.enforceInterface(descriptor);
                        // The second value is read as a strong binder reference, not as an int.
                        this.onTaskBinderAttached(data.readInt(), data.readStrongBinder());
                        return true;
                    case 18:
                        data.enforceInterface(descriptor);
                        taskInfo = data.readInt() != 0 ? ActivityManager.RunningTaskInfo.CREATOR.createFromParcel(data) : null;
                        this.onTaskFocused(taskInfo);
                        return true;
                    case 19:
                        data.enforceInterface(descriptor);
                        this.onTaskUnfocused(data.readInt());
                        return true;
                    case 20:
                        data.enforceInterface(descriptor);
                        this.onTaskPinned(data.readInt());
                        return true;
                    case 21:
                        data.enforceInterface(descriptor);
                        this.onTaskUnpinned(data.readInt(), data.readInt());
                        return true;
                    case 22:
                        data.enforceInterface(descriptor);
                        this.onTaskLocked();
                        return true;
                    case 23:
                        data.enforceInterface(descriptor);
                        // If the sender writes 0, the call is onLockedChanged(false); 1 or any
                        // other nonzero value leaves result true.
                        if (data.readInt() == 0) {
                            result = false;
                        }

                        this.onLockedChanged(result);
                        return true;
                    case 24:
                        data.enforceInterface(descriptor);
                        // The second int becomes the boolean, with nonzero meaning true.
                        this.onTaskPinnedState(data.readInt(), data.readInt() != 0);
                        return true;
                    case 25:
                        data.enforceInterface(descriptor);
                        this.onTaskRelaunch(data.readInt(), data.readInt());
                        return true;
                    case 26:
                        data.enforceInterface(descriptor);
                        this.onTaskDisplayed(data.readInt());
                        return true;
                    default:
                        // Codes outside 1 to 26 go to Binder.onTransact, which handles the
                        // framework's built-in codes and otherwise reports the code as unhandled.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                // Replies with the descriptor string so the caller can confirm which interface
                // this binder implements.
                reply.writeString(descriptor);
                return true;
            }
        }

        // The listener callbacks are not implemented here.
        public static abstract class Proxy implements ITaskStackListenerR {
            /**
             * The class is abstract, public and has no constructor that assigns this field, so
             * asBinder returns null until a creator sets it.
             */
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

    // The listener callbacks are not implemented here.
    abstract class Default implements ITaskStackListenerR {
        @Override
        public IBinder asBinder() {
            // Returning null means a Default instance has no binder behind it to pass to another
            // process.
            return null;
        }
    }
}
