/*
 * A binder interface for the batch result callback, built like INumCallback. asInterface returns
 * the local Stub within a process or a Proxy across processes, and both sides exchange the list
 * one-way under the first transaction code.
 */
package com.calrorix.number.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.calrorix.number.entrys.RecognitionNumber;

import java.util.List;

/**
 * 批量识别回调: the number service calls it back with one result per request, in request order.
 */
public interface INumListCallback extends IInterface {
    void onResult(List<RecognitionNumber> results) throws RemoteException;

    abstract class Stub extends Binder implements INumListCallback {
        static final String DESCRIPTOR = "com.calrorix.number.service.INumListCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static INumListCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A local object is used directly, with no parceling.
            return local instanceof INumListCallback ? (INumListCallback) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes fall to Binder, which answers interface queries.
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // createTypedArrayList expects a count, -1 for a null list, then each element behind a
            // presence flag, so writeParcelableList must produce that layout.
            onResult(data.createTypedArrayList(RecognitionNumber.CREATOR));
            return true;
        }

        static class Proxy implements INumListCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(List<RecognitionNumber> results) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    INumberService.ParcelHelper.writeParcelableList(data, results, 0);
                    // One-way: the caller does not wait for the receiver and gets no reply.
                    remote.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                } finally {
                    // The parcel goes back to the pool whether or not transact throws.
                    data.recycle();
                }
            }
        }
    }
}
