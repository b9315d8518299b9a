/*
 * Walks smart mode from the VPN tab on MainActivity. The path goes through the modes screen, its
 * confirm dialog, the accelerate-apps list and the app search, then back again with results fed by
 * hand, and finally presses connect. Two test apps are installed so AppManager has something to
 * list and search. The rules the app hands the INE engine are read from ine-app-rules.conf in the
 * app's data dir, each expected as a line carrying the app's uid. opened builds the screen each
 * step started for a result, while the caller keeps the intent to return a result later.
 */
package in.eltedor.ui.intelligentmodel;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatix.inesdk.EngineStandIn;
import com.evtatix.inesdk.StartVPN;

import in.eltedor.AppServices;
import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.ui.main.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Smart mode from the VPN tab: choose the apps to accelerate; the connect hands INE their rules. */
@RunWith(RobolectricTestRunner.class)
public class IntelligentModelTest {

    /**
     * Installs a package with the given label and uid and registers a launcher intent that
     * resolves to it, so the package counts as a launchable app; the uid is what later appears in
     * the rule lines.
     */
    private static void installLaunchable(Application app, String pkg, String label, int uid) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.uid = uid;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(p);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = p.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    /** Opens the screen the activity started for a result, as Android would. */
    private static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Takes the intent from the for-result queue and drains the same start from the plain
        // queue, so later checks on that queue see only new starts.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void anAppFoundBySearchIsAcceleratedAndTheConnectHandsIneItsRule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
        AppServices.bind(app);
        VpnUtils.putStringPref(app, "dialog_flag", "true"); // the line prompt was seen before
        installLaunchable(app, "com.example.videochat", "Video Chat", 10123);
        installLaunchable(app, "com.example.notes", "Notes", 10124);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.eltedor_main_swit_lin).performClick();
        // Peeked before opened consumes it, so the same intent can be handed to receiveResult when
        // the modes screen returns.
        Intent modesIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        IntelligentModelMainAty modes = opened(main, IntelligentModelMainAty.class);
        // AppManager loads the installed apps asynchronously; a count of two means both test apps
        // are known.
        idleUntil(() -> AppManager.getInstance().getInstalledApps().size() == 2);

        // smart mode with no app yet: the dialog leads to the apps to accelerate, then to the search
        modes.findViewById(R.id.id_rl_intelli_item).performClick();
        // With no app chosen yet, confirming the dialog opens the edit screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_confirm).performClick();
        Intent editIntent = shadowOf(modes).peekNextStartedActivityForResult().intent;
        EditAccelerateAppsAty edit = opened(modes, EditAccelerateAppsAty.class);
        // Both installed apps are listed.
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.rv_sticky_example)).getAdapter().getItemCount());
        edit.findViewById(R.id.id_rl_search_apps).performClick();
        Intent searchIntent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        SearchAppsAty search = opened(edit, SearchAppsAty.class);
        ((EditText) search.findViewById(R.id.id_et_input_search)).setText("Video");
        RecyclerView found = (RecyclerView) search.findViewById(R.id.id_recycler_search_app);
        assertEquals(1, found.getAdapter().getItemCount());
        // Creates and binds the first row by hand to get a view whose select icon can be clicked.
        RecyclerView.ViewHolder row = found.getAdapter().createViewHolder(found, found.getAdapter().getItemViewType(0));
        found.getAdapter().bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.id_iv_app_selected).performClick();

        // back through the screens: smart mode is on with the app in its list
        search.findViewById(R.id.id_cancel_search_apps).performClick();
        // Each screen's result is delivered by hand with receiveResult, since Robolectric does not
        // return it when the child finishes.
        shadowOf(edit).receiveResult(searchIntent, Activity.RESULT_CANCELED, null);
        edit.findViewById(R.id.actionbar_back_btn).performClick();
        shadowOf(modes).receiveResult(editIntent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, modes.findViewById(R.id.id_iv_intelli_selected).getVisibility());
        assertEquals(2, ((ListView) modes.findViewById(R.id.id_lv_intelli_app)).getCount()); // the default rule and the app
        modes.findViewById(R.id.actionbar_back_btn).performClick();
        shadowOf(main).receiveResult(modesIntent, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.intelli_intelli_module),
                ((TextView) main.findViewById(R.id.id_tv_vpn_mode)).getText().toString());

        // the connect hands INE the app's rule, which INE sends with the app's uid
        main.findViewById(R.id.main_launch_btn).performClick();
        // The connect starts an activity from the application context, so the test waits for that
        // start.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(StartVPN.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String sent = new String(Files.readAllBytes(new File(app.getApplicationInfo().dataDir, "ine-app-rules.conf").toPath()),
                StandardCharsets.UTF_8);
        // sent doubles as the failure message, showing the file's contents if the line is missing.
        assertTrue(sent, sent.contains("domain,10123,*,proxy\n"));

        // once connected, an app accelerated later reaches INE at once (INEControler 460-470)
        EngineStandIn.connected(AppServices.vpnService);
        ShadowLooper.idleMainLooper();
        // After connected is signalled for AppServices.vpnService and the looper idles, adding
        // Notes rewrites the rules file with its uid 10124 without another connect.
        AppManager.getInstance().addSelectedApp(app, AppManager.getInstance().searchApps("Notes").get(0));
        sent = new String(Files.readAllBytes(new File(app.getApplicationInfo().dataDir, "ine-app-rules.conf").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("domain,10124,*,proxy\n"));
    }
}
