package in.eltedor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.ad.banner.BannerInAdView;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.entity.ServiceData;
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
        StubServerProcess.pointAppAt(app);
        ServiceData d = new ServiceApi().fetchServiceData(app, UrlTypeEnum.UserLogin,
                LoginUtil.buildLoginParams(app, "engage-share@example.com", "engage123", "4"));
        LoginUtil.saveLoginInfo(app, d.getFields(), "engage123");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", condition.call());
    }

    @Test
    public void theCheckInBannersLinkOpensTheDailyShare() throws Exception {
        CheckInAty checkIn = Robolectric.buildActivity(CheckInAty.class).setup().get();
        // the outside banner fills nothing offline: the app's own banner (position 800) shows
        BannerInAdView banner = checkIn.findViewById(R.id.check_in_banner_in);
        idleUntil(banner::isLoaded);
        banner.findViewById(R.id.iv_banner_ads).performClick();
        Intent next = shadowOf(checkIn).getNextStartedActivity();
        while (next != null && !next.getComponent().getClassName().equals(EveryDayShareActivity.class.getName())) {
            next = shadowOf(checkIn).getNextStartedActivity();
        }
        assertEquals(EveryDayShareActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
