package in.eltedor.ui.vpnline;

import android.app.Application;

import in.eltedor.StubServerProcess;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.VpnLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VpnLineManagerTest {

    /** The lines' rule files are downloaded into the app's database and read back for the VPN. */
    @Test
    public void ruleFilesOfTheServedLinesAreStoredAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
        assertTrue(VpnLineManager.getInstance().refreshLines(app));

        VpnLine line = VpnUtils.getManagedLines(app).get(0);
        // Read the same file the app picks: the smart rules when the switch is on, else the
        // default ones.
        String ruleUrl = LoginUtil.isSmartModelsSwitchOn(app) ? line.getRuleUrl() : line.getDefaultRuleUrl();
        String served;
        try (InputStream in = new URL(ruleUrl).openStream()) {
            served = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The rules are stored in the background; poll up to 100 times 50 ms, about 5 s, until
        // they appear.
        String rules = "";
        for (int i = 0; i < 100 && rules.isEmpty(); i++) {
            Thread.sleep(50);
            rules = VpnUtils.applyVpnRules(app, null);
        }
        // Trimmed, so line endings at either end do not matter.
        assertEquals(served.trim(), rules.trim());
    }

    /** The auto choice pings the served lines (system ping, com.net.test) and takes the first to answer. */
    @Test
    public void theAutoChoiceTakesTheFreeLineWithTheLeastDelay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
        List<VpnLine> chosen = autoChoice(app);
        // two free lines to China; the one listed first answers 1500 ms later (its delay)
        assertEquals(1, chosen.size());
        // Port 20006 is the second-listed line, the one that answered first.
        assertEquals(20006, chosen.get(0).getPort());
    }

    @Test
    public void withNoLinesFromTheServerTheAutoChoiceHasNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
        vpnSwitches(true, false);
        try {
            assertEquals(null, autoChoice(app));
            assertEquals(-2, code);
        } finally {
            // The switches live in the server process, not the test, so restore them for the other
            // tests.
            vpnSwitches(false, false);
        }
    }

    /**
     * Set before the future completes, so it is visible once result.get returns.
     */
    private int code;

    /** A new user's auto choice, with a manager as the app holds it after a fresh start. */
    private List<VpnLine> autoChoice(Application app) throws Exception {
        CompletableFuture<List<VpnLine>> result = new CompletableFuture<>();
        new VpnLineManager().autoSelectLine(app, new VpnLineManager.ResultCallback() {
            @Override
            public void onLinesReady(int rc, List<VpnLine> lines) {
                code = rc;
                result.complete(lines);
            }

            @Override
            public void onLineCount(int count) {
            }
        });
        // A callback that never comes fails the test with a TimeoutException after 20 s.
        return result.get(20, TimeUnit.SECONDS);
    }

    /** The stand-in's test hook: withdraw the lines, close the free authority. */
    public static void vpnSwitches(boolean linesWithdrawn, boolean freeAuthorityClosed) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServerProcess.baseUrl() + "__test/vpn").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"linesWithdrawn\":" + linesWithdrawn + ",\"freeAuthorityClosed\":" + freeAuthorityClosed + "}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
