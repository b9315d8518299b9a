/*
 * Serves one connection on the protect socket. It reads one byte, takes the first file descriptor
 * sent with it as ancillary data, asks the owner's VpnService to protect that socket, and answers
 * with a single status byte. The owning server supplies the VpnService and the log tag, and it can
 * clear the VpnService while handlers are still running.
 */
package com.evtatix.inesdk;

import android.net.LocalSocket;

import com.evtatix.inesdk.monitor.Logger;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

class ProtectSocketHandler implements Runnable {

    final ProtectSocketServer owner;
    private LocalSocket socket = null;

    public ProtectSocketHandler(ProtectSocketServer thisOwner, LocalSocket socket) {
        this.owner = thisOwner;
        this.socket = null;
        this.socket = socket;
    }

    public void run() {
        try {
            LocalSocket socket = this.socket;
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();
            // The byte's value is ignored, but ancillary descriptors arrive together with data, so
            // one byte must be read before asking for them.
            inputStream.read();
            FileDescriptor[] fdList = socket.getAncillaryFileDescriptors();
            // When no descriptor is attached, nothing is written back and the connection is just
            // closed.
            if (fdList != null && fdList.length > 0) {

                try {
                    // the raw descriptor number is read through the hidden getInt$ accessor
                    int fd = (Integer) FileDescriptor.class.getMethod("getInt$").invoke(fdList[0]);
                    boolean ret = false;
                    if (owner.vpnService != null) {
                        ret = owner.vpnService.protect(fd);
                        // The descriptor is passed to jniclose after protect, and only when a
                        // VpnService was present.
                        INE.getInstance().jniclose(fd);
                    }
                    // Reply 0 means the socket was protected, and 1 means protect returned false
                    // or the VpnService had already been cleared. A reflection failure sends no
                    // reply at all.
                    if (ret) {
                        outputStream.write(0);
                    } else {
                        outputStream.write(1);
                    }

                    Logger.errorLog(owner.tag, "INEThread===================5========ret=" + ret + "======fd == " + fd);

                } catch (NoSuchMethodException e) {
                    Logger.errorLog(owner.tag, "INEThread MyRunable exception : " + e.toString());
                } catch (IllegalAccessException e) {
                    Logger.errorLog(owner.tag, "INEThread MyRunable exception : " + e.toString());
                } catch (IllegalArgumentException e) {
                    Logger.errorLog(owner.tag, "INEThread MyRunable exception : " + e.toString());
                } catch (InvocationTargetException e) {
                    Logger.errorLog(owner.tag, "INEThread MyRunable exception : " + e.toString());
                } catch (IOException e) {
                    Logger.errorLog(owner.tag, "INEThread MyRunable exception : " + e.toString());
                } catch (Exception e) {
                    Logger.errorLog(owner.tag, "INEThread MyRunable exception : " + e.toString());
                }
            }
            inputStream.close();
            outputStream.close();
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Logger.errorLog(owner.tag, "2 public void run() excetption !" + e.toString());
            e.printStackTrace();
        }
    }

}
