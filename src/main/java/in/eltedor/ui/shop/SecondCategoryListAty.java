/*
 * Shows the subcategories of one parent category as tabs or, when it has none, a single goods list
 * for the parent itself. start() passes the parent id and a title in the Intent. onCreate builds
 * the views first and then runs parseArguments, which may take the id from a link and calls
 * loadCategories. That request runs on a background executor and returns through handler, which
 * either fills the categories and fragments lists behind the pager with one SecondCategoryFragment
 * per subcategory, or calls showGoodsFragment. Error statuses end as toasts, except two codes that
 * are silent.
 */
package in.eltedor.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.CategoryDetailFragAdp;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlUtils;
import in.eltedor.entity.Category;
import in.eltedor.entity.Fields;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecondCategoryListAty extends BaseActivity implements View.OnClickListener {
    private static final String EXTRA_CATEGORY_ID = "category_id";
    private static final String TAG = SecondCategoryListAty.class.getSimpleName();
    private static final String EXTRA_CATEGORY_NAME = "category_name";

    private TextView titleView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FrameLayout goodsContainer;
    private FragmentStatePagerAdapter pagerAdapter;
    private AppMessage appMessage;

    private List<Category> categories = new ArrayList<>();
    /**
     * Filled in the same order as categories, so page i belongs to subcategory i; both lists were
     * given to the pager adapter in initViews.
     */
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Parent id taken from the Intent or from a link; it stays 0 when neither gives a positive id,
     * and then nothing is loaded.
     */
    private long categoryId;

    /**
     * The id is stored as the category whose children this screen lists.
     */
    public static void start(Context context, long parentId, String categoryName){
        LogUtil.logError(TAG, "parentId:" + parentId);
        Intent intent = new Intent(context, SecondCategoryListAty.class);
        intent.putExtra(EXTRA_CATEGORY_ID, parentId);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);
        context.startActivity(intent);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Closes the progress shown by loadCategories for every result, and does nothing more
            // once the activity is finishing.
            appMessage.cancelProgress();
            if(isFinishing()){
                return true;
            }
            switch (msg.what){
                case 1:
                    ServiceData serviceData = (ServiceData) msg.obj;
                    Fields fields = serviceData.getFields();
                    // Tabs are built only when the response has a page with a positive page size
                    // and at least one subcategory; any other successful response shows the
                    // parent's goods directly instead.
                    if(fields != null && fields.getPage() != null && fields.getCategorys() != null && fields.getPage().getPageSize() > 0 && fields.getCategorys().size() > 0){
                        categories.clear();
                        categories.addAll(fields.getCategorys());
                        // Hides the single-list container and shows the tab strip and pager, the
                        // reverse of showGoodsFragment.
                        goodsContainer.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.VISIBLE);
                        for (Category category : categories){
                            fragments.add(SecondCategoryFragment.newInstance(category.getCategoryId()));
                        }
                        // The pager adapter was built with these lists, and setupWithViewPager
                        // ties the tab strip to the pager, so this call brings the new pages and
                        // tabs on screen.
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        showGoodsFragment(categoryId);
                    }
                    break;
                // no response from the server
                case 4097:
                    ToastUtil.showToast(SecondCategoryListAty.this, getString(R.string.common_bad_net));
                    break;
                // these statuses show no message
                case 8193:
                case 8194:
                    break;
                // Any other server status shows the server's message, which loadCategories put in
                // msg.obj.
                default:
                    ToastUtil.showError(SecondCategoryListAty.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_second_category);
        // initViews must run first, because parseArguments sets the title view and loadCategories
        // uses appMessage, and the handler later uses the views.
        initViews();
        parseArguments();
    }

    private void initViews() {
        appMessage = new AppMessage();
        titleView = (TextView) findViewById(R.id.actionbar_title);
        tabLayout = (TabLayout) findViewById(R.id.id_second_c_tablayout);
        viewPager = (ViewPager) findViewById(R.id.id_second_c_viewpager);
        goodsContainer = (FrameLayout) findViewById(R.id.id_layout_goods_list);
        pagerAdapter = new CategoryDetailFragAdp(getSupportFragmentManager(), categories, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
    }

    private void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        categoryId = bundle.getLong(EXTRA_CATEGORY_ID, 0);
        String categoryName = bundle.getString(EXTRA_CATEGORY_NAME);
        // When no positive id came as an extra, the id is taken from the MessageInfo string if it
        // is a category link. The whole string is lower-cased first, so the query key is looked up
        // as categoryid. Example: a link ending in ?categoryId=42 gives the id 42.
        if (categoryId <= 0) {
            String info = bundle.getString("MessageInfo");
            if (info != null && info.toLowerCase().contains("speedin://category?")) {
                Map<String, String> map = UrlUtils.parseQueryParams(info.toLowerCase());
                if (map != null && !TextUtils.isEmpty(map.get("categoryid"))) {
                    categoryId = Long.valueOf(map.get("categoryid"));
                }
            }
        }
        // Without a name the title keeps the text it has from the layout.
        if (!TextUtils.isEmpty(categoryName)) {
            titleView.setText(categoryName);
        }
        if (categoryId > 0) {
            loadCategories(categoryId);
        }
    }


    private void loadCategories(long parentId) {
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("page", 1);
                // Asks only for the first page with up to 200 subcategories, so all children are
                // expected in one response; the device locale is sent as lang.
                params.put("pageSize", 200);
                params.put("parentCategoryId", parentId);
                params.put("time", TimeUtil.now());
                params.put("lang", DeviceInfo.getLocale(getApplicationContext()));
                ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.CategoryList, params);
                Message msg = handler.obtainMessage();
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        msg.what = 1;
                        msg.obj = serviceData;
                    } else {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                    }
                } else {
                    // No obj is set for this code, and the handler uses its own network error
                    // string for 4097.
                    msg.what = 4097;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Replaces whatever fragment is in the container, so only the newest list is shown.
     */
    private void showGoodsFragment(long categoryId) {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        goodsContainer.setVisibility(View.VISIBLE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.id_layout_goods_list, SecondCategoryFragment.newInstance(categoryId));
        // commitAllowingStateLoss lets the commit go through even when the handler fires after the
        // activity state was saved, at the cost of this change possibly being lost on restore.
        ft.commitAllowingStateLoss();
    }

    private void releaseResources() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
        }
    }
}
