package in.eltedor.ad;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.Glide;

import in.ads.AdError;
import in.ads.NativeAds;
import in.ads.NativeAdsListener;
import in.eltedor.R;
import in.eltedor.AppTests;
import in.eltedor.StubServerProcess;
import in.eltedor.ad.db.AdsDbUtils;
import in.eltedor.ad.interstitial.InterstitialInActivity;
import in.eltedor.ad.util.AdSettings;
import in.eltedor.common.util.AdPlacements;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.ui.TestRedioButton;
import in.eltedor.ui.user.InviteFriendWebActivity;
import in.eltedor.ui.user.MineAty;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.ui.vpnline.SelectServiceActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's own ads: banner, carousel, interstitial and suspend ad, loaded from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
        // A new app start: which positions were fetched is kept in memory only, for one start.
        AdsCacheManager.getInstance().shouldRefresh(0L);
        AdsCacheManager.getInstance().shouldRefresh(null);
        // and a new image loader (a process singleton): loads an earlier test left running never end
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // tearDown cannot be reached from here, so it is called through reflection.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // the server's module switch "ad" (ModuleControl) turns the app's own ads on
        VpnUtils.putBooleanPref(app, "module_common_ads", true);
    }

    /**
     * Clears a saved login, so the VIP login of one test does not carry into the next.
     */
    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    @Test
    public void aBannerAndACarouselLoadFromTheStandInAndOpenTheirLinks() throws Exception {
        // the line page's banner: position 1700 for a visitor
        SelectServiceActivity lines = Robolectric.buildActivity(SelectServiceActivity.class).setup().get();
        View banner = lines.findViewById(R.id.line_top_banner);
        idleUntil(() -> banner.findViewById(R.id.id_rl_home_banner_wrapper).getVisibility() == View.VISIBLE);
        // only its height is configured (60 dp): the width follows the stand-in's square image
        idleUntil(() -> banner.findViewById(R.id.iv_banner_ads).getBackground() != null);
        View wrapper = banner.findViewById(R.id.id_rl_home_banner_wrapper);
        assertEquals(wrapper.getLayoutParams().height, wrapper.getLayoutParams().width);
        banner.findViewById(R.id.iv_banner_ads).performClick();
        // For a visitor, the banner's link opens the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(lines).getNextStartedActivity().getComponent().getClassName());

        // the account page's carousel: position 200, its first ad invites friends
        MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
        ViewPager pager = mine.findViewById(R.id.mine_carousel_ad).findViewById(R.id.adv_pager);
        idleUntil(() -> pager.getChildCount() > 0);
        // The ads database holds exactly one ad for position 200.
        assertEquals(1, new AdsDbUtils(app, AdSettings.DB_NAME).queryByPosition(200).size());
        pager.getChildAt(0).performClick();
        assertEquals(InviteFriendWebActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInterstitialAndTheSuspendAdShowInTheTestScreen() throws Exception {
        TestRedioButton screen = Robolectric.buildActivity(TestRedioButton.class).setup().get();
        // the interstitial (position 1900) is preloaded and shown once its image is downloaded
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent shown = shadowOf(screen).getNextStartedActivity();
        assertEquals(InterstitialInActivity.class.getName(), shown.getComponent().getClassName());

        // the suspend ad of the same position shows on its button, from the ads database
        screen.findViewById(R.id.id_btn_tag_aty).performClick();
        View suspend = screen.findViewById(R.id.id_suspend_ad);
        idleUntil(() -> suspend.findViewById(R.id.id_rl_suspend).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, suspend.findViewById(R.id.id_suspend_close).getVisibility());

        // closing the interstitial records its ad as read
        InterstitialInActivity interstitial = Robolectric.buildActivity(InterstitialInActivity.class, shown).setup().get();
        interstitial.findViewById(R.id.id_iv_close).performClick();
        assertTrue(interstitial.isFinishing());
        // The read mark is stored in the ads database under position 1900.
        assertTrue(new AdsDbUtils(app, AdSettings.DB_NAME).queryByPosition(1900).get(0).getReadedList().contains("ad-1900-1"));
    }

    @Test
    public void aPositionWithNoAdsHidesTheCarousel() throws Exception {
        // the stand-in gives VIP users no ads for position 200
        AppTests.logIn(app, "vip@example.com", "vip123456");
        MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
        View carousel = mine.findViewById(R.id.mine_carousel_ad);
        idleUntil(() -> carousel.getVisibility() == View.GONE);
        // With no ads for the VIP user, nothing is stored for position 200 either.
        assertEquals(0, new AdsDbUtils(app, AdSettings.DB_NAME).queryByPosition(200).size());
    }

    @Test
    public void theAdNetworksLoadNothingOfflineAndTheSdkDeadlineReportsIt() throws Exception {
        // as the check-in reward dialog loads its native ad: 3 seconds
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        NativeAds ads = new NativeAds(screen, AdPlacements.getNativeIds(), 185, 280);
        ads.setListener(new NativeAdsListener() {
            public void onLoadSuccess(String platform, String placement) { events.add("loaded"); }
            public void onLoadFail(String platform, String placement, AdError error) { events.add("fail " + error.getCode()); }
            public void onShowSuccess(String platform, String placement) { }
            public void onClick(String platform) { }
            public void onClose(String platform) { }
            public void onOneStartLoad(String platform, String placement, int step) { events.add("start " + platform); }
            public void onOneLoadFial(String platform, String placement, AdError error) { events.add("one fail " + platform); }
        });
        ads.load(3000);
        // 40 steps of 100 ms advance the looper by 4 seconds, past the 3 second deadline.
        for (int i = 0; i < 40 && !events.contains("fail " + AdError.WAITING_TIME_ERROR); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(events.toString(), events.contains("fail " + AdError.WAITING_TIME_ERROR));
        // No success event and no ready ad: the deadline ended the attempt, not a load.
        assertTrue(!events.contains("loaded") && !ads.isReady());
    }
}
