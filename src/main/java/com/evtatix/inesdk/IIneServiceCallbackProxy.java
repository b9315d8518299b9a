/*
 * Client-side Binder proxy for the callback interface. Each method writes the interface descriptor
 * and its arguments into a pooled Parcel and sends it to the remote binder as a one-way
 * transaction. Codes 1, 2 and 3 select onErrorCode, onStatusCode and onTrafficStats. The receiving
 * side must read the fields in the same order they are written here.
 */
package com.evtatix.inesdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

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
        // The descriptor is written first in every call so the receiver can check the interface
        // token, and it must match the receiving side exactly.
        return "com.evtatix.inesdk.IIneServiceCallback";
    }

    @Override
    public void onErrorCode(int code, String msg) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            parcel.writeInt(code);
            parcel.writeString(msg);
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply Parcel is passed and the call returns
            // without waiting for the receiver.
            this.binder.transact(1, parcel, null, 1);
            return;
        }
        finally {
            // The finally block returns the Parcel to the pool even when transact throws.
            parcel.recycle();
        }
    }

    @Override
    public void onStatusCode(int code, String msg) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            parcel.writeInt(code);
            parcel.writeString(msg);
            this.binder.transact(2, parcel, null, 1);
            return;

        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void onTrafficStats(String rxRate, String txRate, String appName, String packageName, long srcBytes, long dstBytes, long srcPkts, long dstPkts) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            parcel.writeString(rxRate);
            parcel.writeString(txRate);
            parcel.writeString(appName);
            parcel.writeString(packageName);
            parcel.writeLong(srcBytes);
            parcel.writeLong(dstBytes);
            parcel.writeLong(srcPkts);
            parcel.writeLong(dstPkts);
            this.binder.transact(3, parcel, null, 1);
            return;
        }
        finally {
            parcel.recycle();
        }
    }
}
