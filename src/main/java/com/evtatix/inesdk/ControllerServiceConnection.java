/*
 * Connects the controller to the background service. On connect it stores the service handle,
 * tells the outer listener that binding succeeded, registers the controller's callback and reads
 * the service's current flags into the controller state. On disconnect it tries to unregister the
 * callback, then hands the loss to the controller as an abnormal disconnect. Both methods write
 * the controller's shared bgService and ineState fields, which ControllerCallback also reads and
 * writes.
 */
package com.evtatix.inesdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evtatix.inesdk.monitor.Logger;

class ControllerServiceConnection
implements ServiceConnection {
    final INEControler controller;

    ControllerServiceConnection(INEControler controller) {
        this.controller = controller;
    }


    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A null binder is only logged; the code still stores whatever asInterface returns for it.
        if (iBinder == null) {
            Logger.errorLog(INEControler.TAG, "==================service == null=========================");
        }
        controller.bgService = IIneService.Stub.asInterface(iBinder);
        if (this.controller.callback != null) {
            Logger.errorLog(INEControler.TAG, " \u5411\u5916\u901a\u77e5\u7ed1\u5b9a\u6210\u529f");
            this.controller.callback.bindServiceBack(true);
        } else {
            Logger.errorLog(INEControler.TAG, " ineCallback == null");
        }
        Logger.errorLog(INEControler.TAG, "==================onServiceConnected=========================");
        // Registration failures are logged and swallowed, so the flag read below still runs.
        if (this.controller.serviceCallback != null) {
            try {
                this.controller.bgService.registerCallback(this.controller.serviceCallback);
            }
            catch (Exception exception) {
                Logger.errorLog(INEControler.TAG, "INEServiceConnection.onServiceConnected() exception!" + exception.toString());
            }
        }
        try {
            if (this.controller.bgService != null) {
                // The flags value is stored directly as ineState. 2 is the value
                // ControllerCallback sets on a successful start, so any other value makes the
                // controller reconnect.
                this.controller.ineState = this.controller.bgService.getFlags();
                Logger.errorLog(INEControler.TAG, "==================ineState=" + this.controller.ineState);
                if (this.controller.ineState != 2) {
                    this.controller.reconnectService();
                }
            }
        }
        catch (RemoteException remoteException) {
            Logger.errorLog(INEControler.TAG, "==RemoteException = " + remoteException.toString());
            remoteException.printStackTrace();
            return;
        }
    }

    /**
     * The service process is gone. The controller handles this as an abnormal disconnect, after
     * the callback is unregistered.
     */
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.errorLog(INEControler.TAG, "===================== -1 ====================");
        // The service process may already be gone, so an unregister failure is only logged, and
        // the disconnect handling below still runs.
        if (this.controller.serviceCallback != null) {
            try {
                if (this.controller.bgService != null) {
                    this.controller.bgService.unregisterCallback(this.controller.serviceCallback);
                }
            }
            catch (Exception exception) {
                Logger.errorLog(INEControler.TAG, "INEServiceConnection.onServiceDisconnected() exception!");
            }
        }
        this.controller.onServiceAbnormalDisconnect();
    }
}
