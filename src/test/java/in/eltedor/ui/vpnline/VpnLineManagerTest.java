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
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        String ruleUrl = LoginUtil.isSmartModelsSwitchOn(app) ? line.getRuleUrl() : line.getDefaultRuleUrl();
        String served;
        try (InputStream in = new URL(ruleUrl).openStream()) {
            served = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String rules = "";
        for (int i = 0; i < 100 && rules.isEmpty(); i++) {
            Thread.sleep(50);
            rules = VpnUtils.applyVpnRules(app, null);
        }
        assertEquals(served.trim(), rules.trim());
    }
}
