package com.oplus.compat.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.IBinder;

/**
 * The activity task manager's callbacks that this app receives.
 */
final class IActivityTaskManagerNative {
    private IActivityTaskManagerNative() {
    }

    /**
     * Concrete receiver for ITaskStackListenerR.Stub; each empty callback accepts its event and
     * drops it.
     */
    static class TaskStackListenerR extends ITaskStackListenerR.Stub {

        @Override
        public void onStackChanged() {

        }

        /**
         * runningTaskInfo may be null, since onTransact passes null when the presence flag is zero.
         */
        @Override
        public void onTaskCreated(ActivityManager.RunningTaskInfo runningTaskInfo) {

        }

        @Override
        public void onTaskRemoved(ActivityManager.RunningTaskInfo runningTaskInfo) {

        }

        /**
         * Same null rule for the task info; the int is read after it.
         */
        @Override
        public void onTaskMovedToFront(ActivityManager.RunningTaskInfo runningTaskInfo, int i) {

        }

        @Override
        public void onTaskPinnedState(int i, boolean b) {

        }

        @Override
        public void onTaskUnpinned(int i, int i1) {

        }

        @Override
        public void onTaskRemovalRequested() {

        }

        @Override
        public void onTaskMovedToBack(ActivityManager.RunningTaskInfo runningTaskInfo, int i) {

        }

        @Override
        public void onTaskUnfocused(int i) {

        }

        @Override
        public void onTaskFocused(ActivityManager.RunningTaskInfo runningTaskInfo) {

        }

        @Override
        public void onTaskPinned(int i) {

        }

        @Override
        public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo runningTaskInfo) {

        }

        @Override
        public void onLockedChanged(boolean b) {

        }

        @Override
        public void onTaskStarted(int i, int i1) {

        }

        /**
         * componentName is null when the sender's presence flag was zero.
         */
        @Override
        public void onActivityRequested(int i, ComponentName componentName) {

        }

        @Override
        public void onTaskLaunchRequested(String s, int i, int i1, int i2) {

        }

        @Override
        public void onTaskDisplayed(int i) {

        }

        @Override
        public void onPackageEvent(String s, int i, int i1) {

        }

        @Override
        public void onTaskLocked() {

        }

        @Override
        public void onTaskRelaunch(int i, int i1) {

        }

        /**
         * Flags arrive in the order code 4 reads them: visible, focused, isOccluded.
         */
        @Override
        public void onTaskInfoChangedFlags(ActivityManager.RunningTaskInfo taskInfo, boolean visible, boolean focused, boolean isOccluded) {

        }

        @Override
        public void onTaskIntPair(int i, int i1) {

        }

        @Override
        public void onTaskIdRemoved(int i) {

        }

        /**
         * iBinder is null when the sender wrote a null binder.
         */
        @Override
        public void onTaskBinderAttached(int i, IBinder iBinder) {

        }

        @Override
        public void onStackEmptied() {

        }

        @Override
        public void onTaskSnapshotUpdated(int i, TaskSnapshotNative taskSnapshotNative) {

        }
    }
}
