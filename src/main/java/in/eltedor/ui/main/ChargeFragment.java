/*
 * Shows a grid of rechargeable goods categories with pull-to-refresh paging, and an ad banner
 * above it. Loading runs in a fixed order: initData reads a shop-config preference,
 * parseControlList turns it into a filter mode and an id list, and loadCategoryData then uses a
 * one-day preference cache or starts loadCategories. loadCategories makes two service calls on a
 * worker thread and posts the outcome to handler, which applies the filter, updates the adapter,
 * sets the allowed refresh directions and stops the spinner. The banner is rebuilt from a cached
 * JSON preference at start, when the ad listener fires and when the switch broadcast arrives.
 */
package in.eltedor.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import in.eltedor.BaseFragment;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.adapter.RechageLVAdapter;
import in.eltedor.callback.FlatListener;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.entity.AppFlat;
import in.eltedor.entity.Category;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Page;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.recharge.GoodsDetailActivity;
import in.eltedor.view.GridViewWithHeaderAndFooter;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;
import in.eltedor.common.util.VpnUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also the grid's item-click listener; the View.OnClickListener method is empty.
 */
public class ChargeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = ChargeFragment.class.getSimpleName();
    private GridViewWithHeaderAndFooter gridView;
    private SwipyRefreshLayout refreshLayout;
    private ImageView adImage;
    private RechageLVAdapter adapter;
    private List<Category> categories;
    /**
     * Page number of the last request; advanced on bottom pulls and rolled back by handler when a
     * request does not succeed.
     */
    private int currentPage = 1;
    /**
     * Set by onVisibleChanged and cleared by getLayoutId; initViews uses it to avoid a second load
     * when visibility has already been handled.
     */
    private boolean loaded;
    /**
     * Category ids parsed from shopConfig; used only when controlState is 2 or 3.
     */
    private List<String> controlList = new ArrayList();
    /**
     * Filter mode from parseControlList: 1 shows all, 2 keeps only listed ids, 3 removes listed
     * ids, 0 clears the list.
     */
    private int controlState;
    /**
     * Raw module_shop preference value; refreshed on each initData call.
     */
    private String shopConfig;
    private AdSwitchReceiver adSwitchReceiver;

    @Override
    protected int getLayoutId() {
        // Clearing the flag here resets it for each new view, before initViews checks it.
        this.loaded = false;
        return R.layout.fragment_recharge;
    }

    @Override
    protected void initViews(View fragmentRootView, Bundle savedInstanceState) {
        final View statusBar = fragmentRootView.findViewById(R.id.id_shop_status_bar);
        // From API 19 the status bar placeholder is stretched to the real status bar height.
        if (Build.VERSION.SDK_INT >= 19) {
            statusBar.getLayoutParams().height = DeviceInfo.getStatusBarHeight(this.activity);
        }
        TextView titleView = (TextView) fragmentRootView.findViewById(R.id.actionbar_title);
        titleView.setTextColor(ContextCompat.getColor(this.activity, R.color.cl333333));
        titleView.setText(R.string.main_tab_charge);
        fragmentRootView.findViewById(R.id.actionbar_back_btn).setVisibility(View.INVISIBLE);
        fragmentRootView.findViewById(R.id.id_view_custom_actionbar).setBackgroundColor(ContextCompat.getColor(this.activity, R.color.white));
        // Header and footer are inflated without a parent and then attached to the grid below.
        View headView = LayoutInflater.from(this.activity).inflate(R.layout.layout_head_goods, null);
        View footView = LayoutInflater.from(this.activity).inflate(R.layout.layout_more_goods, null);
        this.adImage = (ImageView) fragmentRootView.findViewById(R.id.id_iv_store_ads);

        this.gridView = (GridViewWithHeaderAndFooter) fragmentRootView.findViewById(R.id.id_gv_recharge);
        this.gridView.addHeaderView(headView);
        this.gridView.addFooterView(footView);
        this.categories = new ArrayList();
        this.adapter = new RechageLVAdapter(this.activity, this.categories);
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(this);
        this.refreshLayout = (SwipyRefreshLayout) fragmentRootView.findViewById(R.id.id_swipe_category_list);
        this.refreshLayout.setColorSchemeResources(new int[]{R.color.cl1cba9b});
        this.refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A top pull resets paging to 1. A bottom pull advances currentPage before the
                // request, and the handler rolls it back if the request fails.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    ChargeFragment.this.currentPage = 1;
                    ChargeFragment.this.loadCategories(ChargeFragment.this.currentPage);
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    ChargeFragment.this.currentPage++;
                    ChargeFragment.this.loadCategories(ChargeFragment.this.currentPage);
                }
            }
        });
        // This covers the case where the fragment is already visible when its views are built.
        // loaded is false at that point, because getLayoutId clears it and onVisibleChanged
        // sets it. shopConfig has not been read from preferences yet, so parseControlList sees
        // whatever value is left from an earlier initData.
        if (!this.loaded && getUserVisibleHint() && parseControlList()) {
            this.refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChargeFragment.this.refreshLayout.setRefreshing(true);
                }
            }, 500);
            loadCategories(1);
        }
        refreshAdBanner();
        // Registered on the hosting activity and unregistered in onDestroy, so both must stay
        // paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("in.eltedor.ad_switch_amount");
        this.adSwitchReceiver = new AdSwitchReceiver();
        this.activity.registerReceiver(this.adSwitchReceiver, intentFilter);
    }

    /**
     * Does a two-step lookup: first the root category id for "SpeedinGoods", then one page of its
     * child categories. Network work runs on a new thread; exactly one message is sent to handler
     * on every path.
     */
    private void loadCategories(final int currentPage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = ChargeFragment.this.handler.obtainMessage();
                RepMsg repMsg = new ServiceApi().getRootCategory(ChargeFragment.this.activity.getApplicationContext(), "SpeedinGoods");
                LogUtil.error(ChargeFragment.TAG, "请求到的商品信息 === " + repMsg);
                // Any root-lookup state other than 1 skips the list request and is forwarded to
                // the handler as-is.
                if (repMsg.getState() == 1) {
                    long prenterCategoryId = repMsg.getLongA();
                    Map<String, Object> params = new HashMap();
                    params.put("page", Integer.valueOf(currentPage));
                    // Pages are 200 items, so most stores fit on page 1.
                    params.put("pageSize", Integer.valueOf(200));
                    params.put("parentCategoryId", Long.valueOf(prenterCategoryId));
                    params.put("time", TimeUtil.getTime());
                    params.put("lang", DeviceInfo.getLocale(ChargeFragment.this.activity));
                    ServiceData data = new ServiceApi().fetchServiceData(ChargeFragment.this.activity.getApplicationContext(), ServicePath.UrlTypeEnum.CategoryList, params);
                    // A null reply becomes code 4097, which the handler shows as the bad-network
                    // toast; a non-1 status carries the server's message string for a toast.
                    if (data != null) {
                        if (data.getStatus() == 1) {
                            msg.what = 1;
                            msg.obj = data;
                        } else {
                            msg.what = data.getStatus();
                            msg.obj = data.getMsg();
                        }
                    } else {
                        msg.what = 4097;
                    }
                    ChargeFragment.this.handler.sendMessage(msg);
                    return;
                }
                // The root call's state and string go out unchanged, so a state of 1 never reaches
                // this point.
                msg.what = repMsg.getState();
                msg.obj = repMsg.getStrA();
                ChargeFragment.this.handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // Marks visibility handling as done so initViews does not start its own load later.
        this.loaded = true;
        if (visible) {
            initData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only positions inside the category list open the detail screen; taps mapping past its
        // end are ignored.
        if (this.categories.size() > 0 && position < this.categories.size()) {
            Intent intent = new Intent(this.activity, GoodsDetailActivity.class);
            intent.putExtra("goodsInfo", this.categories.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void initData() {
        // Reading the preference here must come before loadCategoryData, because parseControlList
        // depends on it.
        this.shopConfig = VpnUtils.getStringPref(this.activity, "module_shop", "");
        loadCategoryData();
        Map<String, Object> eventProperties = new HashMap();
        eventProperties.put("page_title", "商城");
        forwardEvent("$AppViewScreen", eventProperties);
        // The ad load reports back through flatListener, which redraws the banner.
        new ServiceApi().loadAd(this.activity, "700", this.flatListener);
    }

    /**
     * Does nothing when categories are already shown or when parseControlList returns false.
     * Otherwise it shows the spinner and prefers the cached list while it is less than a day old.
     */
    private void loadCategoryData() {
        if (this.categories.size() <= 0 && parseControlList()) {
            this.refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChargeFragment.this.refreshLayout.setRefreshing(true);
                }
            }, 500);
            // 86400000 ms is 24 hours: with a save time of T, any time after T + 86400000 forces a
            // fresh request for page 1.
            if (System.currentTimeMillis() > VpnUtils.getLongPref(this.activity, "last_time_local_goods_category_list", 0) + 86400000) {
                loadCategories(1);
                return;
            }
            String categoryList = VpnUtils.getStringPref(this.activity, "local_goods_category_list", "");
            if (TextUtils.isEmpty(categoryList)) {
                loadCategories(1);
                return;
            }
            // Cached JSON is filtered like fresh data; an unparsable or empty cache falls back to
            // a network load.
            List<Category> list = JsonUtils.fromJsonArray(categoryList, Category[].class);
            if (list != null && list.size() > 0) {
                this.categories.clear();
                this.categories.addAll(list);
                applyControlFilter();
                this.adapter.notifyDataSetChanged();
                // Code 8194 only stops the spinner; the handler treats it like success, so
                // currentPage is not rolled back.
                this.handler.sendEmptyMessage(8194);
                return;
            }
            loadCategories(1);
        }
    }

    /**
     * Checks markers in a fixed order: "*" first, then "_", then "^". Example: "12_34" gives state
     * 2 with ids [12, 34]; "12^34" gives state 3; "12" or an empty value gives state 0 and returns
     * false, so no load starts. With "12_34^5" the underscore wins and the ids are ["12", "34^5"].
     */
    private boolean parseControlList() {
        if (TextUtils.isEmpty(this.shopConfig)) {
            this.controlState = 0;
        } else if (this.shopConfig.contains("*")) {
            this.controlState = 1;
            this.controlList.clear();
            return true;
        } else {
            String[] list;
            if (this.shopConfig.contains("_")) {
                list = this.shopConfig.split("_");
                if (list != null) {
                    this.controlState = 2;
                    this.controlList.clear();
                    this.controlList.addAll(Arrays.asList(list));
                    return true;
                }
            } else if (this.shopConfig.contains("^")) {
                // The caret is escaped because split takes a regular expression and a bare ^ would
                // only match the start of the string.
                list = this.shopConfig.split("\\^");
                LogUtil.error(TAG, "3 list:" + list);
                if (list != null) {
                    this.controlState = 3;
                    this.controlList.clear();
                    this.controlList.addAll(Arrays.asList(list));
                    return true;
                }
            }
            this.controlState = 0;
        }
        return false;
    }

    /**
     * Edits categories in place according to controlState. Example with categories 10, 20, 30 and
     * ids [30, 10]: state 2 leaves 30, 10 in id order; state 3 leaves 20; state 1 leaves all
     * three; state 0 empties the list.
     */
    private void applyControlFilter() {
        LogUtil.error(TAG, "mControlList:" + this.controlList + ",mControlState:" + this.controlState);
        if (this.controlState != 1) {
            if (this.controlState == 2) {
                List<Category> listKeep = new ArrayList();
                if (this.controlList.size() > 0) {
                    for (String item : this.controlList) {
                        for (Category category : this.categories) {
                            // Ids are compared as strings ignoring case, and the contains check
                            // keeps an id listed twice from adding the same category twice.
                            if (item.equalsIgnoreCase(String.valueOf(category.getCategoryId())) && !listKeep.contains(category)) {
                                listKeep.add(category);
                            }
                        }
                    }
                } else {
                    // With an empty id list, state 2 ends with an empty category list.
                    this.categories.clear();
                }
                this.categories.clear();
                this.categories.addAll(listKeep);
            } else if (this.controlState == 3) {
                List<Category> listDel = new ArrayList();
                if (this.controlList.size() > 0) {
                    for (String item : this.controlList) {
                        for (Category category : this.categories) {
                            if (item.equalsIgnoreCase(String.valueOf(category.getCategoryId())) && !listDel.contains(category)) {
                                listDel.add(category);
                            }
                        }
                    }
                }
                this.categories.removeAll(listDel);
            } else {
                this.categories.clear();
            }
        }
    }

    private void refreshAdBanner() {
        // A finishing activity is skipped so Glide is not started on it.
        if (!this.activity.isFinishing()) {
            LogUtil.error(TAG, " get charge banner successfully at start");
            String localInfo = VpnUtils.getStringPref(this.activity, "store_page_ad", "");
            LogUtil.debug(TAG, "initADView 取出的数据 === " + localInfo);
            if (TextUtils.isEmpty(localInfo)) {
                LogUtil.info(TAG, "本地缓存数据 为空 隐藏广告控件");
                // 8 is View.GONE, so the banner takes no space when no ad is cached.
                this.adImage.setVisibility(8);
                return;
            }
            ServiceData data = JsonUtils.fromJson(localInfo, ServiceData.class);
            // Hides the banner unless the cached reply has status 1 and at least one app entry.
            if (data == null || data.getStatus() != 1 || data.getFields() == null || data.getFields().getAppInfo() == null || data.getFields().getAppInfo().size() <= 0) {
                LogUtil.info(TAG, "AppInfo 为空 隐藏广告控件");
                this.adImage.setVisibility(8);
                return;
            }
            final List<AppFlat> appFlats = data.getFields().getAppInfo();
            // Only the first app entry and its first image URL are used.
            final AppFlat appFlat = data.getFields().getAppInfo().get(0);
            if (appFlat.getImgUrls() == null || appFlat.getImgUrls().size() <= 0) {
                this.adImage.setVisibility(8);
                return;
            }
            // 0 is View.VISIBLE; the view is shown before loading so the placeholder appears while
            // the image downloads.
            this.adImage.setVisibility(0);

            Glide.with(this.activity).load(appFlats.get(0).getImgUrls().get(0)).centerCrop().placeholder(R.drawable.pic_pay_banner_recharge_default).into(new GlideDrawableImageViewTarget(this.adImage) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                    super.onResourceReady(resource, animation);
                    // The click listener is set only after the image has loaded.
                    ChargeFragment.this.adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (appFlat != null) {
                                ChargeFragment.this.forwardSpeedinAd(appFlat.getName(), appFlat.getUrl(), "700");
                            }
                            // Opens the ad URL whether or not the ad event was forwarded.
                            UrlRouter.screenActivity(ChargeFragment.this.activity, appFlat.getUrl(), appFlat.getName());
                        }
                    });
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    LogUtil.info(ChargeFragment.TAG, "Glide 加载图片失败 隐藏广告控件");
                    // A failed image load hides the whole banner instead of leaving the
                    // placeholder visible.
                    ChargeFragment.this.adImage.setVisibility(8);
                }
            });
        }
    }

    /**
     * Receives every loadCategories outcome and the cache-hit message. A Handler built with only a
     * callback runs on the thread that constructs the fragment.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Rolls back a bottom pull that did not succeed. Example: a pull moves currentPage
            // from 1 to 2, the request returns 4097, and currentPage returns to 1 so the next pull
            // asks for page 2 again. Page 1 is never rolled back.
            if (msg.what != 1 && msg.what != 8194 && ChargeFragment.this.currentPage > 1) {
                ChargeFragment.this.currentPage--;
            }
            if (!ChargeFragment.this.activity.isFinishing()) {
                // The spinner is stopped after a delay, which also covers messages that show no
                // visible result.
                ChargeFragment.this.refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChargeFragment.this.refreshLayout.setRefreshing(false);
                    }
                }, 800);
                switch (msg.what) {
                    case 1:
                        ServiceData data = (ServiceData) msg.obj;
                        Fields fields = data.getFields();
                        // A successful reply missing page info or the category list is dropped
                        // without changing the grid.
                        if (fields == null || fields.getPage() == null || fields.getCategorys() == null) {
                            return true;
                        }
                        Page page = fields.getPage();
                        LogUtil.error(ChargeFragment.TAG, "current:" + ChargeFragment.this.currentPage + "total:" + page.getTotal());
                        // Bottom pulls are allowed only while currentPage is below
                        // page.getTotal(). Example: on page 1 with a total of 3 both directions
                        // work; on page 3 only a top pull remains.
                        if (ChargeFragment.this.currentPage < page.getTotal()) {
                            ChargeFragment.this.refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        } else {
                            ChargeFragment.this.refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        List<Category> list = fields.getCategorys();
                        if (list.size() > 0) {
                            // Page 1 replaces the list and later pages append; the filter then
                            // runs over the combined list.
                            if (ChargeFragment.this.currentPage == 1) {
                                ChargeFragment.this.categories.clear();
                            }
                            ChargeFragment.this.categories.addAll(list);
                            ChargeFragment.this.applyControlFilter();
                            ChargeFragment.this.adapter.notifyDataSetChanged();
                            return true;
                        }
                        return true;
                    case 4097:
                        ToastUtil.show(ChargeFragment.this.activity, ChargeFragment.this.getString(R.string.common_bad_net));
                        return true;
                    // 8193 and 8194 need no toast; 8194 comes from a cache hit.
                    case 8193:
                    case 8194:
                        return true;
                    default:
                        // Any other code carries a message string from the server or from the root
                        // lookup, shown as a toast.
                        ToastUtil.show(ChargeFragment.this.activity, (String) msg.obj);
                        return true;
                }
            }
            return true;
        }
    });
    /**
     * Passed to loadAd in initData; on callback the banner is rebuilt from the stored preference.
     */
    private FlatListener flatListener = new FlatListener() {
        @Override
        public void onRefreshAds(int pos, String flatId) {
            ChargeFragment.this.refreshAdBanner();
        }
    };

    @Override
    public void onDestroy() {
        // The null check covers destruction before initViews has registered the receiver.
        if (this.adSwitchReceiver != null) {
            this.activity.unregisterReceiver(this.adSwitchReceiver);
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the banner when the ad switch broadcast arrives, using the same preference as the
     * start-up path.
     */
    private class AdSwitchReceiver extends BroadcastReceiver {
        private AdSwitchReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            LogUtil.error(ChargeFragment.TAG, "VpnResultReceiver接收到广播 === " + action);
            // Only the action registered in initViews is handled; the filter is expected to pass
            // only that action.
            if (action.equals("in.eltedor.ad_switch_amount")) {
                ChargeFragment.this.refreshAdBanner();
            }
        }
    }
}
