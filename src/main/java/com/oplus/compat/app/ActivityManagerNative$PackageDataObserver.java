package com.oplus.compat.app;

import android.content.pm.IPackageDataObserver;
import observer.NativeObserver;

/**
 * Receives package data removal results over binder through IPackageDataObserver.Stub.
 */
class ActivityManagerNative$PackageDataObserver extends IPackageDataObserver.Stub {
    private NativeObserver mObserverNative;
    public ActivityManagerNative$PackageDataObserver(NativeObserver nativeObserver) {
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
    }
}
