package com.evtatix.inesdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Sends callback events back to the client over binder. Every call is one-way, with no reply, so
 * the remote side's failures are not seen here.
 */
class IIneServiceCallbackProxy
implements IIneServiceCallback {
    private IBinder binder;

    IIneServiceCallbackProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    public String getDescriptor() {
        return "com.evtatix.inesdk.IIneServiceCallback";
    }

    @Override
    public void onErrorCode(int n, String string2) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            parcel.writeInt(n);
            parcel.writeString(string2);
            this.binder.transact(1, parcel, null, 1);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void onStatusCode(int n, String string2) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            parcel.writeInt(n);
            parcel.writeString(string2);
            this.binder.transact(2, parcel, null, 1);
            return;

        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void onTrafficStats(String string2, String string3, String string4, String string5, long l, long l2, long l3, long l4) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            parcel.writeString(string2);
            parcel.writeString(string3);
            parcel.writeString(string4);
            parcel.writeString(string5);
            parcel.writeLong(l);
            parcel.writeLong(l2);
            parcel.writeLong(l3);
            parcel.writeLong(l4);
            this.binder.transact(3, parcel, null, 1);
            return;
        }
        finally {
            parcel.recycle();
        }
    }
}
