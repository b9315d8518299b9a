package in.eltedor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.evtatix.inesdk.INEService;
import com.evtatix.inesdk.StartVPN;
import com.evtatix.inesdk.monitor.ServiceActions;

import in.eltedor.service.VpnNotifyService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The host's part of the app's services under Robolectric, as Android does it: a bindService to
 * INEService (INEControler) or VpnNotifyService (WidgetSwitchAty) hands back the binder of the
 * real service object, and the VPN consent screen is answered by the user. A service the app starts
 * (PayPalService) runs and answers binds once the host runs it (runStarted).
 */
public final class AppServices {

    /** The service objects whose binders the last bind hands out. */
    public static INEService vpnService;
    public static VpnNotifyService notifyService;

    private AppServices() {
    }

    /**
     * Builds the app's services with Robolectric and hands their binders to the app's binds. The
     * app binds INEService in ElteDorApplication.onCreate, before a test runs: it binds again here,
     * as INEControler.bindService does.
     */
    public static void bind(Application app) {
        // The action is the SDK's bind format with the package name filled in. The binder is
        // registered for this intent, so the app's bind has to use an equal one.
        vpnService = bind(app, INEService.class, String.format(ServiceActions.BIND_ACTION_FORMAT, app.getPackageName()));
        notifyService = bind(app, VpnNotifyService.class, "in.eltedor.vpn.notification.service");
        ElteDorApplication.ineControler.bindService(app);
        // Runs the queued connection callbacks, so the app holds both binders once this returns.
        ShadowLooper.idleMainLooper();
    }

    private static <T extends Service> T bind(Application app, Class<T> service, String action) {
        Intent intent = new Intent(app, service).setAction(action);
        // The service is only created: its binder comes from calling onBind directly, as a bind
        // would.
        T created = Robolectric.buildService(service, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service), created.onBind(intent));
        return created;
    }

    /**
     * Runs the service the app started last of the given class, as Android does (created, its start
     * command run with the app's intent), and hands its binder to binds to it: PayPalHelper starts
     * PayPalService, which PayPal's PaymentActivity then binds.
     */
    public static <T extends Service> T runStarted(Application app, Class<T> service) {
        // The last start intent for this class wins; get throws when the app never started it.
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> new ComponentName(app, service).equals(i.getComponent())).reduce((a, b) -> b).get();
        // Start command with flags 0 and start id 1, as for a first start.
        T running = Robolectric.buildService(service, started).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(started, started.getComponent(), running.onBind(started));
        return running;
    }

    /** Answers the consent screen the SDK's StartVPN opens: granted, or refused by the user. */
    public static void answerConsent(Application app, boolean grant) {
        Intent start = shadowOf(app).getNextStartedActivity();
        // Fails when the app's next screen is not the consent screen.
        assertEquals(StartVPN.class.getName(), start.getComponent().getClassName());
        StartVPN consent = Robolectric.buildActivity(StartVPN.class, start).setup().get();
        Intent asked = shadowOf(consent).getNextStartedActivityForResult().intent;
        if (grant) {
            // once granted, VpnService.prepare has nothing more to ask
            ShadowVpnService.setPrepareResult(null);
        }
        // Delivers the answer to StartVPN the way the consent screen would return it.
        shadowOf(consent).receiveResult(asked, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }
}
