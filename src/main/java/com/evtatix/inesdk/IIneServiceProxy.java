/*
 * Client-side Binder proxy for the service interface. Each call writes the descriptor and its
 * arguments into a Parcel and issues a transaction whose code selects the method: 1 getStatus, 2
 * getFlags, 3 registerCallback, 4 unregisterCallback, 5 start3, 6 stop. The two getters block and
 * read an int reply. The other four are one-way and return before the service acts, so their
 * outcomes arrive later through the registered callback.
 */
package com.evtatix.inesdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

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
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(this.getDescriptor());
            // Flag 0 makes this a blocking call, and readException rethrows any exception the
            // service wrote before the int result is read.
            this.binder.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            // Both Parcels go back to the pool whether the call returned or threw.
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public int getStatus() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(this.getDescriptor());
            this.binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readInt();
        }
        finally {
            reply.recycle();
            data.recycle();

        }
    }

    public String getDescriptor() {
        return "com.evtatix.inesdk.IIneService";
    }

    @Override
    public void registerCallback(IIneServiceCallback iIneServiceCallback) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(this.getDescriptor());
            // A null callback is sent as a null binder instead of throwing here.
            IBinder iBinder = iIneServiceCallback != null ? iIneServiceCallback.asBinder() : null;
            data.writeStrongBinder(iBinder);
            this.binder.transact(3, data, null, 1);
            return;
        }
        finally {
            data.recycle();
        }
    }

    @Override
    public void start3(Config config, int timeout, String token, String appKey, String user_id) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(this.getDescriptor());
            // Config is written with a leading presence marker: 1 followed by its fields, or just
            // 0 for null. The service must read it back the same way.
            if (config != null) {
                data.writeInt(1);
                config.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // timeout, token, appKey and user_id follow in this order, and reordering them breaks
            // the service's unmarshalling.
            data.writeInt(timeout);
            data.writeString(token);
            data.writeString(appKey);
            data.writeString(user_id);
            this.binder.transact(5, data, null, 1);
            return;
        }
        finally {
            data.recycle();
        }
    }

    @Override
    public void stop() throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(this.getDescriptor());
            this.binder.transact(6, data, null, 1);
            return;
        }
        finally {
            data.recycle();
        }
    }

    @Override
    public void unregisterCallback(IIneServiceCallback iIneServiceCallback) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(this.getDescriptor());
            IBinder iBinder = iIneServiceCallback != null ? iIneServiceCallback.asBinder() : null;
            data.writeStrongBinder(iBinder);
            this.binder.transact(4, data, null, 1);
            return;
        }
        finally {
            data.recycle();
        }
    }
}
