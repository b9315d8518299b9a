/*
 * Receives the service's error, status and traffic callbacks and forwards them to the
 * INEControler, which owns the outer listener, the service handle and the state field. Status code
 * 2 marks the controller started and 4 ends a session and unregisters this callback. Codes 1 and 3
 * are ignored, and any other code is reported as a start error.
 */
package com.evtatix.inesdk;

import android.os.RemoteException;

import com.evtatix.inesdk.monitor.Logger;

class ControllerCallback
extends IIneServiceCallback.Stub {
    final INEControler controller;

    ControllerCallback(INEControler controller) {
        this.controller = controller;
    }

    @Override
    public void onErrorCode(int code, String msg) {
        Logger.errorLog(INEControler.TAG, "\u4ee3\u7406\u670d\u52a1\u5668\u8fd4\u56de\u7684\u6d88\u606f code = " + code + "   message = " + msg);
        // The outer listener is optional; without it the error is only logged.
        if (this.controller.callback != null) {
            this.controller.callback.proxyServerStatusChanged(code, msg);
        }
    }

    @Override
    public void onTrafficStats(String rxRate, String txRate, String appName, String packageName, long srcBytes, long dstBytes, long srcPkts, long dstPkts) {
        this.controller.notifyRate(rxRate, txRate);
        // The byte counters are passed destination first, then source, which is the reverse of
        // their order in this method's parameters.
        this.controller.notifyTrafficData(dstBytes, srcBytes);
    }

    @Override
    public void onStatusCode(int code, String msg) throws RemoteException {
        Logger.errorLog(INEControler.TAG, "=====state=" + code + "=========msg=" + msg + "===========");
        switch (code) {
            case 1: {
                break;
            }
            case 2: {
                this.controller.ineState = 2;
                this.controller.onStartSuccess();
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                // After a stop, the callback is unregistered (the service then stops itself);
                // the next start registers it again.
                if (this.controller.bgService != null) {
                    this.controller.bgService.unregisterCallback(this.controller.serviceCallback);
                }
                this.controller.onStopSuccess();
                break;
            }
            default: {
                this.controller.notifyVpnStartError(code, msg);
            }
        }
    }
}
