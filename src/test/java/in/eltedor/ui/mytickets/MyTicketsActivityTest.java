/*
 * Logs a test account in before each test and clears it afterwards, then walks from MineAty to
 * MyTicketsActivity and its exchange-coupon page. The give helper opens the share dialog on a
 * coupon row, types a recipient and confirms. The test gives to an unknown address first and waits
 * for the failure toast, then gives to a known friend and waits for the success toast. It then
 * reads the friend's record from a test endpoint of the stub server to confirm the coupon arrived
 * there. A second test renders a TicketsLVAdapter row for a coupon that has only a title.
 */
package in.eltedor.ui.mytickets;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.AppTests;
import in.eltedor.StubServerProcess;
import in.eltedor.adapter.TicketsLVAdapter;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.entity.Coupon;
import in.eltedor.ui.user.MineAty;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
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

/** My coupons: Me opens the list of the stand-in's coupons; an exchange coupon is given to a friend. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsActivityTest {

    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test starts logged in as the giving account, so the coupons listed belong to that
        // account.
        AppTests.logIn(app, "engage-gift@example.com", "engage123");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    /**
     * Returns the whole reply body as UTF-8 text; the caller only searches it for a substring and
     * never parses it as JSON.
     */
    private static String serverUser(String email) throws Exception {
        try (InputStream in = new URL(StubServerProcess.baseUrl() + "__test/user?email=" + email).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Both dialog lookups take the latest dialog, so the share click must already have opened it,
     * and the looper drained, before the input is filled.
     */
    private void give(View row, String to) {
        row.findViewById(R.id.id_coupon_share).performClick();
        ShadowLooper.idleMainLooper();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_input)).setText(to);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_common_dlg_confirm).performClick();
    }

    @Test
    public void anExchangeCouponIsGivenToAFriendAndNotToAnUnknownAccount() throws Exception {
        MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
        mine.findViewById(R.id.id_sv_mytickets).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(MyTicketsActivity.class.getName(), next.getComponent().getClassName());
        MyTicketsActivity tickets = Robolectric.buildActivity(MyTicketsActivity.class, next).setup().get();

        tickets.findViewById(R.id.id_tv_used).performClick();
        // Index 1 relies on the fragment manager's order: the page shown for the id_tv_used tab is
        // the second fragment it holds.
        View page = tickets.getSupportFragmentManager().getFragments().get(1).getView();
        ListView list = (ListView) page.findViewById(R.id.id_swipe_listview);
        // the exchange tab lists the user's two exchange coupons (the footer is a row too)
        idleUntil(() -> list.getAdapter().getCount() == 3);
        // the check-in coupon can be given, the one from an activation code cannot
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.id_coupon_share).getVisibility());

        give(row, "nobody@example.com");
        // A failed gift leaves the row where it is, so the same row view can be reused for the
        // second attempt.
        idleUntil(() -> "There is no such user".equals(ShadowToast.getTextOfLatestToast()));

        give(row, "engage-friend@example.com");
        idleUntil(() -> app.getString(R.string.coupon_gifted_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful gift the coupon leaves the list, so 3 rows become 2: the remaining
        // coupon plus the footer.
        assertEquals(2, list.getAdapter().getCount());
        // Checks the transfer on the server and not only in the UI: the friend's raw record must
        // contain a coupon with couponType 3.
        assertTrue(serverUser("engage-friend@example.com").contains("\"couponType\":3"));
    }

    @Test
    public void anExchangeCouponWithoutPropsIsListed() {
        Coupon coupon = new Coupon();
        coupon.setTitle("VIP 7");
        ListView list = new ListView(app);
        // getView is called directly, with no activity, on a coupon whose fields other than the
        // title are left unset.
        View row = new TicketsLVAdapter(app, Arrays.asList(coupon), 3, 0, false, null).getView(0, null, list);
        assertEquals("VIP 7", ((TextView) row.findViewById(R.id.id_coupon_name)).getText().toString());
    }
}
