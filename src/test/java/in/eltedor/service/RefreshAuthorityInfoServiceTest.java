/*
 * Logs a VIP account in, resets the stored next authority update time to 0, starts
 * RefreshAuthorityInfoService through Robolectric and waits until it stops itself. A stored time
 * above 0 then shows that the refresh ran and wrote the next update time.
 */
package in.eltedor.service;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import in.eltedor.AppTests;
import in.eltedor.common.util.VpnUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VIP authority refresh: a start refreshes the stored authority, and the service then stops. */
@RunWith(RobolectricTestRunner.class)
public class RefreshAuthorityInfoServiceTest {

    @Test
    public void aStartRefreshesTheAuthorityAndThenStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTests.logIn(app, "vip@example.com", "vip123456");
        // Starting from 0 means any time the refresh writes counts as a change.
        VpnUtils.putLongPref(app, "next_time_authority_update", 0L);
        RefreshAuthorityInfoService service = Robolectric.buildService(RefreshAuthorityInfoService.class).create().startCommand(0, 1).get();
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(VpnUtils.getLongPref(app, "next_time_authority_update", 0L) > 0);
    }
}
