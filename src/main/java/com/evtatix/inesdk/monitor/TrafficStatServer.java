/*
 * Runs a background thread that listens on a filesystem Unix-domain socket and hands each accepted
 * connection to StatRequestHandler on TaskExecutor, which decodes traffic totals. If accept fails
 * while the thread is still running, the loop closes both sockets, deletes the socket file and
 * binds again. shutdown clears the running flag and closes the sockets, which makes the blocking
 * accept fail so the loop can end.
 */
package com.evtatix.inesdk.monitor;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.File;
import java.io.IOException;

public class TrafficStatServer extends Thread {

    String TAG = "TrafficMonitorThread";
    private String socketPath = "/data/user/0/in.eltedor/stat_path";//应用程序私有目录 \stat_path

    private LocalServerSocket serverSocket = null;
    private LocalSocket localSocket = null;
    private boolean running = true;

    public TrafficStatServer(String path) {

        // The path is appended without a separator, so the argument must end with a slash. The
        // default assigned above is always replaced here.
        this.socketPath = path + "stat_path";

        Logger.errorLog(TAG, "TrafficMonitorThread recev path = " + this.socketPath);
    }

    /**
     * Returns the first length bytes in reverse order. A negative length, as from a read that hit
     * end of stream, throws.
     */
    final byte[] reverseBytes(byte[] array, int length)
    {
        byte[] resultArray;

        resultArray = new byte[length];

        int i = 0;
        for (i=0; i<length; i++)
        {
            resultArray[i] = array[length-1-i];
        }

        return resultArray;
    }

    private void closeSockets() {

        Logger.errorLog(TAG, "closeServerSocket()====1===");
        if (null != serverSocket) {
            try {
                serverSocket.close();
                Logger.errorLog(TAG, "closeServerSocket()====2===");
            } catch (Exception e) {
                Logger.errorLog(TAG, "closeServerSocket()===2e====" + e.toString());
                e.printStackTrace();
            }
            serverSocket = null;
        }
        if (localSocket != null){
            try {
                localSocket.close();
                Logger.errorLog(TAG, "closeServerSocket()====4===");
            } catch (IOException e) {
                Logger.errorLog(TAG, "closeServerSocket()====4e===" + e.toString());
                e.printStackTrace();
            }
        }
        Logger.errorLog(TAG, "closeServerSocket()====5===");

    }



    private void createLocalSocket() {
        try {
            localSocket = new LocalSocket();
            // The socket is bound at a filesystem path, and its descriptor is then wrapped by
            // LocalServerSocket, which listens on it. On failure serverSocket stays null, so the
            // next accept throws and run takes its rebind path.
            localSocket.bind(new LocalSocketAddress(this.socketPath, LocalSocketAddress.Namespace.FILESYSTEM));
            serverSocket = new LocalServerSocket(localSocket.getFileDescriptor());
            Logger.errorLog(TAG, "    createLocaleSocket()  ");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorLog(TAG, "unable to bind  " + e);
        }
    }

    public void shutdown()
    {
        this.running = false;

        closeSockets();
    }

    @Override
    public void run() {

        Logger.infoLog(TAG, "run() 执行");
        Logger.errorLog(TAG, "=============================================" + socketPath);

        createLocalSocket();

        while (running) {
            try {
                // This local shadows the field. The field is the bound listening socket, while
                // this is the client connection passed to the handler, which closes it.
                LocalSocket localSocket = serverSocket.accept();

                TaskExecutor.execute2(new StatRequestHandler(this, localSocket));

            } catch (Exception e) {

                Logger.errorLog(TAG, "isRunning == " + running + "   Error when accept socket  " + e);

                if (running)
                {
                    try
                    {
                        if (localSocket != null){
                            localSocket.close();
                        }
                    } catch (IOException ex) {
                        Logger.errorLog(TAG, "localSocket.close() Exception! " + ex.toString());
                        ex.printStackTrace();
                    }

                    try
                    {
                        if (serverSocket != null){
                            serverSocket.close();
                        }
                    } catch (IOException ex) {
                        Logger.errorLog(TAG, "serverSocket.close() Exception! " + ex.toString());
                        ex.printStackTrace();
                    }

                    // The socket file is removed so the new bind to the same path does not fail on
                    // an existing entry.
                    new File(this.socketPath).delete();
                    createLocalSocket();
                }
            }
        }


        // Thread.run only calls a Runnable target, and this thread is built without one, so this
        // call does nothing.
        super.run();
    }
}
