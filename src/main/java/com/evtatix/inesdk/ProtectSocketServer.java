/*
 * Runs a listening Unix-domain socket on a filesystem path and hands each accepted connection to a
 * ProtectSocketHandler on the task executor, so clients can ask the VpnService to protect their
 * sockets. The thread loops until stopServer clears the running flag and closes the sockets, which
 * makes the blocked accept fail and the loop exit. On an accept failure while still running, the
 * listening socket is closed and bound again.
 */
package com.evtatix.inesdk;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;

import com.evtatix.inesdk.monitor.Logger;
import com.evtatix.inesdk.monitor.TaskExecutor;

import java.io.File;
import java.io.IOException;

public class ProtectSocketServer extends Thread {
    public String tag = "INEThread";
    /**
     * Package-visible so handlers can reach it. It is set to null when the server closes, and
     * handlers check for that before calling protect.
     */
    VpnService vpnService;
    private LocalServerSocket serverSocket = null;
    private LocalSocket localSocket = null;
    private String socketPath;
    private boolean running = true;

    public ProtectSocketServer(VpnService vpnService, String path) {
        this.vpnService = vpnService;
        // The suffix is appended with no separator, so path must already end with one.
        socketPath = path + "protect_path";
    }

    private void createLocalSocket2() {
        try {
            localSocket = new LocalSocket();
            // Any leftover socket file is deleted first, because binding to an existing path
            // fails.
            new File(socketPath).delete();
            localSocket.bind(new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM));
            // The server socket wraps the bound socket's descriptor. If any step throws,
            // serverSocket keeps its previous value (null on the first run) and the error is only
            // logged.
            serverSocket = new LocalServerSocket(localSocket.getFileDescriptor());
            Logger.errorLog(tag, "    createLocalSocket()  ");
        } catch (Exception e) {
            Logger.errorLog(tag, "unable to bind " + e);
        }
    }

    public void closeServerSocket2() {
        Logger.errorLog(tag, "closeServerSocket()====1===");

        if (serverSocket != null) {
            try {
                serverSocket.close();
                Logger.errorLog(tag, "closeServerSocket()====2===");
            } catch (Exception e2) {
                Logger.errorLog(tag, "closeServerSocket()===2e====" + e2.toString());
                e2.printStackTrace();
            }
            serverSocket = null;
        }
        if (localSocket != null) {
            try {
                localSocket.close();
                Logger.errorLog(tag, "closeServerSocket()====4===");
            } catch (IOException e) {
                Logger.errorLog(tag, "closeServerSocket()====4e===" + e.toString());
                e.printStackTrace();
            }
        }
        // Clearing vpnService makes handlers that are still running reply 1 instead of protecting.
        vpnService = null;
        Logger.errorLog(tag, "closeServerSocket()====5===");
    }


    public void stopServer() {
        // running is cleared before closing, so the accept failure that the close causes exits the
        // loop instead of rebuilding the socket.
        running = false;
        closeServerSocket2();
    }

    @Override
    public void run() {
        super.run();
        Logger.errorLog(tag, "INEThread====1===" + socketPath);
        Logger.errorLog(tag, "INEThread==================2==========================================");
        createLocalSocket2();
        Logger.errorLog(tag, "INEThread======================3======================================");
        while (running) {
            try {
                // If binding failed, serverSocket is null and accept throws, which goes straight
                // to another bind attempt.
                LocalSocket socket = serverSocket.accept();
                TaskExecutor.execute2(new ProtectSocketHandler(this, socket));
            } catch (Exception e) {
                Logger.errorLog(tag, "isRunning == " + running + "   Error when accept socket  " + e);
                // on an accept failure while still running, rebuild the listening socket
                if (running) {
                    try {
                        if (localSocket != null)
                            localSocket.close();
                    } catch (IOException e1) {
                        Logger.errorLog(tag, "localSocket.close() Exception! " + e1.toString());
                        e1.printStackTrace();
                    }
                    try {
                        if (serverSocket != null)
                            serverSocket.close();
                    } catch (IOException e1) {
                        Logger.errorLog(tag, "serverSocket.close() Exception! " + e1.toString());
                        e1.printStackTrace();
                    }
                    createLocalSocket2();
                }
            }
        }
    }

}
