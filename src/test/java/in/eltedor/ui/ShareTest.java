/*
 * Exercises the share flows against the server. EveryDayShareActivity and ActivityShareActivity
 * load their pages and open the share dialog from the action bar button, InviteFriendWebActivity
 * opens it through its JavaScript bridge, and choose clicks a target by name in that dialog.
 * Before each test the app is pointed at StubServerProcess; tests that need an account call logIn,
 * the bridge tests run as a guest, and the login is cleared afterwards. serverShares reads what
 * the server recorded, so a share that was reported can be told from one that was not.
 */
package in.eltedor.ui;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.gson.JsonParser;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.AppTests;
import in.eltedor.StubServerProcess;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.ShareMsgInfo;
import in.eltedor.ui.user.InviteFriendWebActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sharing: the share dialog's targets, an e-mail share reported to the server, an app platform that is not installed. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Account whose recorded shares serverShares reads; it must match the account logIn uses.
     */
    private static final String EMAIL = "engage-share@example.com";
    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    private void logIn() throws Exception {
        AppTests.logIn(app, EMAIL, "engage123");
    }

    /**
     * Returns the user's "shares" field as JSON text, so the assertions compare it as a string
     * such as "[6]".
     */
    private static String serverShares() throws Exception {
        try (InputStream in = new URL(StubServerProcess.baseUrl() + "__test/user?email=" + EMAIL).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("shares").toString();
        }
    }

    /** Picks the target in the open share dialog. */
    private static void choose(FragmentActivity activity, String target) throws Exception {
        // The dialog fragment is added asynchronously under the tag "share", so the wait ends once
        // the fragment manager holds it.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("share") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
        GridView grid = dialog.getDialog().findViewById(R.id.invite_share_gv);
        // Walks every grid entry and clicks each one whose target matches; with no match nothing
        // is clicked, and the caller's later assertion fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (target.equals(((ShareMsgInfo) grid.getAdapter().getItem(i)).getTarget())) {
                // The clicked view is null and the id is the position, which is enough for the
                // grid's item listener.
                grid.performItemClick(null, i, i);
            }
        }
        // Runs work the click posted, such as toasts and started intents, before the caller checks
        // them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aDailyShareByEmailIsReportedAndWeChatIsNotInstalled() throws Exception {
        logIn();
        EveryDayShareActivity share = Robolectric.buildActivity(EveryDayShareActivity.class).setup().get();
        WebView page = share.findViewById(R.id.every_share_activity_wb);
        // the page is the one of the "Email" entry of the daily share messages
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/page/daily-share?inviter=10704"));

        share.findViewById(R.id.action_bar_every_share_btn).performClick();
        choose(share, "Email");
        Intent mail = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        idleUntil(() -> app.getString(R.string.invite_friend_share_success).equals(ShadowToast.getTextOfLatestToast()));
        // One e-mail share leaves "[6]" in the server record; the unchanged value after the WeChat
        // attempt shows that the failed share reported nothing.
        assertEquals("[6]", serverShares());

        share.findViewById(R.id.action_bar_every_share_btn).performClick();
        choose(share, "WeChat");
        idleUntil(() -> app.getString(R.string.invite_friend_share_no_app).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[6]", serverShares());
    }

    @Test
    public void cachedShareEntriesWithoutATargetAreLeftOut() throws Exception {
        logIn();
        // Three cached entries, the first with no target; only Email and Link are meant to reach
        // the dialog and the pages.
        String cache = "[{\"url\":\"http://a.example/\"},{\"target\":\"Email\",\"url\":\"http://mail.example/\"},"
                + "{\"target\":\"Link\",\"url\":\"http://link.example/\"}]";
        // Both prefs get the same cache, so each activity reads its entries from it.
        VpnUtils.putStringPref(app, "every_share_msg", cache);
        VpnUtils.putStringPref(app, "activity_share_msg", cache);
        EveryDayShareActivity share = Robolectric.buildActivity(EveryDayShareActivity.class).setup().get();
        share.findViewById(R.id.action_bar_every_share_btn).performClick();
        choose(share, "Link");
        // Choosing Link shows the copied-link toast.
        assertEquals(app.getString(R.string.invite_friend_share_link), ShadowToast.getTextOfLatestToast());

        ActivityShareActivity activityShare = Robolectric.buildActivity(ActivityShareActivity.class).setup().get();
        WebView page = activityShare.findViewById(R.id.activity_share_activity_wb);
        // String.valueOf turns a not-yet-loaded null URL into "null", so the check just keeps
        // waiting instead of throwing.
        idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("http://mail.example/"));
        activityShare.findViewById(R.id.action_bar_every_share_btn).performClick();
        choose(activityShare, "Link");
    }

    @Test
    public void theActivitySharePageIsTheEmailEntrys() throws Exception {
        logIn();
        ActivityShareActivity share = Robolectric.buildActivity(ActivityShareActivity.class).setup().get();
        WebView page = share.findViewById(R.id.activity_share_activity_wb);
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/page/activity?inviter=10704"));
    }

    @Test
    public void thePagesShareCallOnTheBridgeThreadAsksAGuestToLogIn() throws Exception {
        InviteFriendWebActivity invite = Robolectric.buildActivity(InviteFriendWebActivity.class).setup().get();
        Object bridge = shadowOf((WebView) invite.findViewById(R.id.invite_web_view)).getJavascriptInterface("mobile");
        java.lang.reflect.Method share = bridge.getClass().getMethod("share");
        share.setAccessible(true);
        // the page calls the bridge on a thread of the WebView's, not on the main thread
        java.util.concurrent.FutureTask<Object> call = new java.util.concurrent.FutureTask<>(() -> share.invoke(bridge));
        new Thread(call).start();
        call.get();
        // The login prompt is posted to the main looper, so it only appears after idling.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.invite_not_login),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_title)).getText().toString());
    }

    @Test
    public void aGuestInvitesFriendsThroughThePagesShareBridge() throws Exception {
        InviteFriendWebActivity invite = Robolectric.buildActivity(InviteFriendWebActivity.class).setup().get();
        WebView page = invite.findViewById(R.id.invite_web_view);
        Object bridge = shadowOf(page).getJavascriptInterface("mobile");
        java.lang.reflect.Method share = bridge.getClass().getMethod("share");
        share.setAccessible(true);
        share.invoke(bridge);
        // not logged in: the page asks to log in; the guest goes on sharing
        ShadowLooper.idleMainLooper();
        // Cancelling the login prompt lets the guest go on to the share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_cancel).performClick();
        choose(invite, "Link");
        idleUntil(() -> app.getString(R.string.invite_friend_share_link).equals(ShadowToast.getTextOfLatestToast()));
        android.content.ClipboardManager clip = (android.content.ClipboardManager) app.getSystemService(BaseActivity.CLIPBOARD_SERVICE);
        // The copied link carries inviter=0 for a guest.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("/page/invite?inviter=0"));
    }
}
