/*
 * Runs the VIP purchase screen: a header with the user's VIP state, a list of VIP goods filtered
 * by the chosen payment mode, and the path from tapping a goods item to a paid order. Goods come
 * either from a cached JSON preference or from a chain of root-category, category-list and
 * goods-list requests, and land in localGoods, which is filtered into displayedGoods for the
 * adapter. A tap loads promotions and coupons and places an order, which is then either handed to
 * PayAty for third-party payment or turned into Google Play payment data and an in-app purchase
 * whose signed result goes back to the server for verification. Network calls run on AsyncExecutor
 * workers and report through Handlers that update views and start the next step. Fields such as
 * selectedGoods, discountWay, salesPromotions, selectedCoupon and orderFields carry state from
 * step to step, so each step relies on the earlier ones having set them.
 */
package in.eltedor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.VipGoodsListAdapter;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.CategoryUtils;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.UrlUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.googlepayutil.GooglePayHelper;
import in.eltedor.common.util.googlepayutil.Purchase;
import in.eltedor.entity.AppFlat;
import in.eltedor.entity.Category;
import in.eltedor.entity.Coupon;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.GoodsForReq;
import in.eltedor.entity.Order;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.ParamGoods;
import in.eltedor.entity.PromotionGoods;
import in.eltedor.entity.Property;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.SalesPromotion;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.Sku;
import in.eltedor.entity.Subscription;
import in.eltedor.entity.VerifyData;
import in.eltedor.ui.mytickets.MyTicketsActivity;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.HeadZoomScrollView;
import in.eltedor.view.SelectOrderCouponDialog;
import in.eltedor.view.StatusBarUtil;
import in.eltedor.view.SweetAlert.VipSubDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Doubles as the SelectOrderCouponDialog listener, so onSure, onCancel and selectCoupon are called
 * from that dialog; onClick serves every view wired in initViews and setClickListeners.
 */
public class MyVipActivity extends BaseActivity implements View.OnClickListener, SelectOrderCouponDialog.onBtnClickListener {

    /**
     * Preference key that holds the last payment mode the user picked; onPaymentSwitched writes it
     * and initPaymentSelection reads it back.
     */
    private static final String SELECT_PAYMENT_KEY = "userSelectPayment";
    /**
     * Request code for SelectCouponActivity; onActivityResult accepts a coupon only when this code
     * comes back with result code 1.
     */
    public final static int COUPON_REQUEST_CODE = 0x1005;

    /**
     * These two values serve as the state returned by fetchPromotionsAndCoupons, as the order
     * handler's success code, and as the status value written into analytics events.
     */
    private final int STATUS_FAILED = 0;
    private final int STATUS_OK = 1;
    /**
     * Read only in onClick, where a header tap opens it when its URL is non-empty.
     */
    private AppFlat appFlat;

    private View titleView, titleLayout;

    /**
     * VIP 时间布局
     */
    private View vipValidLayout;
    private TextView vipEndTimeView, vipTimeView;
    /**
     * VIP 商品系列
     */
    private ImageView privilegeImage, categoryImage;

    private TextView categoryNameView;

    /**
     * Shared map for the payment analytics events; the payment and verify handlers clear it before
     * each ConfirmPayment event, and trackEnterPayment adds its keys to whatever it holds.
     */
    private HashMap<String, Object> statusParams = new HashMap<String, Object>();

    /**
     * Stays 0 when DeviceInfo returns no metrics, and then adjustLayoutWidth leaves the layout
     * widths as inflated.
     */
    private int screenWidth;

    /**
     * 支付方式选择
     */
    private View paymentSelectLayout;
    private TextView googlePayLabel, thirdPartyPayLabel;
    private RelativeLayout googlePaymentLayout, thirdPartyPaymentLayout;
    /**
     * updatePaymentStyles shows the shadows only on the option that is not selected, so the chosen
     * option reads as flat and white.
     */
    private View googleLeftShadow, googleTopShadow, thirdRightShadow, thirdTopShadow;

    private TextView manageSubView;

    /**
     * Created and set up in initData, set up again in startGooglePurchase when setup is not done,
     * and disposed in onDestroy.
     */
    private GooglePayHelper googlePayHelper;
    /**
     * Set by the list tap and read by order placement, payment, the purchase launch and every
     * analytics helper; those helpers check it for null and skip their goods fields when it is.
     */
    private Goods selectedGoods;
    /**
     * Both are built by payOrder from the same order id and code: orderClient supplies the id when
     * a cancelled Google purchase cancels the server order, and orderFields goes to
     * PayOrderHelper.verifyOrder.
     */
    private OrderFields orderClient;
    private OrderFields orderFields;

    private SelectOrderCouponDialog couponDialog;
    private AppMessage appMessage;
    private VipGoodsListAdapter goodsAdapter;

    /**
     * localGoods holds every goods item loaded; displayedGoods is the filtered view the adapter
     * was built with, so filterGoods changes it in place with clear and add and never assigns a
     * new list.
     */
    private List<Goods> localGoods = new ArrayList<Goods>();
    private List<Goods> displayedGoods = new ArrayList<Goods>();
    private VipStateReceiver receiver;

    /**
     * Set in startGooglePurchase from isSubscription and kept so that resourceHandler can launch
     * the purchase after the public key arrives.
     */
    private String productType;     // google的类型 subs inapp

    /**
     * Starts at -1; loadGoods fills it from the first child of the root category and then skips
     * the category request on later loads.
     */
    private long categoryId = -1;

    /*** 支付方式 */
    private String payPlatform = "";   // google
    /**
     * Filled from the billing result intent in readGoogleAccount and sent with the verify data;
     * startGooglePurchase empties it before each purchase.
     */
    private String payAccount = "";
    /**
     * Emptied at the start of placeOrder and set from a successful order; trackConfirmPayment adds
     * it to events only when it is not empty.
     */
    private String orderCode = "";

    // 当前展示的优惠券和折扣
    private Coupon selectedCoupon = null;
    /**
     * Coupons returned for the current goods, or null when the service had none; selectCoupon
     * passes them to the selection screen as JSON.
     */
    private List<Coupon> coupons;
    private List<SalesPromotion> salesPromotions = new ArrayList<SalesPromotion>();
    /**
     * -1 means no discount, 0 means sales promotions and 1 means the selected coupon; placeOrder
     * and the analytics helpers branch on it, and each list tap resets it to -1.
     */
    private int discountWay = -1;

    /**
     * Sum of the discount prices of triggered mode 1 and mode 2 promotions, as built in
     * fetchPromotionsAndCoupons; used only for analytics amounts.
     */
    private double promotionDiscount;
    /**
     * Fee of the coupon the user picks on the coupon screen; it is set only in onActivityResult,
     * so a coupon that pickBestCoupon chose on its own leaves it at 0.
     */
    private double couponDiscount;
    /**
     * True means the list shows only goods payable by Google and orders go straight to Google
     * payment; false means third-party goods and the PayAty screen.
     */
    private boolean googlePayMode = false;

    /**
     * Decrypted from preferences in initData and replaced by fetchPayResource when the server
     * returns a non-empty key; startGooglePurchase fetches a key when it is empty.
     */
    private String googlePublicKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the screen slides in from the bottom; finish plays the
        // matching slide-out.
        overridePendingTransition(R.anim.anim_aty_bottom_in, R.anim.anim_aty_no);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myvip_new);
        // initViews must run first: it builds goodsAdapter and appMessage and, through
        // initPaymentSelection, sets googlePayMode, and loadLocalGoods in initData uses all three
        // to filter and show the goods.
        initViews();
        adjustLayoutWidth();
        initData();
        setClickListeners();
        // Asks for subscriptions only for a logged-in VIP, so that the manage-subscription link
        // can appear.
        querySubscription();
    }

    /**
     * The payment option layouts and the manage link get their listeners here; the back button,
     * coupon button and header get theirs elsewhere.
     */
    private void setClickListeners() {
        googlePaymentLayout.setOnClickListener(this);
        thirdPartyPaymentLayout.setOnClickListener(this);
        manageSubView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so that a login or a purchase made on another screen
        // shows up in the header.
        refreshVipState();
        super.onResume();
    }
    @Override
    public void onContentChanged() {
        // Android calls this from inside setContentView, before initViews, which is why
        // adjustStatusBar looks up the title layout for itself.
        adjustStatusBar();
    }


    /**
     * Looks up all views, shows the cached category, builds the goods list and its tap handler,
     * creates appMessage and applies the payment mode; it must run before anything that uses these
     * fields.
     */
    private void initViews() {
        HeadZoomScrollView headZoomScrollView = (HeadZoomScrollView) findViewById(R.id.id_scroll_vip);
        titleLayout = findViewById(R.id.id_layout_my_vip_title);
        vipValidLayout = findViewById(R.id.id_vip_valid_layout);
        titleView = findViewById(R.id.my_vip_view_title);
        titleView.setBackgroundResource(R.color.transparent);
        View lineView = findViewById(R.id.id_title_bottom_line);
        lineView.setVisibility(View.GONE);
        ImageView appBackImg = (ImageView) findViewById(R.id.actionbar_title_back);
        /* 支付选择 */
        paymentSelectLayout = findViewById(R.id.id_vip_payment_select);
        googlePayLabel = (TextView) findViewById(R.id.id_tv_label_google);
        thirdPartyPayLabel = (TextView) findViewById(R.id.id_tv_label_third_part);
        googlePaymentLayout = (RelativeLayout) findViewById(R.id.id_rl_google_payment);
        thirdPartyPaymentLayout = (RelativeLayout) findViewById(R.id.id_rl_third_party_payment);
        manageSubView = (TextView) findViewById(R.id.id_tv_manager_sub);

        thirdRightShadow = findViewById(R.id.view_shadow_third_right);
        thirdTopShadow = findViewById(R.id.view_shadow_third_top);
        googleTopShadow = findViewById(R.id.view_shadow_google_top);
        googleLeftShadow = findViewById(R.id.view_shadow_google_left);

        //返回图片
        appBackImg.setImageResource(R.drawable.pic_vip_back);

        vipEndTimeView = (TextView) findViewById(R.id.id_vip_end_time_valid);
        vipTimeView = (TextView) findViewById(R.id.id_vip_time);
        categoryImage = (ImageView) findViewById(R.id.id_vip_goods_category_img);
        categoryNameView = (TextView) findViewById(R.id.id_vip_goods_category_name);

        // The category JSON is written by loadGoods when it fetches categories, so on a first
        // launch nothing is shown here until that request succeeds.
        String categoryInfoJson = VpnUtils.getStringPref(this, "vip_goods_category_info", "");
        if (categoryInfoJson != null && categoryInfoJson.length() > 0) {
            Category category = JsonUtils.fromJson2(categoryInfoJson, Category.class);
            if (category != null) {
                Glide.with(this).load(category.getImageUrl()).into(categoryImage);
                categoryNameView.setText(category.getName());
            }
        }

        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_btn_use_coupon).setOnClickListener(this);

        // vip商品系列列表
        ListView goodsListView = (ListView) findViewById(R.id.id_vip_goods_list);
        privilegeImage = (ImageView) findViewById(R.id.id_vip_goods_privilege);
        // The adapter keeps this list instance, which is why every later change to displayedGoods
        // is made in place.
        goodsAdapter = new VipGoodsListAdapter(this, displayedGoods);
        goodsListView.setAdapter(goodsAdapter);

        // 商品列表点击
        goodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A logged-out user is sent to login and nothing else changes, so the previous
                // selection and discount state stay as they were.
                if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                    Intent intent = new Intent(MyVipActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                if (displayedGoods != null) {
                    // The position is taken from displayedGoods, the filtered list the adapter
                    // shows, not from localGoods.
                    selectedGoods = displayedGoods.get(position);
                    //点击后重置折扣变量
                    salesPromotions.clear();
                    // Discount state from an earlier goods item is cleared, so a promotion or
                    // coupon found for one item can never be sent with another.
                    promotionDiscount = 0;
                    couponDiscount = 0;
                    selectedCoupon = null;
                    discountWay = -1;
                    trackBuyGoodsDetail();

                    // In Google mode no discount dialog appears: promotions and coupons are
                    // fetched, discountWay is forced to 0, and the order is placed on the same
                    // worker, so a coupon is never applied on this path.
                    if (googlePayMode) {
                        appMessage.showProgress(MyVipActivity.this, "正在加载..");

                        AsyncExecutor.execute3(new Runnable() {
                            @Override
                            public void run() {
                                // The returned state is ignored here; placeOrder runs even when
                                // the promotion or coupon request failed.
                                fetchPromotionsAndCoupons(selectedGoods);
                                discountWay = 0;
                                placeOrder(selectedGoods);
                            }
                        });
                    } else {
                        // Third-party mode shows the discount dialog through couponHandler once
                        // the promotions and coupons arrive.
                        loadPromotions(displayedGoods.get(position));
                    }
                }
            }
        });
        // Created after the list listener is set, which is fine because it is read only when a tap
        // happens, and before initData, which shows a progress dialog with it.
        appMessage = new AppMessage();

        // 支付方式选择
        initPaymentSelection();

        // 视差效果
        headZoomScrollView.setZoomView(titleLayout);

    }

    /**
     * Forces the VIP validity layout and the title view to the full screen width in pixels; when
     * no width is known, their layout params stay unchanged.
     */
    private void adjustLayoutWidth() {

        DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(this);
        if (metrics != null) {
            screenWidth = metrics.widthPixels;
        }
        if (screenWidth > 0) {
            vipValidLayout.getLayoutParams().width = screenWidth;
            titleView.getLayoutParams().width = screenWidth;
        }
    }

    /**
     * Starts the goods load, asks PayOrderHelper to verify any pending orders for this user,
     * listens for the two broadcasts, refreshes the pay configuration when it is stale, and
     * prepares Google billing with the stored key.
     */
    private void initData() {
        appMessage.showProgress(this, getString(R.string.common_loading));
        loadLocalGoods();
        PayOrderHelper.verifyPendingOrders(this, UserSession.getInstance().getUserId(this));

        IntentFilter filter = new IntentFilter();
        filter.addAction("in.eltedor.receiver_refresh_user_info");
        filter.addAction("in.eltedor.module_control");
        receiver = new VipStateReceiver();
        // Unregistered in onDestroy; it refreshes the VIP header on one action and the payment
        // selector on the other.
        registerReceiver(receiver, filter);

        // 超过24小时从服务器获取支付配置

        if (UserSession.getInstance().isLoggedIn(getApplicationContext()) && VpnUtils.isOver24Hours(VpnUtils.getLongPref(getApplicationContext(), "key_pay_resource_update", 0))) {
            // Reason 0 marks a background refresh: fetchPayResource saves the configuration and
            // posts nothing on success, so no purchase is launched from here.
            fetchPayResource(0);
        }

        // 获取google公钥
        String base64str = VpnUtils.getStringPref(getApplicationContext(), "key_pay_google_public_key", "");
        // The stored key is encrypted text; decryptText turns it back into the key passed to the
        // billing helper's setup.
        googlePublicKey = VpnUtils.decryptText(base64str, false);
        googlePayHelper = new GooglePayHelper();
        // Setup starts here so that, in most cases, isSetupDone is already true when the user
        // starts a purchase.
        googlePayHelper.setup(this, googlePublicKey);
    }

    private void loadLocalGoods() {

        // 大于 24 小时重新拉取
        if (System.currentTimeMillis() > VpnUtils.getLongPref(this, "last_time_local_vip_goods", 0) + 24 * 3600 * 1000) {
            // The cache lives 24 * 3600 * 1000 = 86,400,000 ms; if the last fetch was at time T, a
            // launch at T plus 25 hours goes to the network and one at T plus 2 hours reads the
            // cache.
            loadGoods(1);
        } else {
            // 从本地加载
            String json = VpnUtils.getStringPref(this, "local_vip_goods", "");
            if (TextUtils.isEmpty(json)) {
                loadGoods(1);
            } else {
                // A cached list that is empty or fails to parse falls back to the network in the
                // else branch below.
                List<Goods> goodsList = JsonUtils.jsonToList(json, Goods[].class);
                if (goodsList != null && goodsList.size() > 0) {
                    localGoods.clear();
                    localGoods.addAll(goodsList);
                    // 各种过滤
                    filterGoods(localGoods);

                    // The cache path stops the progress dialog itself, since no goodsHandler
                    // message is sent for it.
                    goodsAdapter.notifyDataSetChanged();
                    // The banner uses the first cached goods item's image, as the network path does.
                    Glide.with(this).load(localGoods.get(0).getImageUrl()).into(privilegeImage);
                    appMessage.cancelProgress();
                } else {
                    loadGoods(1);
                }
            }

        }
    }

    /**
     * Rebuilds displayedGoods from the given list for the current payment mode; an empty or null
     * input leaves displayedGoods as it was.
     */
    private void filterGoods(List<Goods> localGoods) {

        if (localGoods != null && localGoods.size() > 0) {
            displayedGoods.clear();
            for (Goods goods : localGoods) {
                // Google mode keeps goods whose platform string contains "GOOGLE"; the other mode
                // keeps goods that isPlatformAvailable says offer some other platform.
                if (googlePayMode) {

                    // 如果平台中存在google
                    if (goods.getPayPlatform().contains("GOOGLE")) {
                        displayedGoods.add(goods);
                    }
                } else {

                    // 存在其他支付方式
                    if (isPlatformAvailable(goods.getPayPlatform())) {
                        displayedGoods.add(goods);
                    }
                }
            }
        }

    }

    /**
     * Reports whether the platform string names anything besides Google and App Store payment.
     */
    private boolean isPlatformAvailable(String platform) {

        boolean isAvailable = false;
        if (!TextUtils.isEmpty(platform)) {

            // The pipe is escaped because replaceAll takes a regex, where a bare pipe means
            // alternation; "GOOGLE|X" leaves "X" and counts as available, while
            // "GOOGLE|APP_STORE_IAP" leaves "" and does not.
            String rePlat = platform.replaceAll("APP_STORE_IAP", "").replaceAll("GOOGLE", "").replaceAll("\\|", "");
            LogUtil.logError(logTag, "剩余plat:" + rePlat);

            isAvailable = rePlat != null && rePlat.length() > 0;
        }


        return isAvailable;
    }

    private void initPaymentSelection() {

        // Remote module flag, refreshed elsewhere and announced by the module_control broadcast
        // that calls this method again.
        boolean show = VpnUtils.getBooleanPref(this, "module_app_vip_goods_google", false);
        LogUtil.logError(logTag, "vip google:" + show);
        // With the flag off, Google mode is forced on and the selector is hidden, so the user
        // cannot switch and the stored choice is ignored.
        if (!show) {
            // 不开放google支付
            googlePayMode = true;
        } else {
            // With the flag on, the last choice the user saved is restored, and third-party mode
            // is used when none was saved.
            googlePayMode = VpnUtils.getBooleanPref(this, SELECT_PAYMENT_KEY, false);
        }
        if (!show) {
            paymentSelectLayout.setVisibility(View.GONE);
        } else {
            paymentSelectLayout.setVisibility(View.VISIBLE);

            // Only the visible selector needs restyling; when it is hidden the styles do not
            // matter.
            updatePaymentStyles();

        }

    }

    /**
     * 选择不同折扣方式
     *
     * @param way
     */
    @Override
    public void onSure(int way) {
        // The dialog passes the discount way the user chose; 0 applies promotions and 1 applies
        // selectedCoupon in placeOrder.
        discountWay = way;

        // With no goods selected the choice is only stored, and no order is placed.
        if (selectedGoods != null) {
            appMessage.showProgress(this, getString(R.string.common_loading));
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    placeOrder(selectedGoods);
                }
            });
        }
    }

    @Override
    public void onCancel() {

    }

    /**
     * 使用优惠券
     */
    @Override
    public void selectCoupon() {
        // Nothing happens when there are no coupons; otherwise the current choice is marked by id
        // and the full list travels as JSON, and the result comes back in onActivityResult.
        if (coupons != null && coupons.size() > 0) {
            Intent intent = new Intent();
            intent.setClass(this, SelectCouponActivity.class);
            if (selectedCoupon != null) {
                intent.putExtra("selectCoupon", selectedCoupon.getId());
            }
            intent.putExtra("couponListJson", JsonUtils.toJson2(coupons));
            startActivityForResult(intent, COUPON_REQUEST_CODE);
        }
    }

    /**
     * Third-party path after a tap: the worker fetches discounts and posts 1 or 0 to
     * couponHandler, which decides between the discount dialog and an immediate order.
     */
    public void loadPromotions(final Goods goods) {
        appMessage.showProgress(this, "正在加载..");
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                int state = fetchPromotionsAndCoupons(goods);
                couponHandler.sendEmptyMessage(state);
            }
        });
    }


    /**
     * 获取优惠信息
     *
     * @param goods
     */
    private int fetchPromotionsAndCoupons(Goods goods) {
        // Runs on a worker thread and writes the shared discount fields directly, so the handler
        // that runs next reads the new values.
        List<ParamGoods> paramGoodsList = new ArrayList<ParamGoods>();

        ParamGoods paramGoods = new ParamGoods();
        paramGoods.setCount(goods.getCount());
        paramGoods.setGoodsId(goods.getGoodsId());
        paramGoods.setGoodsPropIds(new ArrayList<Long>());
        paramGoods.setSelected(true);
        paramGoods.setPrice(goods.getDiscountPrice());
        // Only the first SKU is sent; goods with no SKU would fail on this line.
        paramGoods.setSkuId(goods.getSkues().get(0).getId());
        paramGoods.setPropIds(goods.getSkues().get(0).getPropIds());

        paramGoodsList.add(paramGoods);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
        params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
        params.put("goods", paramGoodsList);
        // The promotion and coupon services are called one after the other with the same
        // parameters, and each blocks the worker until it answers.
        ServiceData promotionServiceData = new ServiceApi().fetchServiceDataParsedByE(getApplicationContext(), ServicePath.UrlTypeEnum.SelectSalesPromotion, params);
        ServiceData couponServiceData = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.CouponsCashSelect, params);

        int state = 0;
        // The state becomes 1 whenever both responses exist, even if either reports a failure
        // status; a missing response gives 0, which couponHandler shows as a server error toast.
        if (promotionServiceData != null && couponServiceData != null) {
            Fields promotionFiled;
            Fields couponFiled;
            // 获取优惠
            if (promotionServiceData.getStatus() == 1 &&
                    promotionServiceData.getFields() != null &&
                    promotionServiceData.getFields().getSalesPromotions() != null &&
                    promotionServiceData.getFields().getSalesPromotions().size() > 0
            ) {
                promotionFiled = promotionServiceData.getFields();
                List<SalesPromotion> salesPromotions = promotionFiled.getSalesPromotions();
                this.salesPromotions.clear();
                promotionDiscount = 0;

                // Only triggered promotions are kept, and only modes 1 and 2 add to
                // promotionDiscount; for example, triggered mode 1 and mode 2 promotions priced
                // "3.5" and "2" give 5.5, and a price that fails to parse adds 0.
                for (SalesPromotion salesPromotion : salesPromotions) {
                    if (salesPromotion.isTriggered()) {
                        this.salesPromotions.add(salesPromotion);
                        // 立减
                        if (salesPromotion.getMode() == 1 || salesPromotion.getMode() == 2) {
                            if (salesPromotion.getPromotion() != null && !TextUtils.isEmpty(salesPromotion.getPromotion().getDiscountPrice())) {
                                double discount = 0;
                                try {
                                    discount = Double.valueOf(salesPromotion.getPromotion().getDiscountPrice());
                                } catch (Exception e) {
                                }
                                promotionDiscount += discount;
                            }
                        }
                    }
                }
            }
            // 优惠券
            if (couponServiceData.getStatus() == 1 &&
                    couponServiceData.getFields() != null &&
                    couponServiceData.getFields().getCoupons() != null &&
                    couponServiceData.getFields().getCoupons().size() > 0
            ) {
                couponFiled = couponServiceData.getFields();
                coupons = couponFiled.getCoupons();
                // The best coupon is chosen at once, so the dialog opens with it selected, but
                // couponDiscount stays 0 until the user picks one on the coupon screen.
                selectedCoupon = pickBestCoupon(coupons);
            } else {
                coupons = null;
                selectedCoupon = null;
            }
            // A promotion response with no list leaves salesPromotions and promotionDiscount as
            // the tap set them, which is empty and 0.
            state = 1;
        }
        return state;
    }

    /**
     * Built in a field initializer, so it is bound to the main thread's looper, and it receives
     * the state that loadPromotions posts.
     */
    private Handler couponHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            appMessage.cancelProgress();

            switch (message.what) {
                case STATUS_FAILED:
                    Toast.makeText(getApplicationContext(), getString(R.string.common_bad_server), Toast.LENGTH_SHORT).show();
                    break;
                case STATUS_OK:
                    // 先下单，在选择优惠和优惠券
                    if (selectedCoupon != null || salesPromotions.size() > 0) {
                        // 有优惠和优惠券
                        couponDialog = new SelectOrderCouponDialog(MyVipActivity.this, selectedCoupon, salesPromotions, -1, MyVipActivity.this);
                        // The dialog receives this activity as its listener, so the user's choice
                        // comes back through onSure or selectCoupon.
                        couponDialog.show();

                    } else {
                        // 无优惠和优惠券
                        if (selectedGoods != null) {

                            // With nothing to choose, the order is placed at once with discountWay
                            // still -1, so no promotion or coupon parameter is sent.
                            AsyncExecutor.execute3(new Runnable() {
                                @Override
                                public void run() {
                                    placeOrder(selectedGoods);
                                }
                            });
                        }
                    }
                    break;
            }
            return true;
        }
    });


    /**
     * 选择最划算优惠券
     */
    public Coupon pickBestCoupon(List<Coupon> couponList) {

        //最大优惠券金额
        double couponMax = 0;
        // Keeps the coupons with the highest fee and, among those, the one that expires first;
        // fees 5, 10 and 10 expiring at 2000, 3000 and 1000 give the last coupon.
        List<Coupon> couponMaxList = new ArrayList<>();
        Coupon bestCoupon = null;
        if (couponList != null && couponList.size() > 0) {

            for (Coupon coupon : couponList) {
                couponMax = (coupon.getProps().getFee() > couponMax) ? coupon.getProps().getFee() : couponMax;
            }

            for (Coupon coupon1 : couponList) {
                if (coupon1.getProps().getFee() >= couponMax) {
                    couponMaxList.add(coupon1);
                }
            }

            if (couponMaxList.size() > 0) {
                // Only a coupon that expires before this cap can be chosen; if none does, the
                // result is null, and of two equal expiry times the first in the list wins because
                // the test is strict.
                long minExpireMills = 9999999999999L;

                for (Coupon coupon1 : couponMaxList) {
                    if (coupon1.getExpireTime() < minExpireMills) {
                        minExpireMills = coupon1.getExpireTime();
                        bestCoupon = coupon1;
                    }
                }
            }
        }

        // 默认选中优惠券
        return bestCoupon;
    }


    /**
     * Loads the header background from a fixed remote address without writing it to Glide's disk
     * cache, with a placeholder shown until it arrives.
     */
    public void loadBackground() {

        String url = "http://www.vipapp.example/client/myvip.png";
        Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.all_category).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                // The target is untyped, so the resource is cast to GlideDrawable before it is set
                // as the header background.
                applyDrawable((GlideDrawable) resource, glideAnimation);
            }

            public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                titleLayout.setBackground(resource);
            }
        });
    }

    /**
     * Registered in initData for two actions: the user-info action refreshes the VIP header and
     * the module-control action reapplies the payment selector.
     */
    private class VipStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("in.eltedor.receiver_refresh_user_info")) {
                refreshVipState();
            } else if (action.equals("in.eltedor.module_control")) {
                // 刷新支付方式展示
                initPaymentSelection();

            }
        }
    }

    /**
     * Three states: logged out and logged-in non-VIP both load the remote background and make the
     * header open appFlat on tap; a VIP gets a fixed background, no header tap and the remaining
     * time.
     */
    private void refreshVipState() {
        if (!LoginUtil.isLoggedIn(getApplicationContext())) {
            titleLayout.setOnClickListener(this);
            loadBackground();
            vipValidLayout.setVisibility(View.GONE);

        } else {
            long endTime = VpnUtils.getLongPref(getApplicationContext(), "user_vip_end_time", 0);
            if (UserSession.getInstance().isVip(getApplicationContext())) {
                titleLayout.setOnClickListener(null);
                titleLayout.setBackgroundResource(R.drawable.pic_vip_open_bg);

                vipValidLayout.setVisibility(View.VISIBLE);
                // The remaining time is the stored end time minus now; an end time three days
                // ahead passes about 259,200,000 ms to formatDuration.
                vipTimeView.setText(TimeUtil.formatDuration(Long.valueOf(endTime - System.currentTimeMillis())));
                vipEndTimeView.setText(TimeUtil.formatDate(endTime));

            } else {
                loadBackground();

                titleLayout.setOnClickListener(this);
                vipValidLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes the status bar translucent on API 19 and above and grows the title layout by the
     * status bar height so its content sits below the bar; below API 19 the extra height is 0.
     */
    private void adjustStatusBar() {
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏和标题栏
            StatusBarUtil.setTranslucentForImageView(this, 0, null);
            View statusBar = findViewById(R.id.my_vip_status_bar);
            statusBarHeight = DeviceInfo.getStatusBarHeightFromResources(this);
            // Width -1 is MATCH_PARENT, so the status bar spacer fills the width and takes the
            // system status bar height.
            statusBar.setLayoutParams(new LinearLayout.LayoutParams(-1, DeviceInfo.getStatusBarHeightFromResources(this)));
        }


        // Looked up here because this method runs from onContentChanged, before initViews assigns
        // the field.
        titleLayout = findViewById(R.id.id_layout_my_vip_title);
        // The height is the status bar height plus the my_vip_top_height dimension; with a 24 px
        // bar and a 200 px dimension the header is 224 px tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight + (int) getResources().getDimension(R.dimen.my_vip_top_height));
        titleLayout.setLayoutParams(layoutParams);
    }

    // 更新支付按钮样式
    private void updatePaymentStyles() {

        // The selected option gets dark text on white with no shadows, and the other gets light
        // text, an off-white background and visible shadows.
        if (googlePayMode) {
            googlePayLabel.setTextColor(ContextCompat.getColor(this, R.color.cl666666));
            googlePaymentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

            googleLeftShadow.setVisibility(View.GONE);
            googleTopShadow.setVisibility(View.GONE);

            thirdPartyPayLabel.setTextColor(ContextCompat.getColor(this, R.color.cl999999));
            thirdPartyPaymentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.clFCFCFC));

            thirdRightShadow.setVisibility(View.VISIBLE);
            thirdTopShadow.setVisibility(View.VISIBLE);

        } else {

            thirdPartyPayLabel.setTextColor(ContextCompat.getColor(this, R.color.cl666666));
            thirdPartyPaymentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

            thirdRightShadow.setVisibility(View.GONE);
            thirdTopShadow.setVisibility(View.GONE);

            googlePayLabel.setTextColor(ContextCompat.getColor(this, R.color.cl999999));
            googlePaymentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.clFCFCFC));

            googleLeftShadow.setVisibility(View.VISIBLE);
            googleTopShadow.setVisibility(View.VISIBLE);
        }
    }

    // 支付方式选择后刷新
    private void onPaymentSwitched() {
        // The list is filtered again from all loaded goods, so goods hidden by the other mode come
        // back without any network request.
        filterGoods(localGoods);
        goodsAdapter.notifyDataSetChanged();

        // The choice must be saved before initPaymentSelection, which reads this preference back
        // to set googlePayMode and the styles.
        VpnUtils.putBooleanPref(MyVipActivity.this, SELECT_PAYMENT_KEY, googlePayMode);
        initPaymentSelection();
        Toast.makeText(getApplicationContext(), getString(R.string.my_vip_payment_renewal_success), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: header link, back, the coupon screen, the two payment options and
        // subscription management.
        switch (v.getId()) {

            case R.id.id_layout_my_vip_title:
                // The header link opens only when appFlat is set and has a URL; otherwise the tap
                // does nothing.
                if (appFlat != null && appFlat.getUrl() != null && appFlat.getUrl().length() > 0) {
                    UrlRouter.openAppFlat(appFlat, getApplicationContext(), "1400");
                }
                break;
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_btn_use_coupon:
                // A user id above 0 counts as logged in; any other value sends the user to login.
                if (UserSession.getInstance().getUserId(getApplicationContext()) > 0) {
                    Intent intent = new Intent(this, MyTicketsActivity.class);
                    intent.putExtra("from", "vip");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;

            case R.id.id_rl_third_party_payment:
                // Each payment option switches only when it is not already selected, so a repeated
                // tap shows no toast and changes nothing.
                if (googlePayMode) {
                    googlePayMode = false;
                    onPaymentSwitched();
                }

                break;
            case R.id.id_rl_google_payment:
                if (!googlePayMode) {
                    googlePayMode = true;
                    onPaymentSwitched();
                }
                break;
            case R.id.id_tv_manager_sub:
                //管理订阅
                showSubManager();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the management dialog; its cancel button dismisses it and opens a second dialog of the
     * cancel type, while the other buttons only dismiss it or do nothing.
     */
    private void showSubManager() {
        VipSubDialog subDialog = new VipSubDialog(this);

        subDialog.setDialogModel(VipSubDialog.DialogType.SubManager);
        subDialog.setNewVersionClickListener(new VipSubDialog.onNewVersionClickListener() {
            @Override
            public void onSure() {
                subDialog.dismiss();

            }

            @Override
            public void onCancel() {
                subDialog.dismiss();
                // A new dialog is built because the first one has just been dismissed; the
                // isFinishing guard keeps it from showing on a closing activity.
                VipSubDialog vipSubDialog = new VipSubDialog(MyVipActivity.this);
                vipSubDialog.setDialogModel(VipSubDialog.DialogType.SubCancel);
                if (!isFinishing()) {
                    vipSubDialog.show();
                }
            }

            @Override
            public void onLater() {

            }

            @Override
            public void onIgnore() {

            }
        });
        // Dialogs are shown only while the activity is not finishing.
        if (!isFinishing()) {
            subDialog.show();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish so that the slide-down exit animation replaces the default one.
        overridePendingTransition(R.anim.anim_aty_no, R.anim.anim_aty_bottom_out);
    }

    /**
     * The receiver is unregistered and the billing helper released before the activity goes, so
     * neither outlives it.
     */
    @Override
    protected void onDestroy() {

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        // 释放
        if (googlePayHelper != null) {
            googlePayHelper.dispose();
        }
        super.onDestroy();
    }

    /**
     * 创建订单
     */
    private void placeOrder(Goods selectedGoods) {
        // Runs on a worker thread; the order code is cleared first so analytics never report the
        // previous order's code for this one.
        orderCode = "";
        Message msg = orderHandler.obtainMessage();

        // The root category is looked up again before every order and sent as rootCategoryId; if
        // the lookup fails, its state and text go to orderHandler and no order is made.
        RepMsg repMsg = new ServiceApi().getRootCategory(getApplicationContext(), "SpeedinVIP");
        LogUtil.logError(logTag, "rootCategory:" + repMsg);
        if (repMsg.getState() == 1) {
            long rootCategory = repMsg.getLongA();
            GoodsForReq goodsForReq = new GoodsForReq();
            goodsForReq.setGoodsId(selectedGoods.getGoodsId());
            // The VIP goods is always ordered with count 1, and the analytics helpers report
            // quantity 1 to match.
            goodsForReq.setCount(1);
            goodsForReq.setCategoryId(selectedGoods.getCategoryId());
            if (selectedGoods.getProperties() != null && selectedGoods.getProperties().size() > 0) {
                List<Long> propertyIds = new ArrayList<Long>();

                for (Property property : selectedGoods.getProperties()) {
                    propertyIds.add(property.getId());
                }
                goodsForReq.setPropertyIds(propertyIds);
                // The property ids go both as a list and as a string built by UrlUtils.joinIds.
                goodsForReq.setPropIds(UrlUtils.joinIds(propertyIds));
            }

            List<GoodsForReq> goodsForReqList = new ArrayList<GoodsForReq>();
            goodsForReqList.add(goodsForReq);

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
            params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
            params.put("avaiablePoint", 0);
            params.put("rootCategoryId", rootCategory);

            // discountWay 0 sends the promotion flag and any selected gift goods, 1 sends
            // couponId, and -1 sends neither, so the server applies no discount.
            if (discountWay == 0) {
                if (googlePayMode) {
                    // In Google mode the flag is true only when some promotion has mode 3; in
                    // third-party mode it is always true.
                    boolean hasGit = false;
                    if (salesPromotions != null && salesPromotions.size() > 0) {
                        for (SalesPromotion sales : salesPromotions) {
                            if (sales.getMode() == 3) {
                                hasGit = true;
                            }
                        }
                    }
                    params.put("salesPromotion", hasGit);

                } else {

                    // 优惠
                    params.put("salesPromotion", true);
                }

                if (salesPromotions != null && salesPromotions.size() > 0) {

                    for (SalesPromotion salesPromotion : salesPromotions) {
                        // 买送商品
                        if (salesPromotion.getMode() == 3) {
                            // Each selected gift from a mode 3 promotion is added as a further
                            // goods entry with its own category, count and property ids.
                            List<PromotionGoods> promotionGoodsList = salesPromotion.getPromotion().getGoodsList();
                            if (promotionGoodsList != null && promotionGoodsList.size() > 0) {
                                for (PromotionGoods promotionGoods : promotionGoodsList) {
                                    // 选择
                                    if (promotionGoods.isSelected()) {
                                        GoodsForReq join = new GoodsForReq();
                                        join.setCategoryId(promotionGoods.getCategoryId());
                                        join.setGoodsId(promotionGoods.getGoodsId());
                                        join.setCount(promotionGoods.getCount());

                                        List<Property> propertyList = promotionGoods.getProps();
                                        if (propertyList != null && propertyList.size() > 0) {
                                            List<Long> radioIds_1 = new ArrayList<Long>();
                                            for (Property property : propertyList) {
                                                radioIds_1.add(property.getId());
                                            }
                                            join.setPropertyIds(radioIds_1);
                                        }
                                        LogUtil.logError(logTag, "购买" + selectedGoods.getName() + "赠送 " + promotionGoods.getName());

                                        goodsForReqList.add(join);
                                    }
                                }
                            }
                        }
                    }
                }

            } else if (discountWay == 1) {
                // This relies on selectedCoupon being set whenever the dialog reports way 1.
                params.put("couponId", selectedCoupon.getId());
            }

            params.put("remark", "");
            params.put("goods", goodsForReqList);

            // The order result is mapped to a message code: 1 with the order fields, 258 when
            // fields are missing, the server status and text on failure, or 4097 when no response
            // came back.
            ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.PlaceOrder, params);

            if (serviceData != null) {
                if (serviceData.getStatus() == STATUS_OK) {
                    if (serviceData.getFields() != null) {
                        msg.obj = serviceData.getFields();
                        msg.what = 1;
                    } else {
                        msg.what = 258;
                    }
                } else {
                    msg.what = serviceData.getStatus();
                    msg.obj = serviceData.getMsg();
                }
            } else {
                msg.what = 4097;
            }
            // The message goes to orderHandler on the main thread, which clears the progress
            // dialog and starts payment or shows the error.
            orderHandler.sendMessage(msg);
        } else {
            // 根分类ID 失败
            msg.what = repMsg.getState();
            msg.obj = repMsg.getStrA();
            // The root category failure takes the same path as an order failure, so orderHandler
            // shows its text with the default error toast.
            orderHandler.sendMessage(msg);
        }
    }

    // 下单结果
    private Handler orderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Every result first cancels the progress dialog that the tap, onSure or couponHandler
            // opened.
            appMessage.cancelProgress();

            switch (message.what) {
                case -5:
                    showTokenError();
                    break;
                // Success keeps the order code, then Google mode goes to payOrder and third-party
                // mode opens PayAty with an OrderFields copy of the order.
                case STATUS_OK: {
                    Fields orderInfo = (Fields) message.obj;
                    LogUtil.logError(logTag, "订单信息：" + message.obj);
                    if (orderInfo != null) {
                        orderCode = orderInfo.getOrderCode();
                    }
                    // payPlatform must be set here because startGooglePurchase checks it before it
                    // launches a purchase.
                    if (googlePayMode) {
                        // 谷歌支付
                        payPlatform = "GOOGLE";
                        LogUtil.logError(logTag, "orderInfo:" + orderInfo);
                        payOrder("GOOGLE", orderInfo);
                        break;
                    }
                    if (selectedGoods != null) {
                        // 其他支付方式跳转支付页面
                        OrderFields fields = new OrderFields((Fields) message.obj);
                        fields.setGoodsName(String.valueOf(selectedGoods.getName() + "*1"));
                        fields.setGoodsCount(1);
                        fields.setDiscountWay(CategoryUtils.toStateCode(discountWay));
                        // The break leaves the switch and goes on to the analytics below; the
                        // return just after it is reached only when neither branch runs, and then
                        // no order event is sent.
                        PayAty.start(MyVipActivity.this, VpnUtils.getStringPref(MyVipActivity.this, "buy_vip_select_way", ""), PayAty.SOURCE_VIP, fields);
                        break;
                    }
                    // Without selected goods there is nothing to price, so the handler returns
                    // before the analytics.
                    return true;
                }
                case 4097:
                    ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_net));
                    break;
                case 8193:
                    break;
                default:
                    ToastUtil.showError(MyVipActivity.this, (String) message.obj);
                    break;
            }

            // 下单统计
            Map<String, Object> params = new HashMap<String, Object>();
            String resultOrderCode = "";
            // The GenerateOrder event carries the order code only on success and the message text
            // on failure.
            if (message.what == STATUS_OK) {
                params.put("status", STATUS_OK);
                params.put("msg", "");
                Fields orderInfo = (Fields) message.obj;
                if (orderInfo != null && orderInfo.getOrderCode() != null) {
                    resultOrderCode = orderInfo.getOrderCode();
                    params.put("order_code", orderInfo.getOrderCode());
                }
            } else {
                params.put("status", STATUS_FAILED);
                params.put("msg", String.valueOf(message.obj));
            }
            try {
                if (selectedGoods != null) {
                    double basePrice;
                    if (selectedGoods.getSkues() != null && selectedGoods.getSkues().get(0) != null) {
                        try {
                            // The base price is the first SKU's discount price; text that fails to
                            // parse gives 0.
                            basePrice = Double.valueOf(selectedGoods.getSkues().get(0).getDiscountPrice());
                        } catch (Exception e) {
                            basePrice = 0;
                        }
                    } else {
                        basePrice = 0;
                    }
                    int discountCode;
                    double discountPrice;
                    if (discountWay == 0) {
                        discountCode = 2;
                        discountPrice = promotionDiscount;
                    } else if (discountWay == 1) {
                        discountPrice = couponDiscount;
                        discountCode = 1;
                    } else {
                        discountPrice = 0;
                        discountCode = 0;
                    }
                    params.put("discount_price", discountPrice);
                    params.put("discount_way", discountCode);
                    params.put("goods_quantity", 1);
                    params.put("goods_price", basePrice);
                    // The paid price is the base minus the discount for the chosen way; a base of
                    // "30" with a promotion discount of 5 reports 25.
                    params.put("pay_price", basePrice - discountPrice);
                }
                forwardEvent("GenerateOrder", params);
            } catch (Exception e) {
            }
            // The detail event gets the raw message code as its status, not STATUS_OK or
            // STATUS_FAILED.
            trackGenerateOrder(message.what, message.what == STATUS_OK ? "" : (String) message.obj, resultOrderCode);
            return true;
        }
    });

    /**
     * Asks the server for Google payment data for a placed order on a worker thread; payHandler
     * gets 1 with the fields, 258 when fields are missing, 257 with no response, or the server
     * status.
     */
    private void payOrder(final String payPlatform, final Fields orderInfo) {
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {

                String productName = "Vip";
                if (selectedGoods != null && !TextUtils.isEmpty(selectedGoods.getName())) {
                    productName = selectedGoods.getName();
                }
                // Two OrderFields with the same id and code are kept: orderClient is used to
                // cancel the order when the purchase is abandoned, and orderFields goes to
                // PayOrderHelper.verifyOrder.
                orderClient = new OrderFields();
                orderClient.setOrderId(orderInfo.getOrderId());
                orderClient.setOrderCode(orderInfo.getOrderCode());

                orderFields = new OrderFields();
                orderFields.setOrderId(orderInfo.getOrderId());
                orderFields.setOrderCode(orderInfo.getOrderCode());

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("payPlatform", payPlatform);

                params.put("orderCode", orderInfo.getOrderCode());
                params.put("orderId", orderInfo.getOrderId());
                // The subject falls back to "Vip" when the selected goods has no name.
                params.put("time", TimeUtil.currentTime());

                params.put("subject", productName);
                params.put("lang", DeviceInfo.getLocale(getApplicationContext()));

                // This request uses the D parser variant of ServiceApi, unlike the order request,
                // which uses the plain fetch.
                ServiceData serviceData = new ServiceApi().fetchServiceDataParsedByD(getApplicationContext(), ServicePath.UrlTypeEnum.PayOrder, params);

                Message msg = payHandler.obtainMessage();
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null) {
                            msg.what = 1;
                            msg.obj = serviceData.getFields();
                        } else {
                            msg.what = 258;
                        }
                    } else {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                    }
                } else {
                    msg.what = 257;
                }
                payHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Turns the payment data response into either a purchase launch or a failed ConfirmPayment
     * event with a toast.
     */
    private Handler payHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            appMessage.cancelProgress();

            // A -5 status records a failed confirm event and then calls showTokenError, as the
            // other handlers in this class do for -5.
            if (message.what == -5) {
                // token更新与登陆刷新
                statusParams.clear();
                statusParams.put("status", STATUS_FAILED);
                statusParams.put("msg", message.obj != null ? String.valueOf(message.obj) : "");
                trackConfirmPayment(statusParams);

                showTokenError();
            } else if (message.what == 1) {
                // 谷歌支付
                startGooglePurchase((Fields) message.obj);
            } else if (message.what == 258) {
                // 订单失败
                statusParams.clear();
                statusParams.put("status", STATUS_FAILED);
                statusParams.put("msg", getString(R.string.common_bad_server));
                trackConfirmPayment(statusParams);

                ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_server));

            } else if (message.what == 257) {
                // 订单失败
                statusParams.clear();
                statusParams.put("status", STATUS_FAILED);
                statusParams.put("msg", getString(R.string.common_bad_net));
                trackConfirmPayment(statusParams);
                ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_net));
            } else {
                statusParams.clear();
                statusParams.put("status", STATUS_FAILED);
                statusParams.put("msg", message.obj != null ? String.valueOf(message.obj) : "");
                trackConfirmPayment(statusParams);

                ToastUtil.showError(MyVipActivity.this, (String) message.obj);
            }

            return true;
        }
    });

    /**
     * 开始内购
     *
     * @param orderInfo
     */
    private void startGooglePurchase(Fields orderInfo) {
        // The EnterPaymentPage event uses the server's sale price as the paid price.
        if (orderInfo != null) {
            trackEnterPayment(orderInfo.getSalePrice());
        }
        // Only orders marked for Google in orderHandler go on, and goods with no goods code are
        // never launched.
        if ("GOOGLE".equalsIgnoreCase(payPlatform)) {
            payAccount = "";
            if (selectedGoods != null && !TextUtils.isEmpty(selectedGoods.getGoodsCode())) {
                // Subscription goods use the "subs" product type, and all others use "inapp",
                // which is consumed after a verified purchase.
                productType = isSubscription(selectedGoods) ? "subs" : "inapp";
                LogUtil.logError(logTag, "google playTpe:" + productType);
                // If setup is done the purchase starts at once; otherwise setup runs again with
                // the known key, or, when there is no key, the pay configuration is fetched and
                // the launch waits for resourceHandler.
                if (googlePayHelper.isSetupDone()) {
                    launchGooglePurchase(productType);
                } else {
                    if (!TextUtils.isEmpty(googlePublicKey)) {
                        googlePayHelper.setup(this, googlePublicKey);
                        launchGooglePurchase(productType);
                    } else {
                        // 没有公钥时从服务器获取支付配置
                        if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                            appMessage.showProgress(this, getString(R.string.common_loading));
                            // Reason 1 makes resourceHandler cancel this progress dialog and
                            // launch the purchase once the key arrives.
                            fetchPayResource(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * A goods item is a subscription when a property id from its first SKU matches a goods
     * property whose computed value starts with "subscription".
     */
    private boolean isSubscription(Goods selectedGoods) {

        LogUtil.logError(logTag, "google  Goods:" + selectedGoods);
        // 属性值是否以subscription开头

        if (selectedGoods.getSkues() != null && selectedGoods.getSkues().size() > 0) {
            Sku sku = selectedGoods.getSkues().get(0);
            if (sku != null) {
                // convertPropIdArr runs before getClientPropIdsZ, so the id list is filled before
                // it is read.
                sku.convertPropIdArr();
                List<Long> clientPropIds = sku.getClientPropIdsZ();
                if (clientPropIds != null && clientPropIds.size() > 0) {

                    if (selectedGoods.getProperties() != null && selectedGoods.getProperties().size() > 0) {
                        for (Long id : clientPropIds) {
                            for (Property property : selectedGoods.getProperties()) {
                                // For example, SKU ids [7, 9] and a property 9 with the value
                                // "subscription_month" give true, while no match, no SKU or no
                                // properties give false.
                                if (id == property.getId()) {
                                    if (property.getComputeValue() != null && property.getComputeValue().startsWith("subscription")) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        return false;
    }

    /**
     * Launches the purchase for the goods code and the given product type, tagged with the user
     * id; only a successful result with both signature and signed data starts verification.
     */
    private void launchGooglePurchase(String productType) {

        googlePayHelper.launchPurchase(selectedGoods.getGoodsCode(), productType, null, new GooglePayHelper.OnPurchaseListener() {
            @Override
            public void onPurchaseFinished(int status, String msg, Purchase purchase, int googleError) {
                if (status == 1) {
                    // A successful status without a signature or signed data does nothing further
                    // here, and no progress dialog is shown.
                    if (purchase != null && !TextUtils.isEmpty(purchase.getSignature()) && !TextUtils.isEmpty(purchase.getSignedData())) {
                        final VerifyData verifyData = new VerifyData();
                        verifyData.setSignature(purchase.getSignature());
                        verifyData.setSignData(purchase.getSignedData());
                        verifyData.setPayAccount(payAccount);
                        appMessage.showProgress(MyVipActivity.this, getString(R.string.common_loading));
                        AsyncExecutor.execute3(new Runnable() {
                            @Override
                            public void run() {
                                // Verification runs on a worker and reports to verifyHandler with
                                // the "SpeedinVIP" tag, the same tag used for the root category
                                // lookup.
                                PayOrderHelper.verifyOrder(MyVipActivity.this, verifyData, orderFields, "GOOGLE", verifyHandler, "SpeedinVIP");

                            }
                        });
                        // 消耗 inapp 商品
                        if ("inapp".equalsIgnoreCase(purchase.getItemType())) {
                            // A Google Play in-app item must be consumed before it can be bought
                            // again; subscriptions are left alone.
                            googlePayHelper.consume(purchase);
                        }

                    }

                } else {
                    // A failed purchase records a failed confirm event, then handleGoogleError
                    // chooses between a toast and cancelling the order.
                    statusParams.clear();
                    statusParams.put("status", STATUS_FAILED);
                    statusParams.put("msg", msg != null ? msg : "");
                    trackConfirmPayment(statusParams);
                    handleGoogleError(googleError, msg);
                }

            }
        }, String.valueOf(UserSession.getInstance().getUserId(getApplicationContext())));

    }

    //验证响应
    private Handler verifyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Whatever the result, the progress dialog closes, the VIP info and subscriptions are
            // refetched, and a ConfirmPayment event records the outcome.
            appMessage.cancelProgress();
            switch (msg.what) {
                case 257:
                    ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_net));
                    break;

                // Success shows nothing here; the refresh that follows updates the header through
                // vipInfoHandler.
                case 1:
                    break;
                case -5:
                    showTokenError();
                    break;
                default:
                    // 服务器支付失败
                    ToastUtil.showError(MyVipActivity.this, (String) msg.obj);
                    break;
            }
            // 重新拉取订阅，及刷新用户信息
            fetchVipInfo();
            // The refetch also runs after a failed verification, so the header still reflects the
            // server state.
            querySubscription();

            statusParams.clear();
            if (msg.what == 1) {
                statusParams.put("status", STATUS_OK);
                statusParams.put("msg", "");
            } else {
                statusParams.put("status", STATUS_FAILED);
                statusParams.put("msg", String.valueOf(msg.obj));
            }
            trackConfirmPayment(statusParams);

            return true;
        }

    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logError(logTag, "requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        // The account extra is read before the result goes to the billing helper, so payAccount is
        // set before the purchase listener builds the verify data.
        if (requestCode == 12289) {
            readGoogleAccount(data);

            googlePayHelper.handleActivityResult(requestCode, resultCode, data);
        }

        // The chosen coupon comes back as JSON under "RESULT"; it updates the open dialog and,
        // when it has props, couponDiscount.
        if (requestCode == COUPON_REQUEST_CODE && resultCode == 1) {
            selectedCoupon = JsonUtils.fromJson2(data.getStringExtra("RESULT"), Coupon.class);
            couponDialog.updateCouponInfo(selectedCoupon);
            if (selectedCoupon != null && selectedCoupon.getProps() != null) {
                couponDiscount = selectedCoupon.getProps().getFee();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 处理GOOGLE 支付错误
     *
     * @param googleError
     * @param msg
     */
    private void handleGoogleError(int googleError, String msg) {
        // -1002 shows a Google Play error toast, -1005 cancels the server order through
        // orderClient, and any other code gets no message here.
        if (googleError == -1002) {
            ToastUtil.show(MyVipActivity.this, getString(R.string.my_vip_google_play_pay_err));
        } else if (googleError == -1005) {
            // 取消了支付
            LogUtil.logError(logTag, "用户取消了google");
            // Cancelling runs on a worker, and cancelOrderHandler closes the progress dialog when
            // the result comes back.
            appMessage.showProgress(this, getString(R.string.common_loading));
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    Order order = new Order();
                    order.setOrderId(orderClient.getOrderId());
                    PayOrderHelper.cancelOrder(getApplicationContext(), order, cancelOrderHandler);
                }
            });
        }

    }

    /**
     * Answers the order cancellation: 4097 shows a network toast, 1 is silent, and any other code
     * shows the server text.
     */
    private Handler cancelOrderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 4097:
                    ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_net));
                    break;
                case 1:
                    break;
                default:
                    ToastUtil.showError(MyVipActivity.this, (String) msg.obj);
            }
            return true;
        }
    });

    /**
     * 获取通过Google支付的帐号
     *
     * @param data
     */
    private void readGoogleAccount(Intent data) {
        // The account is taken from the purchase result extras, and payAccount stays empty when
        // the extra is missing.
        if (data != null && data.getExtras() != null) {
            payAccount = data.getExtras().getString("com.google.android.finsky.analytics.LoggingContext.KEY_ACCOUNT", "");
        }
    }

    /**
     * 进入支付页面统计
     */
    private void trackEnterPayment(String realPrice) {

        // A price that fails to parse throws inside the try, and then the event is skipped without
        // disturbing the payment flow.
        try {
            if (selectedGoods != null) {
                statusParams.put("pay_price", Double.valueOf(realPrice));
                statusParams.put("unit_price", Double.valueOf(selectedGoods.getDiscountPrice()));
                statusParams.put("category_id", selectedGoods.getCategoryId());
                statusParams.put("goods_id", selectedGoods.getGoodsId());
                statusParams.put("goods_name", selectedGoods.getName());
                statusParams.put("goods_price", Double.valueOf(selectedGoods.getDiscountPrice()));
                statusParams.put("pay_platform", this.payPlatform != null ? this.payPlatform : "");
            }
            forwardEvent("EnterPaymentPage", statusParams);
        } catch (Exception e) {
        }
    }

    /**
     * 确认支付统计
     */
    private void trackConfirmPayment(HashMap<String, Object> params) {
        // All failures are swallowed, so analytics can never break the payment flow.
        try {
            if (selectedGoods != null) {
                if (!TextUtils.isEmpty(orderCode)) {
                    params.put("order_code", orderCode);
                }
                // pay_platform is put again further down with this.payPlatform, and that later
                // value is the one sent.
                params.put("pay_platform", "GOOGLE");

                params.put("unit_price", Double.valueOf(selectedGoods.getDiscountPrice()));
                params.put("category_id", selectedGoods.getCategoryId());
                params.put("goods_id", selectedGoods.getGoodsId());
                params.put("goods_name", selectedGoods.getName());
                params.put("goods_quantity", 1);

                // For example, discountWay 1 with a coupon fee of 5 and a base price of "30"
                // reports discount 5 and pay price 25.
                double discountPrice = 0;
                if (discountWay == 0) {
                    discountPrice = promotionDiscount;
                } else if (discountWay == 1) {
                    discountPrice = couponDiscount;
                }
                params.put("discount_price", discountPrice);

                if (selectedGoods.getSkues() != null && selectedGoods.getSkues() != null && selectedGoods.getSkues().get(0) != null) {
                    double basePrice = Double.valueOf(selectedGoods.getSkues().get(0).getDiscountPrice());
                    params.put("goods_price", basePrice);
                    params.put("pay_price", basePrice - discountPrice);
                }

                // Overwrites the "GOOGLE" written above, and an empty string is used when
                // payPlatform is null.
                params.put("pay_platform", this.payPlatform != null ? this.payPlatform : "");
                params.put("discount_way", CategoryUtils.toStateCode(discountWay));
            }
            forwardEvent("ConfirmPayment", params);
        } catch (Exception e) {
        }
    }


    /**
     * 加载VIP商品
     */
    private void loadGoods(int page) {
        // Resolves the root category, then the first child category when none is known, then that
        // category's goods; each failure posts its code to goodsHandler.
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Message msg = goodsHandler.obtainMessage();

                // This runs on a worker, so the page parameter is captured by the Runnable and
                // must not be reassigned.
                RepMsg repMsg = new ServiceApi().getRootCategory(getApplicationContext(), "SpeedinVIP");
                if (repMsg.getState() == 1) {
                    long rootCategoryId = repMsg.getLongA();
                    // After the first successful category lookup, categoryId is positive and later
                    // loads go straight to the goods list.
                    if (categoryId > 0) {
                        // 请求商品信息
                        fetchGoodsList(categoryId, page);
                    } else {
                        Map<String, Object> params = new HashMap<String, Object>();
                        // The category list always asks for page 1 of 10, whatever page was
                        // passed, and only the first category returned is used.
                        params.put("page", 1);
                        params.put("pageSize", 10);
                        params.put("parentCategoryId", rootCategoryId);
                        params.put("time", TimeUtil.currentTime());
                        params.put("lang", DeviceInfo.getLocale(MyVipActivity.this));
                        ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.CategoryList, params);
                        if (serviceData != null) {
                            if (serviceData.getStatus() == 1) {
                                // 获取分类
                                Fields fields = serviceData.getFields();
                                if (fields == null || fields.getCategorys() == null) {
                                    msg.what = 4098;
                                } else {
                                    List<Category> categories = fields.getCategorys();
                                    if (categories == null || categories.size() <= 0) {
                                        msg.what = 4098;
                                    } else {

                                        // The first category is cached as JSON so the header can
                                        // show its image and name, both here in goodsHandler and
                                        // at the next start in initViews.
                                        VpnUtils.putStringPref(getApplicationContext(), "vip_goods_category_info", JsonUtils.toJson2(categories.get(0)));
                                        categoryId = categories.get(0).getCategoryId();
                                        //请求商品信息
                                        fetchGoodsList(categoryId, page);
                                        // Return is needed because fetchGoodsList sends its own
                                        // message to goodsHandler; falling through would send a
                                        // second, empty one.
                                        return;
                                    }
                                }
                            } else {
                                msg.what = serviceData.getStatus();
                                msg.obj = serviceData.getMsg();
                            }
                        } else {
                            msg.what = 4097;
                        }
                        // Reached only for failures on this path: 4098 for no categories, the
                        // server status, or 4097 with no response.
                        goodsHandler.sendMessage(msg);
                    }
                } else {
                    // 根分类ID 失败
                    msg.what = repMsg.getState();
                    msg.obj = repMsg.getStrA();
                    goodsHandler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * Main-thread end of the goods load: success refreshes the header and list, and any other code
     * shows a toast and then falls back to the cached goods.
     */
    private Handler goodsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            appMessage.cancelProgress();
            // A message that arrives after finish only closes the progress dialog and leaves the
            // views alone.
            if (isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case 1:
                    //商品加载成功
                    String json = VpnUtils.getStringPref(getApplicationContext(), "vip_goods_category_info", "");

                    // The category is read back from preferences because the worker stored it
                    // there and not in a field.
                    if (json != null && json.length() > 0) {
                        Category category = JsonUtils.fromJson2(json, Category.class);
                        if (category != null) {
                            try {
                                Glide.with(MyVipActivity.this).load(category.getImageUrl()).into(categoryImage);
                            } catch (Exception e) {
                            }
                            categoryNameView.setText(category.getName());
                        }
                    }
                    // The privilege banner always shows the first goods item's image, as the cache
                    // path in loadLocalGoods does.
                    if (localGoods != null && localGoods.size() > 0) {

                        try {
                            Glide.with(MyVipActivity.this).load(localGoods.get(0).getImageUrl()).into(privilegeImage);
                        } catch (Exception e) {
                        }
                    }
                    goodsAdapter.notifyDataSetChanged();
                    break;

                case 4097:
                    ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_net));
                    break;
                case 4098:
                    ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_server));
                    break;
                // These codes show no toast and leave the cached goods fallback below to fill the
                // list; 12289 is what fetchGoodsList posts for an empty goods list.
                case 8193:
                case 12289:
                    //不处理，显示缓存
                    break;
                default:
                    ToastUtil.showError(MyVipActivity.this, (String) msg.obj);
                    break;
            }

            // On any failure the cached goods, if present, are loaded and filtered, so the list
            // still shows something after a network error.
            if (msg.what != 1) {
                String json = VpnUtils.getStringPref(MyVipActivity.this, "local_vip_goods", "");
                if (!TextUtils.isEmpty(json)) {
                    List<Goods> goodsList = JsonUtils.jsonToList(json, Goods[].class);
                    if (goodsList != null && goodsList.size() > 0) {
                        localGoods.clear();
                        localGoods.addAll(goodsList);
                        filterGoods(localGoods);
                        goodsAdapter.notifyDataSetChanged();
                    }
                }
            }
            return true;
        }
    });

    /**
     * Called on the loadGoods worker; it fetches up to 30 goods per page, caches them with a
     * timestamp, merges them into localGoods and filters them before it posts 1.
     */
    private void fetchGoodsList(long categoryId, int page) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        params.put("pageSize", 30);
        params.put("categoryId", categoryId);
        params.put("time", TimeUtil.currentTime());

        ServiceData serviceData = new ServiceApi().fetchServiceDataParsedByC(getApplicationContext(), ServicePath.UrlTypeEnum.GoodsList, params);
        Message msg = goodsHandler.obtainMessage();
        if (serviceData != null) {
            if (serviceData.getStatus() == 1) {
                // 获取商品
                Fields fields = serviceData.getFields();
                if (fields == null || fields.getGoods() == null) {
                    msg.what = 12289;
                } else {
                    List<Goods> goodsList = fields.getGoods();
                    LogUtil.logError(logTag, "goods:" + goodsList);
                    if (goodsList == null || goodsList.size() <= 0) {
                        msg.what = 12289;
                    } else {
                        // 保存商品信息，及显示
                        VpnUtils.putStringPref(this, "local_vip_goods", JsonUtils.toJson2(goodsList));
                        // The timestamp is what loadLocalGoods compares against its 24 hour limit.
                        VpnUtils.putLongPref(this, "last_time_local_vip_goods", System.currentTimeMillis());
                        // Page 1 replaces the loaded goods and later pages append; only page 1 is
                        // requested in the shown calls.
                        if (page == 1) {
                            localGoods.clear();
                            localGoods.addAll(goodsList);
                        } else {
                            localGoods.addAll(goodsList);
                        }
                        // The sort uses the ordering that Goods defines, so displayedGoods follows
                        // that order after filtering.
                        Collections.sort(localGoods);

                        // 各种过滤
                        filterGoods(localGoods);
                        // The lists are already updated, so goodsHandler only has to notify the
                        // adapter and refresh the images.
                        msg.what = 1;
                    }
                }
            } else {
                msg.what = serviceData.getStatus();
                msg.obj = serviceData.getMsg();
            }
        } else {
            msg.what = 4097;
        }
        goodsHandler.sendMessage(msg);
    }

    /**
     * Only a logged-in VIP is queried; the handler gets 1 with the subscription list, 4098 when
     * fields are missing, the server status, or 4097.
     */
    private void querySubscription() {


        if (UserSession.getInstance().isLoggedIn(getApplicationContext()) && UserSession.getInstance().isVip(getApplicationContext())) {

            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.QuerySubscription, params);
                    Message message = subscriptionHandler.obtainMessage();
                    if (serviceData != null) {
                        if (serviceData.getStatus() == 1) {
                            if (serviceData.getFields() != null && serviceData.getFields().getSubscription() != null) {
                                message.what = 1;
                                message.obj = serviceData.getFields().getSubscription();
                            } else {
                                message.what = 4098;
                            }
                        } else {
                            message.what = serviceData.getStatus();
                            message.obj = serviceData.getMsg();
                        }
                    } else {
                        message.what = 4097;
                    }
                    subscriptionHandler.sendMessage(message);

                }
            });

        }
    }

    /**
     * Shows the manage-subscription link when any subscription's type is "VIP", ignoring case; it
     * never hides the link again.
     */
    private Handler subscriptionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (isFinishing()) {
                return true;
            }

            switch (msg.what) {

                case 1:

                    List<Subscription> subscriptions = (List<Subscription>) msg.obj;

                    boolean hasVip = false;
                    // An empty list leaves hasVip false, and the link keeps its current
                    // visibility.
                    if (subscriptions.size() > 0) {
                        for (Subscription sub : subscriptions) {
                            if ("VIP".equalsIgnoreCase(sub.getType())) {
                                hasVip = true;
                                break;
                            }
                        }
                    }

                    if (hasVip) {
                        manageSubView.setVisibility(View.VISIBLE);
                    }

                    break;

                // Statuses -1 and 0 are ignored without a toast.
                case -1:
                case 0:
                    break;
                case 4097:
                    ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_net));
                    break;
                default:
                    ToastUtil.showError(MyVipActivity.this, (String) msg.obj);
                    break;
            }

            return true;
        }
    });

    /**
     * arg1 carries the reason from fetchPayResource: 1 means a purchase is waiting, so the
     * progress dialog closes and, on success, the purchase is launched.
     */
    private Handler resourceHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // A reason 0 success never reaches this handler because the worker returns first, but
            // reason 0 failures still show their toasts.
            if (msg.arg1 == 1) {
                appMessage.cancelProgress();
            }

            switch (msg.what) {
                case 4097:
                    ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_net));
                    break;
                case 4098:
                    ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_server));
                    break;
                case 1:
                    //  成功
                    if ((msg.arg1 == 1)) {
                        // The server may answer without a key; then the purchase is dropped with a
                        // server error toast rather than launched.
                        if (TextUtils.isEmpty(googlePublicKey)) {
                            ToastUtil.show(MyVipActivity.this, getString(R.string.common_bad_server));
                            return true;
                        }
                        launchGooglePurchase(productType);

                    }
                    break;
                case -5:
                    showTokenError();
                    break;
                default:
                    ToastUtil.showError(MyVipActivity.this, (String) msg.obj);
            }
            return true;
        }
    });

    /**
     * Fetches the pay configuration on a worker, keeps any non-empty Google key, and saves the
     * fields through LoginUtil.savePayConfig.
     */
    private void fetchPayResource(final int reason) {
        AsyncExecutor.execute3(new Runnable() {
            public void run() {

                Map<String, Object> params = new HashMap<String, Object>(0);
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("edition", "MAJOR");

                ServiceData serviceData = new ServiceApi().fetchServiceData(getApplication(), ServicePath.UrlTypeEnum.PayResource, params);
                Message msg = resourceHandler.obtainMessage();
                // The reason is stored in arg1 so that resourceHandler knows whether a purchase is
                // waiting on this call.
                msg.arg1 = reason;
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null) {
                            // An empty key from the server leaves the existing key in place.
                            if (!TextUtils.isEmpty(serviceData.getFields().getGooglePublicKey())) {
                                googlePublicKey = serviceData.getFields().getGooglePublicKey();
                            }
                            // 保存支付配置
                            LoginUtil.savePayConfig(getApplicationContext(), serviceData.getFields());
                            msg.what = 1;
                            // A background refresh (reason 0) ends silently on success and posts
                            // no message.
                            if (reason == 0) {
                                return;
                            }
                        } else {
                            msg.what = 4098;
                        }

                    } else {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();

                    }
                } else {
                    msg.what = 4097;

                }
                resourceHandler.sendMessage(msg);
            }
        });
    }

    /**
     * ServiceApi.refreshToken reports to vipInfoHandler, which refreshes the header on STATUS_OK
     * and calls showTokenError on -5.
     */
    private void fetchVipInfo() {
        new ServiceApi().refreshToken(this, vipInfoHandler);
    }

    // 刷新用户信息
    private Handler vipInfoHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Also closes the progress dialog left open by the verification step.
            appMessage.cancelProgress();
            if (msg.what == STATUS_OK) {
                refreshVipState();
            } else if (msg.what == -5) {
                showTokenError();
            }

            return true;
        }
    });

    /**
     * 购买结账页面
     */
    private void trackBuyGoodsDetail() {
        // Records the goods the user tapped; the event is sent only when the goods has at least
        // one SKU.
        if (selectedGoods != null) {
            Map<String, Object> params = new HashMap<String, Object>(6);
            params.put("category_id", selectedGoods.getCategoryId());
            params.put("goods_id", selectedGoods.getGoodsId());
            params.put("goods_name", selectedGoods.getName());
            params.put("goods_quantity", 1);
            // The prices are added only when the first SKU has a discount price; text that fails
            // to parse becomes 0.
            if (selectedGoods.getSkues() != null && selectedGoods.getSkues() != null && selectedGoods.getSkues().size() > 0) {

                Sku sku = selectedGoods.getSkues().get(0);
                if (!TextUtils.isEmpty(sku.getDiscountPrice())) {

                    BigDecimal goodsBigDecimal = null;
                    try {
                        goodsBigDecimal = new BigDecimal(sku.getDiscountPrice());
                    } catch (Exception e) {
                        goodsBigDecimal = new BigDecimal(0);
                    }
                    params.put("unit_price", goodsBigDecimal);
                    // The goods price is the unit price times the fixed quantity of 1, so both
                    // values are equal.
                    params.put("goods_price", goodsBigDecimal.multiply(BigDecimal.valueOf(1)));
                }
                forwardEvent("BuyGoodsDetail", params);
            }
        }
    }

    /**
     * Sends order details with the raw handler code as status; the prices come from the first
     * SKU's discount price, and text that fails to parse becomes 0.
     */
    private void trackGenerateOrder(int status, String msg, String orderCode) {
        if (selectedGoods != null) {
            Map<String, Object> params = new HashMap<String, Object>(6);
            params.put("status", status);
            params.put("msg", msg);
            params.put("order_code", orderCode);

            params.put("category_id", selectedGoods.getCategoryId());
            params.put("goods_id", selectedGoods.getGoodsId());
            params.put("goods_name", selectedGoods.getName());
            params.put("goods_quantity", 1);
            if (selectedGoods.getSkues() != null && selectedGoods.getSkues().get(0) != null) {
                BigDecimal goodsBigDecimal = null;
                try {
                    goodsBigDecimal = new BigDecimal(selectedGoods.getSkues().get(0).getDiscountPrice());
                } catch (Exception e) {
                    goodsBigDecimal = new BigDecimal(0);
                }
                params.put("unit_price", goodsBigDecimal);
                params.put("goods_price", goodsBigDecimal);
            }
            forwardEvent("GenerateOrderDetail", params);
        }
    }

}
