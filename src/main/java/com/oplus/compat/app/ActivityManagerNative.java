package com.oplus.compat.app;

import android.content.pm.IPackageDataObserver;
import observer.NativeObserver;

/**
 * The activity manager's callbacks that this app receives.
 */
final class ActivityManagerNative {
    private ActivityManagerNative() {
    }

    /**
     * Receives package data removal results over binder through IPackageDataObserver.Stub and hands
     * each on to the caller's observer.
     */
    static class PackageDataObserver extends IPackageDataObserver.Stub {
        private NativeObserver mObserverNative;
        public PackageDataObserver(NativeObserver nativeObserver) {
            mObserverNative = nativeObserver;
        }

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            mObserverNative.onRemoveCompleted(packageName, succeeded);
        }
    }
}
