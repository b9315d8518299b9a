/*
 * Holds the immutable result of one line probe, built by NetTester and shown through
 * getDisplayName, where a negative delay turns into the timeout text.
 */
package in.eltedor.netTest;

/**
 * 一条线路的测试结果：线路名称、地址与时延（毫秒，-1 表示不通）
 */
public class TestLine {
    private String name;
    private String host;
    private long delay;

    public TestLine(String name, String host, long delay) {
        this.name = name;
        this.host = host;
        this.delay = delay;
    }

    public String getName() {
        return name;
    }

    /**
     * 列表中显示：名称、地址和时延，例如 "香港1 (1.2.3.4, 120ms)"
     */
    public String getDisplayName() {
        return name + " (" + host + ", " + (delay < 0 ? "超时" : delay + "ms") + ")";
    }

    /**
     * Package-private, so only code in this package, such as the sort in NetTester, reads the raw
     * delay.
     */
    long getDelay() {
        return delay;
    }
}
