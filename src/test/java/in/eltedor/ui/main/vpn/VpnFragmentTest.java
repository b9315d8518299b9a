package in.eltedor.ui.main.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import in.eltedor.AppServices;
import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.ui.main.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The VPN tab: connect and disconnect, as a new user does it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class VpnFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
        AppServices.bind(app);
        ElteDorApplication.ineControler.bindService(app);
        ShadowLooper.idleMainLooper();
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", condition.call());
    }

    private String switchText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_launch_txt)).getText().toString();
    }

    @Test
    public void connectFromTheTabEndsInTheStandInEnginesServiceFailure() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        activity.findViewById(R.id.main_launch_btn).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_tab_dlg_confirm).performClick();

        idleUntil(() -> org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity() != null);
        AppServices.answerConsent(app, true);
        idleUntil(() -> app.getString(R.string.ine_err_3006).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.launch), switchText(activity));
    }
}
