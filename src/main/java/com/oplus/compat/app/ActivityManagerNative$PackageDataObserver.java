package com.oplus.compat.app;

import android.content.pm.IPackageDataObserver;
import observer.NativeObserver;

/**
 * Receives package data removal results over binder through IPackageDataObserver.Stub and hands
 * each on to the caller's observer.
 */
class ActivityManagerNative$PackageDataObserver extends IPackageDataObserver.Stub {
    private NativeObserver mObserverNative;
    public ActivityManagerNative$PackageDataObserver(NativeObserver nativeObserver) {
        mObserverNative = nativeObserver;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        mObserverNative.onRemoveCompleted(packageName, succeeded);
    }
}
