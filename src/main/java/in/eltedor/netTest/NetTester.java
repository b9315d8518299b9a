/*
 * Probes a private copy of VPN lines one at a time and reports each step through a TestCallback,
 * ending with the reachable lines sorted by delay. start runs the whole loop on the calling
 * thread, while stop and isTesting may be called from other threads and talk to it through two
 * volatile flags. Each line gets an ICMP ping first and a TCP probe on a fixed port only when the
 * ping returns -1.
 */
package in.eltedor.netTest;

import android.content.Context;

import com.net.test.TestSDK;
import com.net.test.entity.TestConfig;

import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.VpnLine;
import in.eltedor.entity.VpnLineName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 逐条测试线路的时延（先 ICMP ping，不通时 TCP 探测，与 VpnLineManager 的测速相同），
 * 每测完一条回调一次，全部测完（或被停止）后按时延从小到大回调可用线路。
 * start 在调用者的线程中同步执行，请在后台线程调用。
 */
public class NetTester {
    private static final String TAG = NetTester.class.getSimpleName();

    public interface TestCallback {
        // 测试进度提示
        void onNotice(String notice);

        // 已测试线路的结果
        void onSingleResult(List<TestLine> result);

        // 可用线路，按时延排序
        void onTotalResult(List<TestLine> result);

        // 无法完成测试
        void onFailure(String message);
    }

    private final Context context;
    private final List<VpnLine> lines;
    private volatile boolean testing = false;
    /**
     * Volatile so that a stop() from another thread is seen by the loop in start before the next
     * line.
     */
    private volatile boolean stopped = false;

    /**
     * @param config 测速SDK的配置；本测试只对线路本身测时延，不读取其中内容
     */
    public NetTester(Context context, List<VpnLine> lines, TestConfig config) {
        this.context = context;
        // The list is copied, so later changes by the caller do not affect a running test; null
        // becomes an empty list, which start reports through onFailure.
        this.lines = lines == null ? new ArrayList<VpnLine>() : new ArrayList<VpnLine>(lines);
    }

    public boolean isTesting() {
        return testing;
    }

    /**
     * 当前线路测完后停止，随后回调已测出的可用线路
     */
    public void stop() {
        stopped = true;
    }

    public void start(TestCallback callback) {
        if (lines.isEmpty()) {
            callback.onFailure("没有可测试的线路");
            return;
        }
        testing = true;
        // Clearing the flag here means a stop() called before start has no effect on the new run.
        stopped = false;
        TestSDK.switchLog(false);
        TestSDK testSDK = new TestSDK();
        List<TestLine> results = new ArrayList<TestLine>();
        List<TestLine> passed = new ArrayList<TestLine>();
        // The stop flag is checked only between lines, so a line already being probed is finished
        // and reported first.
        for (int i = 0; i < lines.size() && !stopped; i++) {
            VpnLine line = lines.get(i);
            String name = lineName(line);
            callback.onNotice("正在测试 " + name + " (" + (i + 1) + "/" + lines.size() + ")");
            long delay = testSDK.ICMPPing(line.getHost());
            // -1 from either probe means unreachable; the TestLine still keeps it so the list can
            // show a timeout.
            if (delay == -1) {
                delay = testSDK.tcpPing("http://" + line.getHost() + ":" + 61002, 5000);
            }
            LogUtil.logError(TAG, "line:" + line.getHost() + ",delay:" + delay);
            TestLine testLine = new TestLine(name, line.getHost(), delay);
            results.add(testLine);
            if (delay != -1) {
                passed.add(testLine);
            }
            // A fresh copy is passed each time, so the callback may keep the list while the loop
            // goes on adding to it.
            callback.onSingleResult(new ArrayList<TestLine>(results));
        }
        testing = false;
        // A stopped run with no reachable line skips onFailure and ends in onTotalResult with an
        // empty list.
        if (passed.isEmpty() && !stopped) {
            callback.onFailure("全部线路超时");
            return;
        }
        // Sorts ascending by delay, e.g. delays 300, 80, 120 become 80, 120, 300; Collections.sort
        // is stable, so equal delays keep their test order.
        Collections.sort(passed, new Comparator<TestLine>() {
            @Override
            public int compare(TestLine a, TestLine b) {
                return Long.compare(a.getDelay(), b.getDelay());
            }
        });
        callback.onTotalResult(passed);
    }

    /**
     * 当前语言的线路名称，没有时用第一个名称，再没有时用地址
     */
    private String lineName(VpnLine line) {
        List<VpnLineName> names = line.getLineName();
        if (names != null && !names.isEmpty()) {
            // The locale string is compared exactly with each name's language; if none matches,
            // the first name is used.
            String language = VpnUtils.getLocaleUnderscore(context);
            for (VpnLineName name : names) {
                if (language.equals(name.getLanguage())) {
                    return name.getName();
                }
            }
            return names.get(0).getName();
        }
        return line.getHost();
    }
}
