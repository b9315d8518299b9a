package com.evtatix.inesdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder proxy for IIneService. The transaction codes and argument order must match
 * the service stub exactly, or calls reach the wrong method.
 */
class IIneServiceProxy
implements IIneService {
    private IBinder binder;

    IIneServiceProxy(IBinder iBinder) {
        this.binder = iBinder;
    }

    @Override
    public IBinder asBinder() {
        return this.binder;
    }

    @Override
    public int getFlags() throws RemoteException {
        // The request and reply parcels come from the pool and are recycled in finally, even when
        // transact or readException throws.
        Parcel parcel = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            // The interface token must come first, because the stub checks it against the
            // descriptor before reading any arguments.
            parcel.writeInterfaceToken(this.getDescriptor());
            this.binder.transact(2, parcel, parcel2, 0);
            // This rethrows any exception the service wrote into the reply, before the int result
            // is read.
            parcel2.readException();
            int n = parcel2.readInt();
            return n;
        }
        finally {
            parcel2.recycle();
            parcel.recycle();
        }
    }

    @Override
    public int getStatus() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            this.binder.transact(1, parcel, parcel2, 0);
            parcel2.readException();
            int n = parcel2.readInt();
            return n;
        }
        finally {
            parcel2.recycle();
            parcel.recycle();

        }
    }

    public String getDescriptor() {
        return "com.evtatix.inesdk.IIneService";
    }

    @Override
    public void registerCallback(IIneServiceCallback iIneServiceCallback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            IBinder iBinder = iIneServiceCallback != null ? iIneServiceCallback.asBinder() : null;
            parcel.writeStrongBinder(iBinder);
            this.binder.transact(3, parcel, null, 1);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void start3(Config config, int n, String string2, String string3, String string4) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            if (config != null) {
                parcel.writeInt(1);
                config.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            parcel.writeInt(n);
            parcel.writeString(string2);
            parcel.writeString(string3);
            parcel.writeString(string4);
            this.binder.transact(5, parcel, null, 1);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void stop() throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            this.binder.transact(6, parcel, null, 1);
            return;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public void unregisterCallback(IIneServiceCallback iIneServiceCallback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken(this.getDescriptor());
            IBinder iBinder = iIneServiceCallback != null ? iIneServiceCallback.asBinder() : null;
            parcel.writeStrongBinder(iBinder);
            this.binder.transact(4, parcel, null, 1);
            return;
        }
        finally {
            parcel.recycle();
        }
    }
}
