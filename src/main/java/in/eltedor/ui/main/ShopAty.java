/*
 * Shows the shop home screen: a carousel header, a list of server-defined blocks, a footer and a
 * cart badge. Block data is first read from an encrypted preference cache and, if none is cached,
 * fetched through ServiceApi. Fetch results travel as Message objects to dataHandler, which
 * replaces the shared blocks list, appends the optional all-category entry, applies the server
 * visibility rules and refreshes the wrapped adapter. Each onResume re-reads the cart flag and the
 * control code before loading blocks, so parseControlList runs before applyBlockVisibility. A
 * broadcast receiver refreshes the cart flag, and the change shows on the next resume.
 */
package in.eltedor.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.ads.AdError;
import in.eltedor.ad.carousel.CarouselAdIn;
import in.eltedor.ad.carousel.CarouselAdInListener;
import in.eltedor.ad.entity.AdsSdkContent;
import in.eltedor.adapter.ShopAdapter;
import in.eltedor.callback.CartNumListener;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.AppFlat;
import in.eltedor.entity.Block;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.ShopData;
import in.eltedor.ui.myfavorite.MyFavorite;
import in.eltedor.ui.shop.cart.ShopCartAty;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ImageCycleView;
import in.eltedor.view.ElteDorErrView;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShopAty extends BaseActivity implements View.OnClickListener {

    private TextView cartNumText;

    private ImageCycleView imageCycleView;

    private ImageView rightImage;
    private AppMessage appMessage;

    private RecyclerView recyclerView;

    /**
     * Handed to ShopAdapter at construction and changed only in place with clear and addAll, each
     * time followed by notifyDataSetChanged on the wrapper.
     */
    private List<Block> blocks = new ArrayList<>();
    private List<AppFlat> appFlatList;
    private ShopAdapter shopAdapter;
    private HeaderAndFooterWrapper headerFooterAdapter;
    private ArrayList<String> extraNames;

    private SwipyRefreshLayout refreshLayout;

    private ElteDorErrView errView;

    private RelativeLayout cartLayout;
    /**
     * Read from the module_mall_cart preference at creation and again whenever the module-control
     * broadcast arrives; decides whether the cart button is shown and its count loaded.
     */
    private boolean mallCartEnabled;
    /**
     * controlCode is the raw module_shop preference; parseControlList turns it into controlState
     * (0 none, 1 hide all, 2 hide listed, 3 show only listed, as applied in applyBlockVisibility)
     * and the viewId strings kept in controlList.
     */
    private String controlCode;
    private int controlState;
    private List<String> controlList = new ArrayList<>();

    private CarouselAdIn carouselAd;

    private int screenWidth;
    private int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_shop);
        initViews();
        initCarousel();
    }

    protected void initViews() {
        appMessage = new AppMessage();
        TextView tv = (TextView) findViewById(R.id.actionbar_title);
        cartNumText = (TextView) findViewById(R.id.id_tv_cart_num);
        cartLayout = (RelativeLayout) findViewById(R.id.id_rl_cart);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        rightImage = (ImageView) findViewById(R.id.action_bar_right_img);
        rightImage.setOnClickListener(this);

        tv.setText(R.string.main_tab_charge);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.id_swipe_shop);
        refreshLayout.setColorSchemeResources(R.color.cl1cba9b);
        refreshLayout.setOnRefreshListener(refreshListener);

        shopAdapter = new ShopAdapter(this, blocks);
        headerFooterAdapter = new HeaderAndFooterWrapper(shopAdapter);
        extraNames = new ArrayList<>();

        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_cycler_store, null);
        View footView = LayoutInflater.from(this).inflate(R.layout.layout_shop_bottom, null);

        carouselAd = (CarouselAdIn) headerView.findViewById(R.id.store_carousel_ads);
        // When metrics are unavailable the screen size fields keep their default of 0.
        DisplayMetrics dm = DeviceInfo.getDisplayMetrics(this);
        if (dm != null) {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }

        // Header and footer are added to the wrapper rather than to ShopAdapter, which is why
        // every refresh in this class goes through headerFooterAdapter.
        headerFooterAdapter.addHeaderView(headerView);
        headerFooterAdapter.addFootView(footView);
        recyclerView = (RecyclerView) findViewById(R.id.id_recycler_shop);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(headerFooterAdapter);

        errView = (ElteDorErrView) findViewById(R.id.id_view_shop_data_err);
        errView.setRetryListener(retryListener);
        mallCartEnabled = VpnUtils.getBooleanPref(this, "module_mall_cart", false);
        // The receiver registered here is unregistered in onDestroy, pairing one registration with
        // each activity instance.
        IntentFilter intentFilter = new IntentFilter("in.eltedor.module_control");
        registerReceiver(controlReceiver, intentFilter);
        cartLayout.setOnClickListener(this);
    }

    private void initCarousel() {
        // Unit id and listener are set before loadAds so callbacks from that load reach
        // carouselAdListener; the click handler passes the same unit as a string.
        carouselAd.setAdUnitId(700);
        carouselAd.setCarouselAdInListener(carouselAdListener);
        carouselAd.loadAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logError(logTag, "showFragment onResume");
        // Cart visibility follows the flag as it stands now, which the broadcast may have changed
        // since the last resume.
        if (mallCartEnabled) {
            cartLayout.setVisibility(View.VISIBLE);
            loadCartNum();
        } else {
            cartLayout.setVisibility(View.GONE);
        }
        // The control code is parsed before loadLocalBlocks so blocks loaded from cache are
        // filtered with the current rules.
        controlCode = VpnUtils.getStringPref(this, "module_shop", "");
        parseControlList();
        loadLocalBlocks();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void loadLocalBlocks() {
        LogUtil.logError(logTag, "state:" + controlState + ",controlList:" + controlList);
        // The cache is consulted only while blocks is empty; once it holds data, a resume neither
        // reloads nor reapplies visibility, and fresh data comes only from a pull or a retry.
        if (blocks.size() <= 0) {
            List<Block> localBlocks = null;
            String localShopContent = VpnUtils.getStringPref(this, "local_shop_home", "");
            // fetchShopData stores this value encrypted; an empty decrypted text skips parsing and
            // falls through to a network fetch.
            String ctx = VpnUtils.decryptText(localShopContent, false);
            if (!TextUtils.isEmpty(ctx)) {
                localBlocks = JsonUtils.jsonToList(ctx, Block[].class);
            }
            if (localBlocks != null && localBlocks.size() > 0) {
                blocks.addAll(localBlocks);
                addAllCategory();
                applyBlockVisibility();
                headerFooterAdapter.notifyDataSetChanged();
            } else {
                // With nothing cached, the spinner is switched on through the layout's queue 200
                // ms later and a fetch starts, so the first screen fills without a manual pull.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                        fetchShopData();
                    }
                }, 200);
            }
        }
        if (mallCartEnabled) {
            cartLayout.setVisibility(View.VISIBLE);
            loadCartNum();
        } else {
            cartLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(controlReceiver);
    }

    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the flag changes here; the cart button is shown or hidden on the next onResume.
            if ("in.eltedor.module_control".equals(action)) {
                mallCartEnabled = VpnUtils.getBooleanPref(getApplicationContext(), "module_mall_cart", false);
            }
        }
    };

    CarouselAdInListener carouselAdListener = new CarouselAdInListener() {
        @Override
        public void onAdsLoaded(CarouselAdIn carouselAdIn) {

        }

        @Override
        public void onAdsFailed(CarouselAdIn carouselAdIn, AdError error) {
            // A failed load hides the carousel with GONE so the header takes no space.
            carouselAdIn.setVisibility(View.GONE);
        }

        @Override
        public void onAdClicked(CarouselAdIn carouselAdIn, AdsSdkContent ad) {
            UrlRouter.openAdContent(ad, ShopAty.this, "700");
        }

        @Override
        public void onAdsRefreshed(CarouselAdIn carouselAdIn) {

        }
    };

    private ElteDorErrView.RetryListener retryListener = new ElteDorErrView.RetryListener() {

        @Override
        public void onRetry() {
            // Swaps the error view back for the list before refetching; if the fetch fails again
            // while blocks is still empty, dataHandler brings the error view back.
            refreshLayout.setVisibility(View.VISIBLE);
            errView.setVisibility(View.GONE);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    fetchShopData();
                }
            }, 200);
        }
    };

    private SwipyRefreshLayout.OnRefreshListener refreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection direction) {
            // Only a pull from the top starts a fetch; other directions do nothing here.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                fetchShopData();
            }
        }
    };


    private void fetchShopData() {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                ServiceApi serviceApi = new ServiceApi();
                // The request runs inside the Runnable handed to AsyncExecutor and reports only
                // through dataHandler, so all view changes happen on the thread that created the
                // handler.
                ServiceData serviceData = serviceApi.fetchServiceDataWithTag(getApplicationContext(), ServicePath.UrlTypeEnum.ShopHome, new HashMap(1), "打开商城");
                Message message = dataHandler.obtainMessage();
                LogUtil.logError(logTag, "shop data:" + serviceData);
                if (serviceData != null) {
                    // what 1 carries the block list, which is also serialized, encrypted and saved
                    // as local_shop_home for loadLocalBlocks. If status is 1 but fields or blocks
                    // are null, what keeps the 0 set by obtainMessage and the handler's default
                    // branch gets a null obj.
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null) {
                            if (serviceData.getFields().getBlocks() != null) {
                                message.what = 1;
                                message.obj = serviceData.getFields().getBlocks();
                                String localCont = JsonUtils.toJson2(serviceData.getFields().getBlocks());
                                VpnUtils.putStringPref(getApplicationContext(), "local_shop_home", VpnUtils.encryptText(localCont, false));
                            }
                        }
                    } else {
                        // Any other status is forwarded as what with the server message as obj;
                        // for example status 2 lands in the default branch and shows that message.
                        message.what = serviceData.getStatus();
                        message.obj = serviceData.getMsg();
                    }

                } else {
                    // A null response is reported as 4097, which the handler handles apart from
                    // other statuses.
                    message.what = 4097;
                }
                dataHandler.sendMessage(message);
            }
        });
    }

    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The spinner is stopped 100 ms later for every outcome, errors included.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 100);
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        // New data replaces the old entirely, then goes through the same category
                        // and visibility steps as cached data before the wrapper is refreshed.
                        blocks.clear();
                        blocks.addAll((List<Block>) msg.obj);
                        addAllCategory();
                        applyBlockVisibility();
                        headerFooterAdapter.notifyDataSetChanged();
                    }
                    break;
                case 4097:
                    // Both failure branches keep existing content and only show a toast; the error
                    // view replaces the list only when there is nothing to show.
                    if (blocks.size() > 0) {
                        ToastUtil.showToast(ShopAty.this, getString(R.string.common_bad_net));
                    } else {
                        errView.setVisibility(View.VISIBLE);
                        errView.setErrState(257);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    if (blocks.size() > 0) {
                        ToastUtil.showError(ShopAty.this, (String) msg.obj);
                    } else {
                        errView.setVisibility(View.VISIBLE);
                        errView.setErrState(256);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * When mall_home_all_category is true, appends one extra ShopData named from
     * shop_all_category, with id -1 and a fixed image, to the data of every block of type 1. It is
     * called right after blocks is filled from the cache or the server.
     */
    private void addAllCategory() {
        boolean showAllCategory = VpnUtils.getBooleanPref(this, "mall_home_all_category", false);
        if (showAllCategory && blocks.size() > 0) {
            for (Block block : blocks) {
                if (block.getType() == 1) {
                    List<ShopData> datas = block.getData();
                    ShopData shopData = new ShopData();
                    shopData.setId(-1L);
                    shopData.setName(getString(R.string.shop_all_category));
                    shopData.setImageUrl("http://cdn.example/client/sort.png");
                    datas.add(shopData);
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.action_bar_right_img:
                // Favorites and the cart both need a logged-in session; without one the user is
                // sent to LoginActivity instead.
                if (UserSession.getInstance().isLoggedIn(this)) {
                    startActivity(new Intent(this, MyFavorite.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }

                break;
            case R.id.id_rl_cart:
                if (UserSession.getInstance().isLoggedIn(this)) {
                    startActivity(new Intent(this, ShopCartAty.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    private void loadCartNum() {
        // The count is requested only for a user with a positive id and a non-empty token;
        // onGetErr is empty, so after a failure the badge keeps what it showed before.
        long userId = UserSession.getInstance().getUserId(this);
        String token = UserSession.getInstance().getToken(this);
        if (userId > 0 && !TextUtils.isEmpty(token)) {
            ServiceApi serviceApi = new ServiceApi();
            serviceApi.loadCartCount(this, new CartNumListener() {
                @Override
                public void onNumChange(int cartNum) {
                    showCartNum(cartNum);
                }

                @Override
                public void onGetErr() {

                }
            });
        }
    }

    private void showCartNum(int num) {
        // The count arrives through a callback, so it is ignored once the activity is finishing. A
        // count of 0 or less hides the badge with INVISIBLE, which keeps its layout space.
        if (!isFinishing()) {
            if (num > 0) {
                cartNumText.setVisibility(View.VISIBLE);
                cartNumText.setText(String.valueOf(num));
            } else {
                cartNumText.setVisibility(View.INVISIBLE);
            }
        }
    }

    //服务器控制编码：含"*"、以"_"分隔或以"^"分隔的viewId列表
    private void parseControlList() {
        // An empty code sets controlState to 0 without clearing controlList; the old list then has
        // no effect because state 0 makes every type 4 block visible in applyBlockVisibility.
        if (TextUtils.isEmpty(controlCode)) {
            controlState = 0;
        }
        // Markers are checked in this order, so a code containing "*" gives state 1 even if it
        // also has "_" or "^". Example: "12_15" gives state 2 with list [12, 15], and "12^15"
        // gives state 3 with the same list. String.split drops trailing empty strings, so "12_"
        // yields only [12].
        if (controlCode.contains("*")) {
            controlState = 1;
            controlList.clear();
        } else if (controlCode.contains("_")) {
            String[] list = controlCode.split("_");
            if (list != null) {
                controlState = 2;
                controlList.clear();
                controlList.addAll(Arrays.asList(list));
            }
        } else if (controlCode.contains("^")) {
            String[] list = controlCode.split("\\^");
            LogUtil.logError(logTag, "3 list:" + list);
            if (list != null) {
                controlState = 3;
                controlList.clear();
                controlList.addAll(Arrays.asList(list));
            }
        }
    }

    /**
     * Only blocks of type 4 are changed; every other type keeps the clientVisablez it arrived
     * with.
     */
    private void applyBlockVisibility() {
        LogUtil.logError(logTag, "mControlList:" + controlList + ",mControlState:" + controlState);
        for (Block block : blocks) {
            if (block.getType() == 4) {
                // State 1 hides every type 4 block. Otherwise a block starts visible; with viewIds
                // 12 and 15 listed, state 2 hides blocks 12 and 15 and shows block 20, while state
                // 3 shows 12 and 15 and hides 20. An empty list leaves every block visible in both
                // states.
                if (controlState == 1) {
                    block.setClientVisablez(0);
                    continue;
                } else {
                    block.setClientVisablez(1);
                    if (controlList.size() > 0) {
                        if (controlState == 2) { //这个是不显示　下面的是只显示
                            if (controlList.contains(String.valueOf(block.getViewId()))) {
                                block.setClientVisablez(0);
                            } else {
                                block.setClientVisablez(1);
                            }
                        } else if (controlState == 3) {
                            if (controlList.contains(String.valueOf(block.getViewId()))) {
                                block.setClientVisablez(1);
                            } else {
                                block.setClientVisablez(0);
                            }
                        }
                    }
                    if (controlState == 0) {
                        block.setClientVisablez(1);
                    }
                }
            }
        }
    }
}
