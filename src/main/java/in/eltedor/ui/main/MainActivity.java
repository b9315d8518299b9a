/*
 * Hosts the four main tab fragments in a pager that cannot be swiped and routes tab choices from
 * the bottom navigation to it. The pages list fixes each tab's position. onSelect moves the pager
 * and remembers currentPage, while the me tab opens a separate activity and then restores the tab
 * that was showing. The page extra chooses the tab both on creation and when the activity is
 * reused, and a start_vpn command in a later intent becomes a broadcast.
 */
package in.eltedor.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.Constants;
import in.eltedor.common.util.LogUtil;
import in.eltedor.ui.main.discovery.NewsFragment;
import in.eltedor.ui.main.vpn.VpnFragment;
import in.eltedor.ui.user.MineAty;
import in.eltedor.view.nav.NavigationView;

import java.util.Arrays;
import java.util.List;

/**
 * 主界面：底部导航切换 VPN、充值、视频、发现页面，“我的”打开个人中心。
 * 启动参数 "page" 为 NavigationView 的 tab 名，"cmd" 交给 VpnFragment。
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationReselectListener {

    private static final String PAGE_KEY = "page";
    private static final String CMD_KEY = "cmd";

    /** ViewPager 中的页面，顺序即位置 */
    private final List<String> pages = Arrays.asList(NavigationView.TAB_VPN, NavigationView.TAB_RECHARGE,
            NavigationView.TAB_VIDEO, NavigationView.TAB_FIND);

    private MainViewPager viewPager;
    private NavigationView navigationView;
    private String currentPage = NavigationView.TAB_VPN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The command is captured by the adapter below and passed to the VPN fragment when the
        // adapter creates it.
        final String cmd = getIntent().getStringExtra(CMD_KEY);

        viewPager = (MainViewPager) findViewById(R.id.main_view_pager);
        // With swiping off, pages change only through the navigation; an offscreen limit equal to
        // the page count keeps all four fragments once they are made.
        viewPager.setScroll(false);
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Fragments are chosen by the tag at each position in pages, so positions stay in
                // step with that list; the VPN tab falls to the default branch.
                switch (pages.get(position)) {
                    case NavigationView.TAB_RECHARGE:
                        return new ChargeFragment();
                    case NavigationView.TAB_VIDEO:
                        return new VideoFragment();
                    case NavigationView.TAB_FIND:
                        return new NewsFragment();
                    default:
                        return VpnFragment.newInstance(cmd);
                }
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });

        navigationView = (NavigationView) findViewById(R.id.main_navigation);
        navigationView.setSelectedLitener(this);
        showPage(getIntent().getStringExtra(PAGE_KEY));

        ServiceApi serviceApi = new ServiceApi();
        serviceApi.updateModuleControl(getApplicationContext());
        serviceApi.loadShareMsg(getApplicationContext());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this latest intent.
        setIntent(intent);
        showPage(intent.getStringExtra(PAGE_KEY));
        // Only the cmd of a reused activity becomes a broadcast, matched case-insensitively; the
        // first cmd reaches the VPN fragment through newInstance.
        if ("start_vpn".equalsIgnoreCase(intent.getStringExtra(CMD_KEY))) {
            sendBroadcast(new Intent(Constants.START_VPN_ACTION));
        }
    }

    private void showPage(String page) {
        // An empty or missing page extra keeps the current tab, which starts as the VPN tab.
        navigationView.setSelect(TextUtils.isEmpty(page) ? currentPage : page);
    }

    @Override
    public void onSelect(String tag) {
        LogUtil.logInfo(pageTag, "select tab:" + tag);
        if (NavigationView.TAB_ME.equals(tag)) {
            // 个人中心是独立页面，导航退回当前页（在本次选择结束后，NavigationView 才更新当前按钮）
            startActivity(new Intent(this, MineAty.class));
            // Posting defers the reset until after the current selection has finished, so it is
            // not overwritten by the selection of the me button.
            navigationView.post(new Runnable() {
                @Override
                public void run() {
                    navigationView.setSelect(currentPage);
                }
            });
        } else if (pages.contains(tag)) {
            // Tags that are not in pages and are not the me tab change nothing; e.g. TAB_FIND maps
            // to position 3.
            currentPage = tag;
            viewPager.setCurrentItem(pages.indexOf(tag));
        }
    }
}
