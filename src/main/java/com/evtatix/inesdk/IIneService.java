package com.evtatix.inesdk;

/**
 * Binder interface of the VPN service. Its transaction numbers are fixed in IIneService$Stub.
 */
public interface IIneService extends android.os.IInterface {
    public int getStatus() throws android.os.RemoteException;
    public int getFlags() throws android.os.RemoteException;
    //callback
    public void registerCallback(IIneServiceCallback cb) throws android.os.RemoteException;
    public void unregisterCallback(IIneServiceCallback cb) throws android.os.RemoteException;

    /**
     * This is dispatched as transaction 5 (TRANSACTION_start). Arguments are read in declaration
     * order.
     */
    public void start3(Config config, int timeout, String token, String appKey, String user_id) throws android.os.RemoteException;
    public void stop() throws android.os.RemoteException;
}
