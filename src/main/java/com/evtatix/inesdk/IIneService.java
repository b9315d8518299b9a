/*
 * Binder contract between clients and the VPN service: status and flag queries, callback
 * registration, start and stop. Stub.asInterface gives a caller either the local Stub or an
 * IIneServiceProxy over a remote binder. Stub.onTransact decodes each incoming transaction code,
 * checks the interface token, and calls the matching method on the implementing service. The proxy
 * must write arguments in the exact order onTransact reads them.
 */
package com.evtatix.inesdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the VPN service. Its transaction numbers are fixed in IIneService.Stub.
 */
public interface IIneService extends android.os.IInterface {
    public int getStatus() throws android.os.RemoteException;
    public int getFlags() throws android.os.RemoteException;
    //callback
    public void registerCallback(IIneServiceCallback cb) throws android.os.RemoteException;
    public void unregisterCallback(IIneServiceCallback cb) throws android.os.RemoteException;

    /**
     * Reached through transaction 5. A null config arrives here when the parcel's presence flag is
     * 0.
     */
    public void start3(Config config, int timeout, String token, String appKey, String user_id) throws android.os.RemoteException;
    public void stop() throws android.os.RemoteException;

    public abstract static class Stub extends Binder implements IIneService {
        private static final String DESCRIPTOR = "com.evtatix.inesdk.IIneService";
        static final int TRANSACTION_getFlags = 2;
        static final int TRANSACTION_getStatus = 1;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_start = 5;
        static final int TRANSACTION_stop = 6;
        static final int TRANSACTION_unregisterCallback = 4;

        /**
         * Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface finds
         * it in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. In the service's own process, queryLocalInterface returns the
         * Stub itself and calls stay direct; otherwise the binder is wrapped in an
         * IIneServiceProxy.
         */
        public static IIneService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IIneService)) {
                return new IIneServiceProxy(obj);
            }
            return (IIneService) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The literal 1 equals TRANSACTION_getStatus.
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_getFlags:
                    data.enforceInterface(DESCRIPTOR);
                    int _result2 = getFlags();
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerCallback(IIneServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IIneServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int tells whether a Config follows. A nonzero value means one was
                    // written, and it is unparcelled before the four plain arguments, which are
                    // read in parameter order: timeout, token, appKey, user_id.
                    Config _arg0 = data.readInt() != 0 ? Config.CREATOR.createFromParcel(data) : null;
                    start3(_arg0, data.readInt(), data.readString(), data.readString(), data.readString());
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    return true;
                // Binder's interface query, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
