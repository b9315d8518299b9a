/*
 * Drives the daily check-in screen against the server at StubServerProcess, then reads the account
 * back through its __test/user endpoint to check what the server stored. A @Before logs the fixed
 * account in and an @After clears the login, so the test always starts as that user. The single
 * test opens CheckInAty twice: first for the seventh-day reward, then after wiping the app's own
 * check-in state, to show that the second request changes nothing on the server.
 */
package in.eltedor.ui;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.eltedor.R;
import in.eltedor.AppTests;
import in.eltedor.StubServerProcess;
import in.eltedor.ad.banner.BannerInAdView;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.view.RewardDialog;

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

/** Daily check-in: the seventh day in a row brings the reward dialog; a second check-in that day brings nothing. */
@RunWith(RobolectricTestRunner.class)
public class CheckInAtyTest {

    /**
     * Account whose check-in history the server holds; serverUser queries by it, so it must match
     * the account logIn uses.
     */
    private static final String EMAIL = "engage-checkin@example.com";
    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTests.logIn(app, EMAIL, "engage123");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    /**
     * Fetches the server's record of EMAIL as a JSON object, decoding the body as UTF-8;
     * try-with-resources closes the stream even when parsing throws.
     */
    private static JsonObject serverUser() throws Exception {
        try (InputStream in = new URL(StubServerProcess.baseUrl() + "__test/user?email=" + EMAIL).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Counts coupons whose source is 2; the test expects 1 after both the first and the second
     * check-in, so a repeated award would show up as 2.
     */
    private static int checkInCoupons() throws Exception {
        int n = 0;
        for (JsonElement c : serverUser().getAsJsonArray("coupons")) {
            n += c.getAsJsonObject().get("source").getAsInt() == 2 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theSeventhCheckInShowsHistoryAndRewardAndASecondOneThatDayGivesNothing() throws Exception {
        CheckInAty checkIn = Robolectric.buildActivity(CheckInAty.class).setup().get();
        TextView progress = checkIn.findViewById(R.id.id_tv_get_gift_progress);
        // Progress reaching 7/7 marks the first check-in as finished, so the result view is only
        // checked after it.
        idleUntil(() -> "7/7".equals(progress.getText().toString()));
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.id_check_in_result).getVisibility());

        // the award coupon comes in the reward dialog, with its banner (ad position 2300)
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RewardDialog);
        Dialog reward = ShadowDialog.getLatestDialog();
        idleUntil(() -> ((RecyclerView) reward.findViewById(R.id.id_recycler_reward_coupon)).getAdapter().getItemCount() == 1);
        BannerInAdView banner = reward.findViewById(R.id.reward_banner);
        idleUntil(banner::isLoaded);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(7, serverUser().getAsJsonArray("checkinDays").size());
        assertEquals(1, checkInCoupons());
        checkIn.finish();

        // the app thinks a check-in is due again: the server refuses a second one the same day
        VpnUtils.putLongPref(app, "next_check_in_time", 0L);
        LoginUtil.clearCheckInInfo(app);
        CheckInAty again = Robolectric.buildActivity(CheckInAty.class).setup().get();
        idleUntil(() -> "7/7".equals(((TextView) again.findViewById(R.id.id_tv_get_gift_progress)).getText().toString()));
        assertEquals(7, serverUser().getAsJsonArray("checkinDays").size());
        assertEquals(1, checkInCoupons());
        // The refused attempt still leaves a next-check-in time later than now, so the app will
        // not retry at once.
        assertTrue(VpnUtils.getLongPref(app, "next_check_in_time", 0L) > System.currentTimeMillis());
    }
}
