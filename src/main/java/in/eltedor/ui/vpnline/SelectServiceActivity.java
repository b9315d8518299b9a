/*
 * Shows a screen for picking a VPN line, with the line lists held in two VpnLineFragment pages
 * inside a pager under a two-tab header. On creation it builds both fragments and shows a progress
 * message. It then asks VpnLineManager for lines on a background executor and hands it
 * LineRequestHandler, which cancels the progress and pushes the result state into both fragments.
 * Each onResume reads preferences to choose between the tabbed and single-list layouts, restores
 * the saved tab and may schedule a one-time help overlay. The tab header, the pager and the saved
 * "line_selected_tab" preference are kept in step, and the banner ad is reloaded only when the
 * login or VIP state changes.
 */
package in.eltedor.ui.vpnline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.ads.AdError;
import in.eltedor.ad.banner.BannerAdListener;
import in.eltedor.ad.banner.BannerInAdView;
import in.eltedor.adapter.LinesViewPagerAdapter;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.view.AppMessage;
import in.eltedor.view.NoScrollViewPager;
import in.eltedor.view.StatusBarUtil;
import in.eltedor.view.TabTwoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectServiceActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener,
        VpnLineFragment.RetryListener, VpnLineFragment.LineSwitchListener,
        TabTwoView.OnTabClickListener {

    private LinearLayout backButton;
    private TabTwoView tabView;
    private ImageView rightImage;
    private int selectedTab;
    ViewPager linesViewPager;
    /**
     * Read from the "isStarting" intent extra, reused for every load (including retries) and
     * passed inverted to the fragments as their second flag.
     */
    private boolean isStarting;
    private boolean moduleMoreLines;

    private VpnLineFragment fragmentA, fragmentB;
    private AppMessage appMessage;
    private TextView titleView;
    private LineRequestHandler requestHandler;
    /**
     * Taken from the "position" intent extra and given unchanged to both fragments when they are
     * created.
     */
    private String linePosition;


    private BannerInAdView bannerAdView;
    /**
     * -1 matches none of the states 1 to 3 that updateAdState computes, so the first call after
     * creation always configures the banner.
     */
    private int adsState = -1;
    /**
     * Set in updateAdState and read again when a banner click is reported, so the click is
     * attributed to the unit that was loaded.
     */
    private int adUnitId;
    private VpnLineManager lineRepository = VpnLineManager.getInstance();

    /**
     * initViews must run first because bindClickListeners attaches listeners to the views that
     * initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        initViews();
        bindClickListeners();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        LogUtil.logError(logTag, this + "onContentChanged");
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.cl2fc78e), 0);
    }


    /**
     * The progress message is shown on the calling thread and the fetch runs on a background
     * executor. The progress is only cancelled in LineRequestHandler.handleMessage, so it stays up
     * until a message reaches requestHandler.
     */
    private void loadLines(final boolean starting) {
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                lineRepository.fetchLinesAndNotify(getApplicationContext(), starting, requestHandler);
            }
        });
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });

    }

    /**
     * appMessage and requestHandler must both exist before loadLines is called at the end.
     * Otherwise showProgress, or the background fetch that reads requestHandler, would hit null.
     */
    private void initViews() {
        bannerAdView = (BannerInAdView) findViewById(R.id.line_top_banner);
        backButton = (LinearLayout) findViewById(R.id.actionbar_back_btn);
        rightImage = (ImageView) findViewById(R.id.action_bar_right_img);
        rightImage.setVisibility(View.VISIBLE);
        tabView = (TabTwoView) findViewById(R.id.lines_tab);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        tabView.setOnTabClickListener(this);
        linesViewPager = (NoScrollViewPager) findViewById(R.id.lines_viewpager);
        isStarting = getIntent().getBooleanExtra("isStarting", false);
        linePosition = getIntent().getStringExtra("position");
        LogUtil.logError(logTag, "line position:" + linePosition);
        // Both fragments receive the same line position and differ only in the FRAGMENT_A or
        // FRAGMENT_B kind. The list order sets their pager indexes to 0 and 1, and the tab code
        // relies on those indexes.
        fragmentA = VpnLineFragment.newInstance(VpnLineFragment.FRAGMENT_A, linePosition);
        fragmentB = VpnLineFragment.newInstance(VpnLineFragment.FRAGMENT_B, linePosition);
        LogUtil.logError("#####", "new fragmentA and fragmentB");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fragmentA);
        fragments.add(fragmentB);


        LinesViewPagerAdapter pagerAdapter = new LinesViewPagerAdapter(getSupportFragmentManager(), fragments);
        linesViewPager.setAdapter(pagerAdapter);
        linesViewPager.addOnPageChangeListener(this);

        requestHandler = new LineRequestHandler(this);

        appMessage = new AppMessage();
        titleView.setText(getString(R.string.line_module_title));
        loadLines(isStarting);
    }


    /**
     * The "Module_more_lies" preference is read again on every resume, so a change made elsewhere
     * takes effect when the user returns. When it is false, the tabs and help icon are hidden and
     * the pager is forced to page 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        moduleMoreLines = VpnUtils.getBooleanPref(this, "Module_more_lies", false);
        if (moduleMoreLines) {
            tabView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            rightImage.setVisibility(View.VISIBLE);

            restoreSelectedTab();
            // The 100 ms delayed message with what 1 is handled by helpHandler, which decides
            // whether to show the help overlay.
            helpHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            tabView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.GONE);

            linesViewPager.setCurrentItem(0);
        }

        // This runs on every resume, but the banner is only touched when the computed login state
        // differs from adsState.
        updateAdState();

    }

    /**
     * Any saved value other than 1, including the default 0, selects tab A and page 0.
     */
    private void restoreSelectedTab() {
        int seleted = VpnUtils.getIntPref(this, "line_selected_tab", 0);
        if (seleted == 1) {
            tabView.selectTabB();
            linesViewPager.setCurrentItem(1);
        } else {
            tabView.selectTabA();
            linesViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Persists the page as the selected tab and refreshes only the fragment now shown, whereas
     * onTabClick refreshes both.
     */
    @Override
    public void onPageSelected(int position) {
        selectedTab = position;
        VpnUtils.putIntPref(this, "line_selected_tab", position);
        if (position == 0) {
            tabView.selectTabA();
            fragmentA.refreshAdapter();
        } else if (position == 1) {
            tabView.selectTabB();
            fragmentB.refreshAdapter();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRetry() {
        loadLines(isStarting);
    }

    @Override
    public void onLineSwitch() {
    }

    /**
     * Both fragments receive the same state and flag. An exception from either is discarded, and
     * if fragmentA throws, fragmentB is not updated.
     */
    public void applyLineState(int state, boolean designionable) {
        try {
            fragmentA.updateState(state, designionable);
            fragmentB.updateState(state, designionable);
        } catch (Exception e) {
        }
    }


    /**
     * Created during construction, so it is bound to the main thread's looper. Message what 1
     * shows help only while "first_show_help" is still true, and its default of true means a fresh
     * install sees it once.
     */
    private Handler helpHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (VpnUtils.getBooleanPref(SelectServiceActivity.this, "first_show_help", true)) {
                        showHelp();
                    }
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * The flag is cleared before anything else, so later resumes do not show help again, while the
     * action bar icon can still open it at any time. The overlay is added straight onto the decor
     * view, and the close button removes it.
     */
    public void showHelp() {
        VpnUtils.putBooleanPref(this, "first_show_help", false);
        final FrameLayout fl = (FrameLayout) getWindow().getDecorView();
        final View mainView = View.inflate(this, R.layout.layout_lines_help_aa, null);

        LinearLayout helpGroup = (LinearLayout) mainView.findViewById(R.id.introduce_bottom_points);
        // These are the first three children of the indicator group. All are enabled and then the
        // first is disabled, because a disabled dot marks the current help page.
        final ImageView[] pics = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            pics[i] = (ImageView) helpGroup.getChildAt(i);
            pics[i].setEnabled(true);
            pics[i].setTag(i);
        }
        pics[0].setEnabled(false);

        ViewPager helpPager = (ViewPager) mainView.findViewById(R.id.id_viewpager_helper);
        mainView.findViewById(R.id.id_close_helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fl.removeView(mainView);
                // Closing help sends the in.eltedor.show_stick broadcast for any receivers listening
                // for it.
                SelectServiceActivity.this.sendBroadcast(new Intent("in.eltedor.show_stick"));
            }
        });


        // Each of the three pages is inflated once and reused. The adapter returns the view itself
        // as the page key, so isViewFromObject is a plain identity check.
        View bava, babb, babc;
        bava = View.inflate(this, R.layout.layout_lines_helper_ba, null);
        babb = View.inflate(this, R.layout.layout_lines_helper_bb, null);
        babc = View.inflate(this, R.layout.layout_lines_helper_bc, null);
        final List<View> helper = new ArrayList<View>();
        helper.add(bava);
        helper.add(babb);
        helper.add(babc);
        helpPager.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return helper.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(helper.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(helper.get(position));
                return helper.get(position);
            }
        });
        // lastPosition remembers the previously marked dot. For example, going from page 0 to page
        // 2 disables pics[2], re-enables pics[0] and stores 2.
        helpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int lastPosition = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position < 0 || position > 4 - 1) {
                    return;
                }
                pics[position].setEnabled(false);
                pics[lastPosition].setEnabled(true);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The overlay is added last, so it is drawn above the activity's whole content.
        fl.addView(mainView);
    }

    /**
     * Saves the same preference as onPageSelected before moving the pager, then refreshes both
     * fragments whatever the page.
     */
    @Override
    public void onTabClick(int index) {
        selectedTab = index;
        VpnUtils.putIntPref(this, "line_selected_tab", index);
        linesViewPager.setCurrentItem(index);
        fragmentA.refreshAdapter();
        fragmentB.refreshAdapter();
    }

    /**
     * On a load error the banner is hidden. Clicks are routed through UrlRouter with the unit id
     * last loaded and the view's name.
     */
    BannerAdListener bannerAdListener = new BannerAdListener() {

        @Override
        public void onError(BannerInAdView view, AdError error) {
            bannerAdView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(BannerInAdView view) {
        }

        @Override
        public void onAdClicked(BannerInAdView view, String url) {
            UrlRouter.openUrlWithStat(SelectServiceActivity.this, url, adUnitId, view.getName());
        }

        @Override
        public void onLoggingImpression(BannerInAdView view) {

        }

        @Override
        public void onBannerDismissed(BannerInAdView view) {

        }

        @Override
        public void onShowBanner(BannerInAdView view) {

        }
    };

    /**
     * 处理广告展示
     */
    private void updateAdState() {
        int state;
        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            if (UserSession.getInstance().isVip(getApplicationContext())) {
                state = 3;
            } else {
                state = 2;
            }
        } else {
            state = 1;
        }
        LogUtil.logError(logTag, "new state:" + state + ", ads state ：" + adsState);
        if (state != adsState) {
            LogUtil.logError(logTag, "登录状态变了");
            adsState = state;
            // A VIP user, or a disabled "module_common_ads" preference, hides the banner instead
            // of loading one.
            if (!UserSession.getInstance().isVip(getApplicationContext()) && VpnUtils.getBooleanPref(getApplicationContext(), "module_common_ads", false)) {
                bannerAdView.setVisibility(View.VISIBLE);
                adUnitId = UserSession.getInstance().isLoggedIn(getApplicationContext())?900:1700;
                LogUtil.logError(logTag, "unitId:"+adUnitId);
                bannerAdView.setAdUnitId(adUnitId);
                bannerAdView.setBannerAdInListener(bannerAdListener);
                bannerAdView.loadAds();
            } else {
                bannerAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep a finished
     * activity alive. Once the activity is gone, messages are dropped.
     */
    public static class LineRequestHandler extends Handler {
        private final String tag = LineRequestHandler.class.getSimpleName();
        WeakReference<SelectServiceActivity> activityRef;

        public LineRequestHandler(SelectServiceActivity activity) {
            activityRef = new WeakReference<SelectServiceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SelectServiceActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.appMessage.cancelProgress();
            LogUtil.logError("#####", "收到请求线路结束的hanler,what" + msg.what);
            // what 1 and what 0 become line states 1 and 0, and any other value only cancels the
            // progress. The fragments' second flag is true when the screen was not opened with
            // isStarting.
            if (msg.what == 1) {
                activity.applyLineState(1, !activity.isStarting);
            } else if (msg.what == 0) {
                activity.applyLineState(0, !activity.isStarting);
            }
        }

    }


}
