/*
 * Serves one accepted local-socket connection on a TaskExecutor thread. It reads a single block of
 * up to 256 bytes, reverses it with the owner's reverseBytes and decodes four longs. It publishes
 * them through TrafficCounter.setTotals and replies with a single zero byte before closing. Any
 * failure, including a short read, is only logged.
 */
package com.evtatix.inesdk.monitor;

import android.net.LocalSocket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

class StatRequestHandler implements Runnable {

    private LocalSocket clientSocket = null;
    private long recvFlowTotal;//总流量
    private long sendFlowTotal;//总流量
    private long recvFlowExtra;
    private long sendFlowExtra;
    private byte[] buffer = new byte[256];
    private int bytes = 0;
    private byte[] realData = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private DataInputStream dis = null;

    final TrafficStatServer owner;

    public StatRequestHandler(TrafficStatServer owner, LocalSocket socket) {
        this.owner = owner;
        this.recvFlowTotal = 0;
        this.sendFlowTotal = 0;
        this.recvFlowExtra = 0;
        this.sendFlowExtra = 0;
        this.buffer = new byte[256];
        this.bytes = 0;
        this.realData = null;
        this.inputStream = null;
        this.outputStream = null;
        this.dis = null;
        this.clientSocket = null;

        this.clientSocket = socket;
    }

    @Override
    public void run() {
        try {
            inputStream = clientSocket.getInputStream();
            outputStream = clientSocket.getOutputStream();

            bytes = inputStream.read(buffer);

            // Reversing the whole block flips each eight-byte value's byte order and also reverses
            // the order of the values. With exactly 32 bytes received, the last eight become
            // recvFlowTotal and the first eight become sendFlowExtra. A read of -1 makes the array
            // size negative, and fewer than 32 bytes makes readLong throw; both land in the catch.
            realData = this.owner.reverseBytes(buffer, bytes);

            dis = new DataInputStream(new ByteArrayInputStream(realData));
            //8
            recvFlowTotal = dis.readLong();
            //8
            sendFlowTotal = dis.readLong();

            //8
            recvFlowExtra = dis.readLong();
            //8
            sendFlowExtra = dis.readLong();

            Logger.errorLog(this.owner.TAG, "总流量" + "   recv_flow_total=" + recvFlowTotal + "   send_flow_total=" + sendFlowTotal);

            // setTotals takes send before receive, so the arguments are reordered from the read
            // order here.
            TrafficCounter.setTotals(sendFlowTotal, recvFlowTotal, sendFlowExtra, recvFlowExtra);

            dis.close();

            //返回码
            outputStream.write(0);
            inputStream.close();
            outputStream.close();

            if (null != clientSocket) {
                clientSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorLog(this.owner.TAG, "Error when recv traffic stat  " + e);
        }
    }
}
