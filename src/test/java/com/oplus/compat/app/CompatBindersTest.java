/*
 * Feeds raw binder transactions into two callback stubs and checks which callbacks run and with
 * what arguments. send writes the parcel, transacts, and recycles both parcels in finally. Its
 * result is whatever transact returns, so each assertTrue requires the stub to accept that code.
 */
package com.oplus.compat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompatBindersTest {
    private static final String TASK_STACK = "android.app.ITaskStackListener";

    /** Sends a transaction as system_server does: the token, then the arguments. */
    private static boolean send(IBinder binder, int code, String token, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(token);
        // Any argument that is not a String is cast to Integer, so only strings and ints may be
        // passed; a Boolean would throw.
        for (Object arg : args) {
            if (arg instanceof String) {
                data.writeString((String) arg);
            } else {
                data.writeInt((Integer) arg);
            }
        }
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes this a two-way call.
            return binder.transact(code, data, reply, 0);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Test
    public void taskStackEventsReachTheirCallbacks() throws RemoteException {
        List<String> seen = new ArrayList<>();
        // onTaskLaunchRequested calls super first, so the stub's own handling still runs before
        // the entry is recorded; onTaskPinnedState replaces the stub's version entirely.
        IActivityTaskManagerNative.TaskStackListenerR listener = new IActivityTaskManagerNative.TaskStackListenerR() {
            @Override
            public void onTaskLaunchRequested(String s, int i, int i1, int i2) {
                super.onTaskLaunchRequested(s, i, i1, i2);
                seen.add("launch " + s + " " + i + " " + i1 + " " + i2);
            }

            @Override
            public void onTaskPinnedState(int i, boolean b) {
                seen.add("pinned " + i + " " + b);
            }
        };
        // The listener as shipped accepts every event, the snapshot and stack-emptied ones included.
        IBinder plain = new IActivityTaskManagerNative.TaskStackListenerR();
        assertTrue(send(plain, 3, TASK_STACK));
        assertTrue(send(plain, 16, TASK_STACK, 5, 0));
        // These two transactions land in the two overridden callbacks, which append the entries
        // checked below in call order.
        assertTrue(send(listener, 2, TASK_STACK, "com.example", 7, 0, 1));
        assertTrue(send(listener, 24, TASK_STACK, 9, 1));
        assertEquals(List.of("launch com.example 7 0 1", "pinned 9 true"), seen);
    }

    @Test
    public void packageDataObserverTellsTheCallersObserver() throws RemoteException {
        List<String> seen = new ArrayList<>();
        // The lambda receives the package name and a boolean; the int 1 sent as the second
        // argument arrives as true.
        IBinder observer = new ActivityManagerNative.PackageDataObserver((pkg, ok) -> seen.add(pkg + " " + ok));
        assertTrue(send(observer, Binder.FIRST_CALL_TRANSACTION, "android.content.pm.IPackageDataObserver", "com.example", 1));
        assertEquals(List.of("com.example true"), seen);
    }
}
