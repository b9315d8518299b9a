/*
 * Shows tickets that can no longer be used in a two-page ViewPager, with a clickable label for
 * each page and an underline that slides with the swipe. initViews reads the ticket type from the
 * launching intent, builds one TicketsListFragment per status and wires up the pager. initTabLine
 * then measures the screen so the page listener can place the underline. Tab taps go through
 * selectTab and swipes through onPageSelected, and both end in updateTabColors, so the highlighted
 * label follows the visible page. Each click is also reported to the click-tracking aspect through
 * a join point whose static part is built once in the static initializer.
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

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class InvalidTicketsActivity extends BaseActivity implements View.OnClickListener, TicketsListFragment.OnTicketsListener{
    /**
     * Built once when the class loads and reused by every onClick call to create that click's join
     * point.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    private String tag = "InvalidTicketsActivity";

    private ViewPager viewPager;

    private TextView usedTab;

    private TextView overdueTab;

    private View tabLine;

    /**
     * Width of one tab in pixels, since the two tabs share the screen equally; set in initTabLine.
     */
    private int halfScreenWidth;

    /**
     * Left margin that centres the underline within a tab; stays 0 until initTabLine runs.
     */
    private int tabOffset = 0;

    /**
     * Page index last reported by onPageSelected; the scroll listener compares it with the
     * scrolled position to tell which way the underline is moving.
     */
    private int currentPage;

    private List<Fragment> fragments;

    private CouponViewPagerAdapter pagerAdapter;

    /**
     * Taken from the intent; 3 picks the alternate title, and every value is passed on to both
     * fragments.
     */
    private int ticketType = 0;

    static {
        initJoinPoints();
    }

    // static part of the join point handed to the click tracking advice
    private static void initJoinPoints() {
        Factory factory = new Factory("InvalidTicketsActivity.java", InvalidTicketsActivity.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "in.eltedor.ui.mytickets.InvalidTicketsActivity", "android.view.View", "v", "",
                "void"), 159);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_tickets);

        initViews();
    }

    private void initViews(){
        // Defaults to 0 when the extra is absent.
        ticketType = getIntent().getIntExtra("ticketType", 0);

        findViewById(R.id.id_title_bottom_line).setVisibility(View.GONE);
        TextView titleTv = (TextView)findViewById(R.id.actionbar_title);
        if (ticketType == 3) {
            titleTv.setText(getString(R.string.coupon_invalid_1));
        }
        else
        {
            titleTv.setText(getString(R.string.coupon_invalid_0));
        }
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.invalid_tickets_viewpager);

        findViewById(R.id.id_tv_unused).setVisibility(View.GONE);
        usedTab = (TextView)findViewById(R.id.id_tv_used);
        overdueTab = (TextView)findViewById(R.id.id_tv_overdue);

        usedTab.setOnClickListener(this);
        overdueTab.setOnClickListener(this);

        fragments = new ArrayList<>();

        // Entry i becomes the status for page i, so index 0 feeds the used tab and index 1 the
        // overdue tab, matching the indices used in onClick and updateTabColors.
        int[] ticketStatus = {1, -1};
        for(int i = 0; i < ticketStatus.length; i++) {
            fragments.add(TicketsListFragment.newInstance(ticketType, ticketStatus[i]));
        }
        pagerAdapter = new CouponViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both fragments created, so switching tabs does not
        // rebuild a list.
        viewPager.setOffscreenPageLimit(2);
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
                // Dragging forward from page 0: a 1080 px screen gives halfScreenWidth 540, and a
                // 100 px line gives tabOffset 220. At positionOffset 0.5 the margin is 0 + 270 +
                // 220 = 490, halfway between the two tab positions.
                if (currentPage == 0 && position == 0) {
                    lp.leftMargin = (int)(currentPage * halfScreenWidth + positionOffset * halfScreenWidth) + tabOffset;
                }
                else if (currentPage == 1 && position == 0) {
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

        // onPageScrolled reads tabLine, halfScreenWidth and tabOffset, which hold usable values
        // only after this runs.
        initTabLine();
    }

    private void initTabLine() {
        tabLine = findViewById(R.id.id_view_tabline);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        halfScreenWidth = outMetrics.widthPixels / 2;

        ViewGroup.LayoutParams lp = tabLine.getLayoutParams();
        // Uses lp.width as a pixel count, so the layout must give the line a fixed width; the
        // spare space is halved, e.g. (540 - 100) / 2 = 220.
        tabOffset = (halfScreenWidth - lp.width) / 2;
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
                            finish();
                            break;

                        case R.id.id_tv_used:
                        {
                            selectTab(0);
                        }
                        break;

                        case R.id.id_tv_overdue:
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
        // Recolours directly because setCurrentItem on the page already shown fires no
        // onPageSelected.
        updateTabColors(page_num);
        viewPager.setCurrentItem(page_num);
    }

    private void updateTabColors(int selectedTab) {
        // Both labels are reset first so that only the selected one keeps the highlight; an index
        // other than 0 or 1 leaves both plain.
        usedTab.setTextColor(getResources().getColor(R.color.cl_common_text_color));
        overdueTab.setTextColor(getResources().getColor(R.color.cl_common_text_color));

        switch(selectedTab) {
            case 0:
                usedTab.setTextColor(getResources().getColor(R.color.title_bg));
                break;

            case 1:
                overdueTab.setTextColor(getResources().getColor(R.color.title_bg));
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

    /**
     * Counts are not shown on this screen, so the tab labels are never rewritten here.
     */
    @Override
    public void onListLoaded(int type, int count) {

    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Serves the given fragment list in order; the page count is the list size.
     */
    public class CouponViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        CouponViewPagerAdapter(FragmentManager fm, List<Fragment> frags) {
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
