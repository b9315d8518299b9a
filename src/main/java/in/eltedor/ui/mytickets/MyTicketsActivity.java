/*
 * Shows the user's tickets in two pages, unused and used, each a TicketsListFragment, with a label
 * for each page above a ViewPager and an underline that follows the swipe. initViews builds the
 * fragments, registers the page listener and measures the tabs in initTabLine. It then opens a
 * start page chosen from the intent's "from" extra or, when that extra is absent, from the page
 * saved in preferences. currentPage, kept current by onPageSelected, is saved when the user leaves
 * through the back key or the toolbar back button. Fragments report their list sizes through
 * onListLoaded, which appends the count to the matching tab label.
 */
package in.eltedor.ui.mytickets;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.VpnUtils;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MyTicketsActivity extends BaseActivity implements View.OnClickListener, TicketsListFragment.OnTicketsListener {
    /**
     * Intent extra naming where the screen was opened from; initViews compares it
     * case-insensitively with the source values below.
     */
    public static final String EXTRA_FROM = "from";
    public static final String SOURCE_DISCOUNT = "DISCOUNT";
    public static final String SOURCE_EXCHANGE = "EXCHANGE";

    /**
     * Types passed to TicketsListFragment.newInstance; UNUSED and USED also pick which tab
     * onListLoaded relabels.
     */
    public static final int TICKET_TYPE_ALL = 1;
    public static final int TICKET_TYPE_UNUSED = 2;
    public static final int TICKET_TYPE_USED = 3;

    /**
     * Built once when the class loads and reused by every onClick call to create that click's join
     * point.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    private ViewPager viewPager;

    private TextView unusedTab;

    private TextView usedTab;

    private View tabLine;

    private int halfScreenWidth;

    private int tabOffset = 0;

    /**
     * Changed only by onPageSelected, so during a drag it still holds the page the drag started
     * from.
     */
    private int currentPage = 0;

    private List<Fragment> fragments;

    private TicketsPagerAdapter pagerAdapter;

    /**
     * Becomes null when the intent carries no extra, which makes initViews open the saved page
     * instead.
     */
    private String fromSource = "";

    /**
     * Preference key for the last page; only 0 or 1 is ever written, because the value always
     * comes from currentPage.
     */
    private String PREF_LAST_PAGE_KEY = "lastShowPage";

    static {
        initJoinPoints();
    }

    // static part of the join point handed to the click tracking advice
    private static void initJoinPoints() {
        Factory factory = new Factory("MyTicketsActivity.java", MyTicketsActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "in.eltedor.ui.mytickets.MyTicketsActivity", "android.view.View", "v", "", "void"),
                178);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytickets);

        fromSource = getIntent().getStringExtra(EXTRA_FROM);
        initViews();
    }

    private void initViews(){
        ((TextView)findViewById(R.id.actionbar_title)).setText(getString(R.string.mine_card_str));

        findViewById(R.id.id_title_bottom_line).setVisibility(View.GONE);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.id_tickets_viewpager);

        unusedTab = (TextView)findViewById(R.id.id_tv_unused);
        // Set in code from the same strings that onListLoaded later reuses to add a count suffix.
        unusedTab.setText(getString(R.string.coupon_0));
        usedTab = (TextView)findViewById(R.id.id_tv_used);
        usedTab.setText(getString(R.string.coupon_1));

        findViewById(R.id.id_tv_overdue).setVisibility(View.GONE);

        unusedTab.setOnClickListener(this);
        usedTab.setOnClickListener(this);

        fragments = new ArrayList<>();

        // Both pages use status 0 and differ only by type; the loop takes its length from
        // ticketStatus, so the two arrays must stay the same length.
        int[] ticketStatus = {0, 0};
        int[] ticketType = {TICKET_TYPE_UNUSED, TICKET_TYPE_USED };

        for(int i = 0; i < ticketStatus.length; i++) {
            fragments.add(TicketsListFragment.newInstance(ticketType[i], ticketStatus[i]));
        }
        pagerAdapter = new TicketsPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        //update tab color when page switch over
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
                currentPage = position;
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cast requires the underline's parent to be a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                // At rest on page 0 the offset is 0, which leaves the line at tabOffset; a full
                // drag adds halfScreenWidth and puts it under the second tab.
                if (currentPage == 0 && position == 0) {
                    lp.leftMargin = (int)(currentPage * halfScreenWidth + positionOffset * halfScreenWidth) + tabOffset;
                }
                else if (currentPage == 1 && position == 0) {
                    // Returning from page 1 reports position 0 with an offset shrinking toward 0,
                    // so offset - 1 pulls the line back: with halfScreenWidth 360 and tabOffset
                    // 140, an offset of 0.5 gives 360 - 180 + 140 = 320.
                    lp.leftMargin = (int)(currentPage * halfScreenWidth + (positionOffset - 1) * halfScreenWidth) + tabOffset;

                }
                else if (currentPage == 1 && position == 1) {
                    lp.leftMargin = (int)(currentPage * halfScreenWidth + positionOffset * halfScreenWidth) + tabOffset;
                }
                else if (currentPage == 2 && position == 1) {
                    lp.leftMargin = (int)(currentPage * halfScreenWidth + (positionOffset - 1) * halfScreenWidth) + tabOffset;

                }

                tabLine.setLayoutParams(lp);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Must run before the start page is chosen below, because selectTab moves the pager, whose
        // scroll callbacks use the fields set here.
        initTabLine();

        if (fromSource != null) {
            // "vip" and EXCHANGE open the used tab and DISCOUNT the unused tab. Any other non-null
            // value calls no selectTab, leaving the pager on page 0 with neither label
            // highlighted.
            if (fromSource.equalsIgnoreCase("vip") || fromSource.equalsIgnoreCase(MyTicketsActivity.SOURCE_EXCHANGE))
                selectTab(1);
            else if (fromSource.equalsIgnoreCase(MyTicketsActivity.SOURCE_DISCOUNT))
                selectTab(0);
        }
        else {
            // Falls back to page 0 when nothing has been saved yet.
            int showPage = VpnUtils.getIntPref(getApplicationContext(), PREF_LAST_PAGE_KEY, 0);
            selectTab(showPage);
        }
    }

    private void initTabLine() {
        tabLine = findViewById(R.id.id_view_tabline);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        halfScreenWidth = outMetrics.widthPixels / 2;

        ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
        // Uses lp.width as a pixel count, so the line needs a fixed width; e.g. halfScreenWidth
        // 360 and an 80 px line give (360 - 80) / 2 = 140.
        tabOffset = (halfScreenWidth - lp.width) / 2;
    }

    @Override
    public void onBackPressed() {
        // Saves the visible page before leaving so that the next opening without a from extra
        // returns to it.
        VpnUtils.putIntPref(getApplicationContext(), PREF_LAST_PAGE_KEY, currentPage);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        try {
            // Created before the switch so that the finally blocks can report the click even when
            // handling it throws.
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            try {
                try {
                    switch (v.getId())
                    {
                        case R.id.actionbar_back_btn:
                            // Same save as in onBackPressed, because this button calls finish
                            // directly and never goes through that callback.
                            VpnUtils.putIntPref(getApplicationContext(), PREF_LAST_PAGE_KEY, currentPage);
                            finish();
                            break;

                        case R.id.id_tv_unused:
                        {
                            selectTab(0);
                        }
                        break;

                        case R.id.id_tv_used:
                        {
                            selectTab(1);
                        }
                        break;

                        default:
                            break;
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                }
            } finally {
                com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged; sneakyThrow throws by itself, and the
            // throw keyword only satisfies Java's flow rules.
            throw sneakyThrow(throwable);
        }
    }

    private void selectTab(int page_num) {
        // Recolours directly because setCurrentItem on the page already shown, such as a saved
        // page 0, fires no onPageSelected.
        updateTabColors(page_num);
        viewPager.setCurrentItem(page_num);
    }

    private void updateTabColors(int selectedTab) {
        // Both labels are reset first so that only one keeps the highlight; an index other than 0
        // or 1 leaves both plain.
        unusedTab.setTextColor(getResources().getColor(R.color.cl_common_text_color));
        usedTab.setTextColor(getResources().getColor(R.color.cl_common_text_color));

        switch(selectedTab) {
            case 0:
                unusedTab.setTextColor(getResources().getColor(R.color.cl2fc78e));
                break;

            case 1:
                usedTab.setTextColor(getResources().getColor(R.color.cl2fc78e));
                break;

            default:
                break;

        }
    }

    @Override
    public void onSessionExpired() {
        showTokenError();
    }

    /**
     * Called back from a list fragment after an exchange; starts a token refresh, passing a null
     * Handler.
     */
    @Override
    public void onCouponExchanged() {
        (new ServiceApi()).refreshToken(getApplicationContext(), (Handler) null);
    }

    @Override
    public void onListLoaded(int type, int count) {
        // For example, a count of 3 for TICKET_TYPE_USED turns the used label into the coupon_1
        // string followed by "(3)"; any other type changes nothing.
        if (type == TICKET_TYPE_UNUSED)
        {
            unusedTab.setText(getString(R.string.coupon_0) + "(" + count + ")");
        }
        else if (type == TICKET_TYPE_USED)
        {
            usedTab.setText(getString(R.string.coupon_1) + "(" + count + ")");
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Serves the given fragment list in order; the page count is the list size.
     */
    class TicketsPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        TicketsPagerAdapter(FragmentManager fm, List<Fragment> frags) {
            super(fm);
            fragments = frags;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) { return fragments.get(position); }

        /**
         * Overridden empty, so the base adapter does not remove or save a page's fragment when
         * that page leaves the offscreen range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
