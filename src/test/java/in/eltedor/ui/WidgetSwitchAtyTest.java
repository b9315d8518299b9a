/*
 * Follows the settings widget entry into WidgetSwitchAty and toggles its notification switch off
 * and on. It then checks that VpnNotifyService is asked to show a foreground notification whose
 * VPN switch starts out off. Clicking that switch fires the notification's PendingIntent, which,
 * for a user without VIP, opens MainActivity on the VPN tab with the start command.
 * AppServices.bind must run first, because the service instance used later is taken from
 * AppServices.notifyService.
 */
package in.eltedor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.widget.ImageView;

import in.eltedor.AppServices;
import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.service.VpnNotifyService;
import in.eltedor.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Settings → widget switch: the VPN notification with its switch. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSwitchAtyTest {

    @Test
    public void theWidgetSwitchShowsTheNotificationWhoseSwitchStartsTheVpn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
        AppServices.bind(app);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_widget).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(WidgetSwitchAty.class.getName(), open.getComponent().getClassName());
        WidgetSwitchAty widget = Robolectric.buildActivity(WidgetSwitchAty.class, open).setup().get();
        ShadowLooper.idleMainLooper(); // the notification service is bound

        // shown on until first saved: off, then on again
        widget.findViewById(R.id.id_notify_switch).performClick();
        widget.findViewById(R.id.id_notify_switch).performClick();
        Intent command = null;
        // Drains every service the widget screen started and keeps the last one addressed to
        // VpnNotifyService.
        for (Intent started; (started = shadowOf(widget).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && VpnNotifyService.class.getName().equals(started.getComponent().getClassName())) {
                command = started; // others: the VPN controller's and the SDKs' own services
            }
        }
        assertEquals("startVpn", command.getStringExtra("cmd"));
        // Runs the recorded command directly on the service instance, with flags 0 and start id 1.
        AppServices.notifyService.onStartCommand(command, 0, 1);
        Notification shown = shadowOf(AppServices.notifyService).getLastForegroundNotification();
        // Inflates the notification's RemoteViews so the switch can be reached as a real view.
        ImageView vpnSwitch = (ImageView) shown.contentView.apply(app, null).findViewById(R.id.id_notify_vpn_switch);
        // The switch image must come from switch_vpn_off, since the VPN is not running yet.
        assertEquals(R.drawable.switch_vpn_off, shadowOf(vpnSwitch.getDrawable()).getCreatedFromResId());

        // its switch, for a user without VIP, opens the VPN tab with the start command
        vpnSwitch.performClick(); // fires the notification's own PendingIntent
        ShadowLooper.idleMainLooper();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(VpnNotifyService.START_VPN_CMD, main.getStringExtra("cmd"));
        assertTrue(main.getStringExtra("page").equals("tab_vpn"));
    }
}
