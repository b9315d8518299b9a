/*
 * Runs MainActivity's VPN tab against the stub server and the bound app services, steering the
 * engine through EngineStandIn and the user through taps, consent answers and connectivity
 * broadcasts. Each test checks what the user sees: the launch button text, the connected panel,
 * toasts, the switch image in the foreground notification, or the next started activity. Setup
 * points the app at the stub server and binds the services. Teardown turns both line-manager
 * switches off so one test's setting cannot carry into the next.
 */
package in.eltedor.ui.main.vpn;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtatix.inesdk.EngineStandIn;
import com.evtatix.inesdk.StartVPN;

import in.eltedor.AppServices;
import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.receiver.ConnectionChangeReceiver;
import in.eltedor.ui.WebActivity;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.ui.main.VpnStatusDispatcher;
import in.eltedor.ui.vpnline.VpnLineManagerTest;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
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
    }

    @After
    public void reopen() throws Exception {
        VpnLineManagerTest.vpnSwitches(false, false);
    }

    private String switchText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.main_launch_txt)).getText().toString();
    }

    /** Taps Connect on a first use: the line prompt, then the auto choice and the connect. */
    private MainActivity tapConnect() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        activity.findViewById(R.id.main_launch_btn).performClick();
        // Idling the main looper lets the line prompt appear so getLatestDialog finds it; its
        // confirm takes the auto choice.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_tab_dlg_confirm).performClick();
        return activity;
    }

    private void idleUntilToast(String text) throws Exception {
        // Polls until the newest toast carries exactly this text; an older toast hidden under a
        // newer one does not count.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void connectFromTheTabEndsInTheStandInEnginesServiceFailure() throws Exception {
        MainActivity activity = tapConnect();
        // Waits until the app starts an activity, and the consent prompt is then answered through
        // AppServices.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        AppServices.answerConsent(app, true);
        // With EngineStandIn, accepting consent ends in the ine_err_3006 toast, and the button
        // goes back to its launch text.
        idleUntilToast(app.getString(R.string.ine_err_3006));
        assertEquals(app.getString(R.string.launch), switchText(activity));
        // the proxy process that cannot start is reported as not started
        assertFalse(AppServices.vpnService.startProxyProcess());
    }

    @Test
    public void theConnectedStateShowsStatusAndNotificationAndDisconnectReturnsToConnect() throws Exception {
        // the notification the widget switch turns on
        AppServices.notifyService.onStartCommand(new Intent().putExtra("cmd", "startVpn"), 0, 1);
        assertEquals(R.drawable.switch_vpn_off, notificationSwitch());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

        // The status dispatcher is set as the engine callback so the connected report from
        // EngineStandIn reaches the page.
        ElteDorApplication.ineControler.setCallback(VpnStatusDispatcher.getInstance());
        EngineStandIn.connected(AppServices.vpnService);
        // Delivers the posted status change so the connected panel is shown before it is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_launch_success).getVisibility());
        assertEquals(R.drawable.switch_vpn_on, notificationSwitch());

        activity.findViewById(R.id.main_launch_disconnect).performClick();
        idleUntil(() -> app.getString(R.string.launch).equals(switchText(activity)));
        // The engine state is read straight from the controller; 4 is the value expected after a
        // disconnect here and after network loss below.
        assertEquals(4, ElteDorApplication.ineControler.getINEState());
        assertEquals(R.drawable.switch_vpn_off, notificationSwitch());
    }

    @Test
    public void aLostNetworkStopsTheVpnAndItsReturnConnectsAgain() throws Exception {
        VpnUtils.putStringPref(app, "dialog_flag", "true"); // the line prompt was seen before
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ElteDorApplication.ineControler.setCallback(VpnStatusDispatcher.getInstance());
        EngineStandIn.connected(AppServices.vpnService);
        ShadowLooper.idleMainLooper();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that restoring it later can trigger the reconnect.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the broadcast that follows must stop the VPN.
        shadowOf(cm).setActiveNetworkInfo(null);
        networkChanged();
        idleUntil(() -> app.getString(R.string.launch).equals(switchText(activity)));
        assertEquals(4, ElteDorApplication.ineControler.getINEState());

        shadowOf(cm).setActiveNetworkInfo(network);
        networkChanged();
        // Restoring the network must start StartVPN again, which is checked through the started
        // activity's class.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(StartVPN.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The connectivity broadcast, to the page's ConnectionChangeReceiver (other SDKs' receivers left out). */
    private void networkChanged() {
        // Calls onReceive directly on each registered ConnectionChangeReceiver only, with the
        // context it was registered with, instead of broadcasting to every receiver.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof ConnectionChangeReceiver) {
                w.broadcastReceiver.onReceive(w.context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    /** The switch in the VPN notification: the image it shows. */
    private int notificationSwitch() {
        Notification n = shadowOf(AppServices.notifyService).getLastForegroundNotification();
        // Inflates the notification's RemoteViews so the switch ImageView, and the drawable
        // resource it was built from, can be read.
        View v = n.contentView.apply(app, null);
        return shadowOf(((ImageView) v.findViewById(R.id.id_notify_vpn_switch)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void helpOpensTheFaqPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        activity.findViewById(R.id.use_help_btn).performClick();
        // The help tap starts WebActivity with the FAQ address in its web_url extra.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.vpn-service.example/faq/android-zh-cn.html", web.getStringExtra("web_url"));
    }

    @Test
    public void consentRefusedShowsItAndReturnsToConnect() throws Exception {
        MainActivity activity = tapConnect();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Refusing consent must end in the ine_err_3025 toast and the launch text.
        AppServices.answerConsent(app, false);
        idleUntilToast(app.getString(R.string.ine_err_3025));
        assertEquals(app.getString(R.string.launch), switchText(activity));
    }

    @Test
    public void freeAuthorityRefusedShowsTheErrorAndReturnsToConnect() throws Exception {
        // Turns the second line-manager switch on; the @After call turns it off again.
        VpnLineManagerTest.vpnSwitches(false, true);
        MainActivity activity = tapConnect();
        idleUntilToast(app.getString(R.string.ine_err_hurry_feedback, "4000"));
        assertEquals(app.getString(R.string.launch), switchText(activity));
        // No activity is started, so the flow stops before any consent prompt.
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
    }
}
