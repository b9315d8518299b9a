/*
 * Test screen that wires up several ad views and buttons for trying out routing, a score dialog
 * and a payment screen. initViews binds four buttons to onClick and looks up the banner, carousel
 * and suspend ad views. It also creates an interstitial loader whose onLoaded callback shows the
 * ad. The carousel image cycle starts in onResume and is paired with pushImageCycle in onStop.
 * Activity results go to a LoginHelper. A Handler turns a built-in coupon JSON sample into a
 * broadcast for the new-user reward dialog whenever it handles a message.
 */
package in.eltedor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.ads.AdError;
import in.eltedor.ad.banner.BannerAdListener;
import in.eltedor.ad.banner.BannerInAdView;
import in.eltedor.ad.carousel.CarouselAdIn;
import in.eltedor.ad.carousel.CarouselAdInListener;
import in.eltedor.ad.entity.AdsSdkContent;
import in.eltedor.ad.interstitial.InterstitialAdsLoader;
import in.eltedor.ad.suspend.SuspendAdsView;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.entity.Coupon;
import in.eltedor.ui.shop.DatePickerFragment;
import in.eltedor.ui.shop.StripePayAty;
import in.eltedor.ui.user.LoginHelper;
import in.eltedor.view.CustomPopWindow;
import in.eltedor.view.RewardDialog;
import in.eltedor.view.SweetAlert.MainTabDialog;

import java.util.ArrayList;
import java.util.List;

public class TestRedioButton extends BaseActivity implements View.OnClickListener {
    private DatePickerFragment datePickerFragment;

    /**
     * Created during field initialisation with this activity; onActivityResult forwards each
     * returned intent to it.
     */
    LoginHelper loginHelper = new LoginHelper(this);
    private BannerInAdView bannerAd;

    BannerAdListener bannerAdListener = new BannerAdListener() {
        @Override
        public void onError(BannerInAdView banner, AdError error) {

        }

        @Override
        public void onAdLoaded(BannerInAdView banner) {

        }

        @Override
        public void onAdClicked(BannerInAdView banner, String placementId) {

        }

        @Override
        public void onLoggingImpression(BannerInAdView banner) {

        }

        @Override
        public void onBannerDismissed(BannerInAdView banner) {

        }

        @Override
        public void onShowBanner(BannerInAdView banner) {

        }
    };

    private CarouselAdIn carouselAd;

    CarouselAdInListener carouselAdListener = new CarouselAdInListener() {
        @Override
        public void onAdsLoaded(CarouselAdIn carouselAd) {

        }

        @Override
        public void onAdsFailed(CarouselAdIn carouselAd, AdError error) {

        }

        @Override
        public void onAdClicked(CarouselAdIn carouselAd, AdsSdkContent content) {

        }

        @Override
        public void onAdsRefreshed(CarouselAdIn carouselAd) {

        }
    };
    private SuspendAdsView suspendAd;
    private InterstitialAdsLoader interstitialAd;
    /**
     * The message content is ignored. couponListJson is declared further down, but it is read only
     * when a message arrives, after all field initialisers have run. The parsed list is copied
     * into an ArrayList, which is the type put as the extra. It is then broadcast with the
     * new-reward dialog type under the in.eltedor.new.user action. Returning true marks the
     * message as handled.
     */
    private Handler couponHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            List<Coupon> list = JsonUtils.jsonToList(couponListJson, Coupon[].class);
            ArrayList<Coupon> coupons = new ArrayList<Coupon>();
            coupons.addAll(list);
            Intent intent = new Intent("in.eltedor.new.user");
            intent.putExtra("params_coupon", coupons);
            intent.putExtra("param_coupon_type", RewardDialog.DialogType.TYPE_NEW_REWARD);
            getApplicationContext().sendBroadcast(intent);
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_redio_button);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.id_goolge_login).setOnClickListener(this);
        findViewById(R.id.id_goolge_logout).setOnClickListener(this);
        findViewById(R.id.id_btn_tag_aty).setOnClickListener(this);
        findViewById(R.id.id_btn_test_stripe).setOnClickListener(this);

        bannerAd = (BannerInAdView) findViewById(R.id.id_banner_ad);

        carouselAd = (CarouselAdIn) findViewById(R.id.id_carousel_ad);

        suspendAd = (SuspendAdsView) findViewById(R.id.id_suspend_ad);
        // The suspend view and the interstitial loader are given the same ad unit id, 1900.
        suspendAd.setAdUnitId(1900);

        interstitialAd = new InterstitialAdsLoader(this, 1900);
        interstitialAd.setListener(new InterstitialAdsLoader.AdsListener() {
            @Override
            public void onFailed(InterstitialAdsLoader ad, int errorCode) {

            }

            @Override
            public void onEvent(String event, String data) {

            }

            @Override
            public void onLoaded() {
                LogUtil.logError(logTag, "加载广告成功");
                // The callback can arrive after the user has left the screen, so the ad is shown
                // only while it is loaded and the activity is not finishing.
                if (interstitialAd.isLoaded() && !isFinishing()) {
                    interstitialAd.show(TestRedioButton.this);
                }
            }

            @Override
            public void onError(InterstitialAdsLoader ad, AdError error) {

            }

            @Override
            public void onShown(InterstitialAdsLoader ad) {

            }

            @Override
            public void onClicked(InterstitialAdsLoader ad, AdsSdkContent elad) {

            }

            @Override
            public void onDismissed(InterstitialAdsLoader ad) {

            }
        });
        // Loading starts here; showing is triggered from onLoaded above, so the ad appears as soon
        // as it loads rather than on a user action.
        interstitialAd.preload();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Started here and paired with pushImageCycle in onStop, so the carousel cycles only
        // between onResume and onStop.
        carouselAd.startImageCycle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_tag_aty:
                // This button loads the suspend ad rather than opening another screen.
                suspendAd.loadAds();
                break;
            case R.id.id_goolge_login:
                // Hands the app's custom-scheme addAddress route to UrlRouter together with this
                // activity.
                UrlRouter.openUrl(this, "speedin://addAddress");
                break;
            case R.id.id_goolge_logout:
                // Opens a dialog in Score mode. Confirming starts a view intent for the app's
                // store listing, and cancelling does nothing.
                MainTabDialog dialog = new MainTabDialog(this);
                dialog.setDialogModel(MainTabDialog.DialogType.Score);
                dialog.setScoreAndPrivilegeClickListener(new MainTabDialog.onScoreAndPrivilegeClickListener() {
                    @Override
                    public void onSure() {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.eltedor")));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
                break;
            case R.id.id_btn_test_stripe:
                startActivity(new Intent(this, StripePayAty.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to loginHelper, whatever the request or result code; data can be null
        // when the launched screen set no result intent.
        loginHelper.handleActivityResult(data);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the cycle started in onResume.
        carouselAd.pushImageCycle();

    }

    /**
     * One-coupon JSON sample that couponHandler parses into Coupon objects.
     */
    private String couponListJson = "[\n" +
            "    {\n" +
            "        \"expireTime\": 1522857600000,\n" +
            "        \"couponType\": 2,\n" +
            "        \"startTime\": 1522736249000,\n" +
            "        \"id\": 44773,\n" +
            "        \"source\": 2,\n" +
            "        \"sourceName\": \"签到奖励\",\n" +
            "        \"title\": \"满1减0.5\",\n" +
            "        \"props\": {\n" +
            "            \"fee\": 0.5,\n" +
            "            \"desc\": \"满1减0.5 全部商品\",\n" +
            "            \"reachedPrice\": 1\n" +
            "        },\n" +
            "        \"giftable\": 1\n" +
            "    }\n" +
            "]";

    /**
     * The fragment is created once with the first welcome value and reused afterwards, so later
     * calls with a different argument still show the first instance under the dataFrag tag.
     */
    private void showDatePicker(int welcome) {
        if (datePickerFragment == null) {
            datePickerFragment = DatePickerFragment.newInstance(0, welcome);
        }
        datePickerFragment.show(getSupportFragmentManager(), "dataFrag");
    }

    /**
     * Builds a new focusable, outside-touchable pop-up from the stripe layout on each call and
     * anchors it directly below parent with no offset.
     */
    private void showStripePopWindow(View parent) {
        CustomPopWindow popWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(R.layout.layout_stripe_pop_down)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .create();
        popWindow.showAsDropDown(parent, 0, 0);
    }

}
