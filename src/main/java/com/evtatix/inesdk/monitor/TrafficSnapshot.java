/*
 * Immutable record of cumulative sent and received byte counts and the millisecond time they were
 * taken; every field is final.
 */
package com.evtatix.inesdk.monitor;

/**
 * 某一时刻的流量快照：累计发送、累计接收（字节）与时间戳（毫秒）
 */
class TrafficSnapshot {
    final long sendTotal;
    final long recvTotal;
    final long timestamp;

    TrafficSnapshot(long sendTotal, long recvTotal, long timestamp) {
        this.sendTotal = sendTotal;
        this.recvTotal = recvTotal;
        this.timestamp = timestamp;
    }
}
