/*
 * Hosts the news channel tabs. A ViewPager holds one DiscoveryFragment per entry of
 * categoryTitles, and a TabLayout is linked to it. Views are looked up in onCreate. The fragments,
 * adapter and listeners are created in the first onResume, and the initialized flag keeps later
 * resumes from building them again.
 */
package in.eltedor.ui.discovery;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.DiscoveryFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现 - 娱乐/体育/军事/科技/财经/时尚/头条
 */
public class FindAty extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    /**
     * Each title sets a tab's position and label and is passed to its fragment as fragmentName,
     * which DiscoveryFragment maps to an API channel. A new title needs a matching case there, or
     * it loads the "top" channel.
     */
    private String[] categoryTitles = new String[]{"头条", "社会", "国内", "国际",
            "娱乐", "体育", "军事", "科技", "财经", "时尚"};

    private boolean initialized = false;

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

    /**
     * 创生
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_discovery);

        initViews();
    }

    /**
     * 初始化碎片
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Without this flag every resume, such as returning from another screen, would build a new
        // adapter and new fragments and add the listeners again.
        if (!initialized) {
            setupFragments();
            registerListeners();
            initialized = true;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.discovery_tablayout);
        viewPager = (ViewPager) findViewById(R.id.discovery_viewpager);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.main_tab_find);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
    }

    /**
     * 设置碎片
     */
    private void setupFragments() {

        List<Fragment> fragmentList = new ArrayList<>();

        // Fragments are added in the same order as categoryTitles, so index i of the list and of
        // the array describe the same tab in the adapter.
        for (String fragmentName : categoryTitles) {
            fragmentList.add(DiscoveryFragment.newInstance(fragmentName));
        }

        //设置分页适配器。
        DiscoveryFragmentAdapter adapter = new DiscoveryFragmentAdapter(getSupportFragmentManager(), categoryTitles, fragmentList);
        viewPager.setAdapter(adapter);
        // This runs after setAdapter so the TabLayout builds its tabs from the adapter that is
        // already set.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 注册监听
     */
    private void registerListeners() {
        // Both listeners are added only once, because registerListeners runs inside the
        // initialized guard in onResume.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * 点击响应
     */
    @Override
    public void onClick(View v) {
        // The action bar back button closes this screen.
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
        }
    }


}
