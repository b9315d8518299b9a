/*
 * Binder contract the service uses to push events back to clients: mapped error codes, status
 * codes and per-app traffic stats. Clients implement Stub. BaseService keeps their references in a
 * RemoteCallbackList and calls these methods while broadcasting, and Stub.onTransact unpacks each
 * call from its parcel into the matching method.
 */
package com.evtatix.inesdk;

import android.os.IInterface;
import android.os.RemoteException;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public interface IIneServiceCallback extends IInterface {
    void onErrorCode(int code, String msg) throws RemoteException;

    void onStatusCode(int code, String msg) throws RemoteException;

    /**
     * Argument order is fixed: four strings, then byte and packet counts for source and
     * destination.
     */
    void onTrafficStats(String rxRate, String txRate, String appName, String packageName, long srcBytes, long dstBytes, long srcPkts, long dstPkts) throws RemoteException;

    public abstract static class Stub extends Binder implements IIneServiceCallback {
        private static final String DESCRIPTOR = "com.evtatix.inesdk.IIneServiceCallback";
        static final int TRANSACTION_onErrorCode = 1;
        static final int TRANSACTION_onStatusCode = 2;
        static final int TRANSACTION_onTrafficStats = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process yields the local Stub; any other is
         * wrapped in IIneServiceCallbackProxy.
         */
        public static IIneServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IIneServiceCallback)) {
                return new IIneServiceCallbackProxy(obj);
            }
            return (IIneServiceCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    onErrorCode(data.readInt(), data.readString());
                    return true;
                case TRANSACTION_onStatusCode:
                    data.enforceInterface(DESCRIPTOR);
                    onStatusCode(data.readInt(), data.readString());
                    return true;
                case TRANSACTION_onTrafficStats:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads four strings, then four longs, which is the order the proxy must write
                    // them in.
                    onTrafficStats(data.readString(), data.readString(), data.readString(), data.readString(), data.readLong(), data.readLong(), data.readLong(), data.readLong());
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
