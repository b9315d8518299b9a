package in.eltedor.common.util;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import in.eltedor.R;
import in.eltedor.AppTests;
import in.eltedor.ad.banner.BannerInAdView;
import in.eltedor.ui.CheckInAty;
import in.eltedor.ui.EveryDayShareActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's own links: a link an ad of the stand-in carries opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTests.logIn(app, "engage-share@example.com", "engage123");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    @Test
    public void theCheckInBannersLinkOpensTheDailyShare() throws Exception {
        CheckInAty checkIn = Robolectric.buildActivity(CheckInAty.class).setup().get();
        // the outside banner fills nothing offline: the app's own banner (position 800) shows
        BannerInAdView banner = checkIn.findViewById(R.id.check_in_banner_in);
        // idleUntil runs the main looper up to 200 times with 50 ms sleeps, so the banner has
        // about ten seconds to report itself loaded.
        idleUntil(banner::isLoaded);
        banner.findViewById(R.id.iv_banner_ads).performClick();
        Intent next = shadowOf(checkIn).getNextStartedActivity();
        // Started activities are taken off the queue one at a time until the daily share screen
        // turns up or the queue runs out. If it runs out, the null reaches the assertion below,
        // which then fails with a readable message instead of throwing.
        while (next != null && !next.getComponent().getClassName().equals(EveryDayShareActivity.class.getName())) {
            next = shadowOf(checkIn).getNextStartedActivity();
        }
        assertEquals(EveryDayShareActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
