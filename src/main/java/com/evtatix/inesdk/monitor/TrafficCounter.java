/*
 * Holds process-wide byte totals, written by StatRequestHandler through setTotals, and
 * per-instance state that turns them into rates, per-call deltas and readable text. reset must run
 * before the first updateRates, because updateRates reads lastSnapshot and only reset or an
 * earlier updateRates sets it. reset also zeroes the static totals, which all instances share.
 */
package com.evtatix.inesdk.monitor;

import java.text.DecimalFormat;

public class TrafficCounter {
    /**
     * send total in byte
     */
    private static long sendTotal = 0;
    /**
     * recv total this bytes
     */
    private static long recvTotal = 0;

    /**
     * Set only by setTotals and not cleared by reset.
     */
    private static long sendCounter = 0;

    private static long recvCounter = 0;

    /**
     * speed of sendTotal in byte/second
     */
    private long rxRate = 0;

    /**
     * speed of recvTotal in byte/s
     */
    private long txRate = 0;

    private TrafficSnapshot lastSnapshot;

    //字节单位
    private String[] unitNames = {"KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB", "BB", "NB", "DB", "CB"};

    //格式化为3位有效数字
    private DecimalFormat decimalFormat = new DecimalFormat("@@@");

    private long lastSendTmp = 0;
    private long lastRecvTmp = 0;

    private TrafficSnapshot initSnapshot(long send, long recv) {
        return new TrafficSnapshot(send, recv, System.currentTimeMillis());
    }

    public TrafficCounter() {
    }

    public static void setTotals(long send, long recv, long sendCounter, long recvCounter) {
        sendTotal = send;
        recvTotal = recv;

        TrafficCounter.sendCounter = sendCounter;
        TrafficCounter.recvCounter = recvCounter;
    }

    /**
     * Formats a byte count with a 1024-based unit, for example 2048 becomes "2.00 KB".
     * Values below 1000 are shown as "n Byte".
     *
     * @param bytes
     * @return A String with a better representation
     */
    public String formatBytes(long bytes) {
        // The loop divides by 1024 while the value is at least 1000, so 999 prints as 999 Byte but
        // 1000 prints as 0.977 KB. Negative counts always print in bytes.
        int unit = -1;
        double bytess = bytes;
        while (bytess >= 1000) {
            bytess /= 1024;
            unit++;
        }
        return unit < 0 ? (bytes + " Byte") : decimalFormat.format(bytess) + " " + unitNames[unit];
    }

    /**
     * 在每次计算网速之那得到当前流量快照
     */
    public void updateRates() {
        TrafficSnapshot newSnapshot = initSnapshot(sendTotal, recvTotal);
        // Rates are bytes per second, from the change over the elapsed milliseconds: a send change
        // of 5000 over 2000 ms gives rxRate 2500. rxRate comes from the send change and txRate
        // from the receive change. If no time passed, the old rates stay, but the snapshot is
        // still replaced.
        long time = newSnapshot.timestamp - lastSnapshot.timestamp;
        long sendChange = newSnapshot.sendTotal - lastSnapshot.sendTotal;
        long recvChange = newSnapshot.recvTotal - lastSnapshot.recvTotal;
        if (time != 0) {
            rxRate = sendChange * 1000 / time;
            txRate = recvChange * 1000 / time;
        }
        lastSnapshot = newSnapshot;
    }

    public void reset() {
        rxRate = 0;
        txRate = 0;

        sendTotal = 0;
        recvTotal = 0;

        lastSendTmp = 0;
        lastRecvTmp = 0;

        //计算每秒网速之前得到当前流量快照
        lastSnapshot = initSnapshot(0, 0);
    }


    public String getSendTotalText() {

        return formatBytes(sendTotal);
    }

    public long getSendTotal() {
        return sendTotal;
    }

    public long getSendCounter() {
        return sendCounter;
    }

    public String getRecvTotalText() {
        return formatBytes(recvTotal);
    }

    public long getRecvTotal() {
        return recvTotal;
    }

    public long getRecvCounter() {
        return recvCounter;
    }

    public String getRxRateText() {
        return formatBytes(rxRate) + "/s";
    }

    public String getTxRateText() {
        return formatBytes(txRate) + "/s";
    }

    public String getTotalRateText() {
        // The sum of both rates, without the /s suffix that the single-rate texts add.
        return formatBytes(rxRate + txRate);
    }

    public long getSendTmp() {
        // Returns the bytes sent since the previous call and moves the baseline, so the first call
        // after reset returns the whole total; getRecvTmp works the same way.
        long sendTmp = sendTotal - lastSendTmp;
        lastSendTmp = sendTotal;
        return sendTmp;
    }

    public long getRecvTmp() {
        long recvTmp = recvTotal - lastRecvTmp;
        lastRecvTmp = recvTotal;
        return recvTmp;
    }
}
