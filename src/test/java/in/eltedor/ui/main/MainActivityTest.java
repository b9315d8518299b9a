/*
 * Drives MainActivity under Robolectric against the stub server that StubServerProcess.pointAppAt
 * aims the application at before each test. Each test builds an activity with its full lifecycle,
 * clicks views, drains the main looper and then checks the view pager index, the selected
 * navigation item, started intents, dialogs or the shared preferences the activity writes. Results
 * that depend on a server reply arrive asynchronously, so those checks poll through idleUntil
 * instead of relying on a single looper drain. Two tests first write session state into
 * UserSession, either a server host or a user id and token, and only then build an activity.
 */
package in.eltedor.ui.main;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.ui.MoreLanguageActivity;
import in.eltedor.ui.user.MineAty;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start: the launcher with its application, its tabs, and what it loads from the server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so the requests the tests wait on go to the stub
        // server.
        StubServerProcess.pointAppAt(app);
    }

    /**
     * setup() runs create, start, post-create, resume and visible in order, so the returned
     * activity already has its views laid out.
     */
    private MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * Reads the current item of the main view pager; the tab loop below pins 0 to the VPN tab, 1
     * to charge, 2 to video and 3 to find.
     */
    private static int page(MainActivity activity) {
        return ((MainViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem();
    }

    @Test
    public void launcherShowsTheVpnPageAndLoadsFromTheServer() throws Exception {
        // The launch intent comes from the application's manifest, so this checks that
        // MainActivity is the launcher entry and not only that it can be started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = start(launch);

        assertEquals(0, page(activity));
        assertTrue(activity.findViewById(R.id.id_nav_item_vpn).isSelected());
        // the start loads the share messages and the module switches from the server
        idleUntil(() -> !VpnUtils.getStringPref(app, "share_msg_string", "").isEmpty());
        idleUntil(() -> !VpnUtils.getStringPref(app, "module_shop", "").isEmpty());
    }

    @Test
    public void theVpnSwitchReactsWithTheLinePromptOnFirstUse() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // The looper is drained after the click so that any work the click posted has run before
        // the latest dialog is read.
        activity.findViewById(R.id.main_launch_btn).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(app.getString(R.string.eltedor_dialog_txt),
                ((android.widget.TextView) dialog.findViewById(R.id.main_tab_dlg_content)).getText().toString());
    }

    @Test
    public void eachTabOpensItsPage() throws Exception {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // tabs and pages are parallel arrays: clicking tabs[i] must show page pages[i]. The VPN
        // tab comes last, so the loop also checks the return to page 0 from another page.
        int[] tabs = {R.id.id_nav_item_charge, R.id.id_nav_item_video, R.id.id_nav_item_find, R.id.id_nav_item_vpn};
        int[] pages = {1, 2, 3, 0};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], page(activity));
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }
        // the find page lists the stand-in's news
        activity.findViewById(R.id.id_nav_item_find).performClick();
        // The list view exists only once the find fragment is attached, so the null check comes
        // before the cast and the count.
        idleUntil(() -> activity.findViewById(R.id.discovery_fragment_lv) != null
                && ((android.widget.ListView) activity.findViewById(R.id.discovery_fragment_lv)).getCount() > 0);

        // "me" opens the account page and the bar stays on the current page
        activity.findViewById(R.id.id_nav_item_me).performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MineAty.class.getName(), started.getComponent().getClassName());
        // The me item opens a separate activity instead of a pager page, so the selection stays on
        // find, the last tab clicked before it.
        assertTrue(activity.findViewById(R.id.id_nav_item_find).isSelected());
        assertFalse(activity.findViewById(R.id.id_nav_item_me).isSelected());
    }

    @Test
    public void pageExtraSelectsTheTab() {
        // The page extra names a tab: tab_recharge maps to page 1. Calling onNewIntent directly
        // shows that an already running activity re-reads the extra, moving to page 2 for
        // tab_video.
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("page", "tab_recharge"));
        assertEquals(1, page(activity));
        activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("page", "tab_video"));
        assertEquals(2, page(activity));
    }

    @Test
    public void aLanguageSwitchAppliesTheLanguageAndReturnsToTheMainScreen() {
        // Built on its own with no MainActivity beneath it; the restart intent must carry
        // FLAG_ACTIVITY_CLEAR_TOP so that it returns to an existing main screen.
        MoreLanguageActivity languages = Robolectric.buildActivity(MoreLanguageActivity.class).setup().get();
        languages.findViewById(R.id.more_language_chinese).performClick();
        languages.findViewById(R.id.action_bar_right).performClick();
        Intent restart = shadowOf(languages).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The chosen locale is applied to the application's own resources and also stored under
        // the language preference key.
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
        assertEquals("zh", VpnUtils.getStringPref(app, "language", ""));
    }

    @Test
    public void unreachableServerLeavesThePagesUpWithTheirErrorView() throws Exception {
        // Points the session at a local address that the test expects nothing to answer, so each
        // request from the pages fails.
        UserSession.getInstance().setServerHost(app, "http://127.0.0.1:9/");
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("page", "tab_find"));
        View empty = activity.findViewById(R.id.discovery_fragment_empty_ll);
        // The empty view is looked up once before the wait; the wait ends when the find fragment
        // shows it after its request has failed.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(3, page(activity));
        // The navigation bar stays visible after a failed load, so tabs can still be switched.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_navigation).getVisibility());
    }

    @Test
    public void meWithATokenTheServerRejectsAsksToLogInAgain() throws Exception {
        // A user id paired with a token the server does not know makes MineAty's account request
        // come back rejected, and that rejection raises the log-in-again dialog.
        UserSession.getInstance().setUserId(app, 424242L);
        UserSession.getInstance().setToken(app, "not-a-token-of-the-server");
        MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.user_tokne_err_title),
                ((android.widget.TextView) dialog.findViewById(R.id.id_common_dlg_title)).getText().toString());
        // UserSession is a singleton, so the login data written above is cleared here to keep it
        // out of later tests.
        mine.finish();
        LoginUtil.clearLoginInfo(app);
    }
}
