package com.evtatix.inesdk;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks that the service makes into client processes.
 */
public interface IIneServiceCallback extends IInterface {
    void onErrorCode(int i, String str) throws RemoteException;

    void onStatusCode(int i, String str) throws RemoteException;

    void onTrafficStats(String str, String str2, String str3, String str4, long j, long j2, long j3, long j4) throws RemoteException;
}
