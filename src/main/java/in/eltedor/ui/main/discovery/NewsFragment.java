/*
 * Hosts the news channels as tabs above a ViewPager. initViews finds the views, builds one
 * DiscoveryFragment per entry of channelTitles in the same order, and links the tab bar to the
 * pager through DiscoveryFragmentAdapter. It then attaches the tab and page listeners. Tab labels
 * and pages both come from channelTitles, so that array's order sets both.
 */
package in.eltedor.ui.main.discovery;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import in.eltedor.BaseFragment;
import in.eltedor.R;
import in.eltedor.adapter.DiscoveryFragmentAdapter;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.ui.discovery.DiscoveryFragment;

import java.util.ArrayList;

public class NewsFragment extends BaseFragment {

    private final String tag = NewsFragment.class.getSimpleName();

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private DiscoveryFragmentAdapter pagerAdapter;

    /**
     * Each title is also the value DiscoveryFragment maps to its request type, so every entry here
     * needs a case in toApiChannel or it falls back to "top".
     */
    private String[] channelTitles = new String[]{
            "头条", "社会", "国内", "国际", "娱乐",
            "体育", "军事", "科技", "财经", "时尚",
    };

    @Override
    protected int getLayoutId() {
        return R.layout.aty_discovery;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupAdapter();
        bindListeners();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

    }

    private void bindViews(View rootView) {
        View statusBarView = rootView.findViewById(R.id.id_find_status_bar);
        // The status-bar spacer takes the status bar's height only from KitKat on; below that it
        // keeps the layout's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarView.getLayoutParams().height = DeviceInfo.getStatusBarHeight(activity);
        }
        tabLayout = (TabLayout) rootView.findViewById(R.id.discovery_tablayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.discovery_viewpager);
        // INVISIBLE rather than GONE keeps the back button's space in the action bar, so the title
        // stays where the layout puts it.
        rootView.findViewById(R.id.actionbar_back_btn).setVisibility(View.INVISIBLE);
        ((TextView) rootView.findViewById(R.id.actionbar_title)).setText(R.string.main_tab_find);
    }

    private void setupAdapter(){
        final ArrayList<Fragment> fragments = new ArrayList<>();
        for (String channelTitle : channelTitles) {
            // Each channel fragment receives its title through newInstance, which stores it in the
            // fragment's arguments.
            fragments.add(DiscoveryFragment.newInstance(channelTitle));
        }
        // Uses the child fragment manager, so the channel fragments belong to this fragment and go
        // with it.
        pagerAdapter = new DiscoveryFragmentAdapter(getChildFragmentManager(), channelTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the pager's adapter, so it must run after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void bindListeners() {
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
