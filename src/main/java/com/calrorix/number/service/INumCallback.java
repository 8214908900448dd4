/*
 * A binder interface for a one-way result callback. asInterface gives the local Stub when caller
 * and service share a process, and otherwise a Proxy that parcels the call. The Proxy writes the
 * interface token and the result, and the Stub checks that token before reading the result back
 * with the same ParcelHelper.
 */
package com.calrorix.number.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calrorix.number.entrys.RecognitionNumber;

/**
 * 识别结果回调: the number service calls it back with the result of one request.
 */
public interface INumCallback extends IInterface {
    void onResult(RecognitionNumber result) throws RemoteException;

    abstract class Stub extends Binder implements INumCallback {
        static final String DESCRIPTOR = "com.calrorix.number.service.INumCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INumCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof INumCallback ? (INumCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the first transaction code is handled; all others, including the interface
            // query, go to Binder.
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onResult((RecognitionNumber) INumberService.ParcelHelper.readParcelable(data, RecognitionNumber.CREATOR));
            return true;
        }

        static class Proxy implements INumCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(RecognitionNumber result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    INumberService.ParcelHelper.writeParcelable(data, result, 0);
                    // Sent one-way with no reply parcel, so onResult returns without waiting and
                    // exceptions thrown by the receiver never reach the caller.
                    remote.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                } finally {
                    // Recycled even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
