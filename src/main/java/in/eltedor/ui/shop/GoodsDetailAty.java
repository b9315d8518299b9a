/*
 * Shows the detail page for one goods item. It takes the goods either straight from the launching
 * intent or by fetching it by id on a background thread, then fills in the header image, title,
 * tag icons, promotion rows, price, text properties and a web page of description. SKU choice
 * happens in a dialog fragment whose dismiss callback writes the shared selection fields
 * (selectedSku, selectedSkuId, selectedCount). The cart, buy-now, stock, reminder and price code
 * all read those fields. Each network call runs through AsyncExecutor and sends a Message to a
 * Handler built with the activity; what is the server status, or 4097 when no response came back,
 * and the Handler updates the views. Scrolling fades the title bar in and switches the tab strip
 * between the top and the description.
 */
package in.eltedor.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.callback.CartNumListener;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.AnalyticsHelper;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServiceLoginHelper;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.CartGoods;
import in.eltedor.entity.Goods;
import in.eltedor.entity.GoodsForOrder;
import in.eltedor.entity.GoodsTag;
import in.eltedor.entity.Property;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.ServiceDataGoods;
import in.eltedor.entity.Sku;
import in.eltedor.ui.WebActivity;
import in.eltedor.ui.shop.cart.ShopCartAty;
import in.eltedor.ui.sku.SelectGoodsSkuFrag;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.GoodsDetailTabView;
import in.eltedor.view.MyScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailAty extends BaseActivity implements View.OnClickListener, MyScrollView.ScrollViewLine {

    /**
     * Intent extra holding a long goods id. readIntentData reads it with a default of 0, and 0
     * means the goods must be found another way.
     */
    private static final String GOODS_ID_EXTRA = "goods_id";
    /**
     * Intent extra holding a whole Goods, read back with getSerializable. When present it wins
     * over any id and no fetch is made.
     */
    private static final String GOODS_INFO_EXTRA = "param_goods_info";
    /**
     * Request code for the order-filling screen. onActivityResult reloads the goods only when
     * RESULT_OK arrives under this code.
     */
    private static final int REQUEST_CODE_FILL_ORDER = 0x1001;

    private AppMessage appMessage;

    private WebView webView;
    private ImageView goodsImage;
    private ImageView backImageA;
    private ImageView backImageB;
    private TextView titleText;
    private TextView resumeText;
    private TextView putCartText;
    private TextView buyNowText;
    private LinearLayout textPropertyLayout;
    private TextView cartNumText;
    private TextView discountPriceText;
    private TextView originalPriceText;
    private TagFlowLayout tagFlowLayout;
    private RecyclerView promotionTagList;
    private ImageView collectIcon;
    private TextView selectedSkuText;
    private TextView validSaleText;

    /**
     * Goods currently shown. It stays null until the intent or a fetch supplies it, so the click
     * handlers and trackers check it before use.
     */
    private Goods goods;
    /**
     * Id used for fetching, the favorite check and the reminder calls. checkFavorite and
     * queryRemind do nothing while it is 0 or less.
     */
    private long goodsId;
    private boolean collectedFlag;
    /**
     * Mirrors the favorite icon and is changed only through setCollectedState. The collect button
     * reads it to choose between removing and adding.
     */
    private boolean collected;
    private RelativeLayout webWrapLayout;
    /**
     * True when the selected SKU has inventory above zero, as set by refreshSkuState and
     * selectFirstSku. The buy button uses it to pick between ordering and toggling the arrival
     * reminder.
     */
    private boolean hasStock;
    /**
     * Whether the arrival reminder is on for the selected SKU. queryRemindHandler sets it from the
     * server's answer, remindHandler flips it after a successful toggle, and remindInventory sends
     * its negation as the requested new state.
     */
    private boolean remindEnabled;
    /**
     * The SKU picked in the dialog or chosen by default. addToCart, remindInventory and
     * queryRemind read it on worker threads, so it must be set before those are called.
     */
    private Sku selectedSku;
    private String selectedSkuName;
    /**
     * Id of the selected SKU. It is 0 before any choice and -1 after keepSelectedSku drops a SKU
     * that vanished; the click handlers treat any value not above zero as no choice and open the
     * dialog.
     */
    private long selectedSkuId;
    /**
     * Quantity sent with cart adds and orders. It starts at 1 from the constructor, the dialog
     * replaces it, and selectFirstSku resets it to 1.
     */
    private int selectedCount;
    /**
     * Screen height in pixels, captured in initViews before setupWebView uses it for the
     * description area's minimum height.
     */
    private int screenHeight;
    /**
     * Read from the boolean preference "module_mall_cart" with a default of false. While false,
     * the add-to-cart text and the cart button stay hidden.
     */
    private boolean cartModuleEnabled;

    /**
     * Fallback id for openQqChat, used when the stored preference is missing or empty.
     */
    private final String DEFAULT_QQ = "1000000001";
    private MyScrollView scrollView;
    private RelativeLayout cartLayout;
    private View skuNumLayout;
    private GoodsDetailTabView detailTabView;
    private View webPointView;
    private View titleBarView;
    private View extraView;
    private View customerServiceLayout;
    private RelativeLayout collectLayout;
    private ImageView backTopImage;
    private View bottomBarLayout;
    private View backButton;

    /**
     * A buy or cart add made before the dialog has ever run therefore sends a quantity of 1.
     */
    public GoodsDetailAty() {
        selectedCount = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here. Views must be found before listeners are bound, setupWebView needs
        // screenHeight from initViews, and readIntentData comes last because it may fill the views
        // at once.
        setContentView(R.layout.aty_goods_detail);
        initViews();
        bindClickListeners();
        setupWebView();
        readIntentData();
    }

    /**
     * Opens the page by id, so the goods is fetched after the screen starts.
     */
    public static void startByGoodsId(Context context, long goodsId) {
        Intent intent = new Intent(context, GoodsDetailAty.class);
        intent.putExtra(GOODS_ID_EXTRA, goodsId);
        context.startActivity(intent);
    }

    /**
     * Opens the page with a ready Goods, which is shown without a network call.
     */
    public static void startByGoods(Context context, Goods goods) {
        LogUtil.logError("actionStart", "param goods:" + goods);
        Intent intent = new Intent(context, GoodsDetailAty.class);
        intent.putExtra(GOODS_INFO_EXTRA, goods);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the cart badge and the favorite icon reflect
        // changes made elsewhere, for example after logging in.
        super.onResume();
        loadCartCount();
        checkFavorite();
    }

    /**
     * Empty override, so setContentView triggers no further work through this hook.
     */
    @Override
    public void onContentChanged() {
    }

    private void initViews() {
        appMessage = new AppMessage();
        titleBarView = findViewById(R.id.id_view_detail_title);
        extraView = findViewById(R.id.id_view_extra);
        skuNumLayout = findViewById(R.id.id_rl_select_sku_num);
        goodsImage = (ImageView) findViewById(R.id.id_iv_goods_pic);
        titleText = (TextView) findViewById(R.id.id_tv_goods_title);
        resumeText = (TextView) findViewById(R.id.id_tv_goods_resume);
        putCartText = (TextView) findViewById(R.id.id_tv_put_cart);
        cartLayout = (RelativeLayout) findViewById(R.id.id_rl_shop_cart);
        bottomBarLayout = findViewById(R.id.id_detail_bottom);
        webView = (WebView) findViewById(R.id.id_wb_goods_detail);
        buyNowText = (TextView) findViewById(R.id.id_buy_goods_now);
        scrollView = (MyScrollView) findViewById(R.id.id_sv_content);
        collectLayout = (RelativeLayout) findViewById(R.id.id_rl_collect_goods);
        customerServiceLayout = findViewById(R.id.id_rl_detail_customer_service);
        backButton = findViewById(R.id.id_btn_detail_back);
        cartNumText = (TextView) findViewById(R.id.id_tv_cart_num);
        backImageA = (ImageView) findViewById(R.id.id_image_back_a);
        backImageB = (ImageView) findViewById(R.id.id_image_back_b);
        detailTabView = (GoodsDetailTabView) findViewById(R.id.id_goods_detail_tab);
        webPointView = findViewById(R.id.id_web_point);
        backTopImage = (ImageView) findViewById(R.id.id_iv_goods_back_top);
        discountPriceText = (TextView) findViewById(R.id.id_goods_discount_price);
        originalPriceText = (TextView) findViewById(R.id.id_goods_original_price);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flow_label);
        promotionTagList = (RecyclerView) findViewById(R.id.id_recycler_tag_list);
        collectIcon = (ImageView) findViewById(R.id.id_iv_collect);
        selectedSkuText = (TextView) findViewById(R.id.id_selected_sku);
        validSaleText = (TextView) findViewById(R.id.id_tv_valid_sale);
        textPropertyLayout = (LinearLayout) findViewById(R.id.id_goods_text_property);
        webWrapLayout = (RelativeLayout) findViewById(R.id.id_rl_web_wrap);

        // The width is used below as the image height, which makes the header picture square.
        final Point screenSize = DeviceInfo.getScreenSize(this);
        screenHeight = screenSize.y;

        // Sizes the status-bar spacer before both backgrounds start fully transparent.
        // onScrollChanged then raises their alpha as the page scrolls.
        adjustStatusBar(titleBarView);
        // mutate gives this view its own drawable state, so the alpha change does not spread to
        // other users of the same drawable resource.
        titleBarView.getBackground().mutate().setAlpha(0);
        detailTabView.setTabAlpha(0);
        detailTabView.setTabSelectListener(tabSelectListener);
        // Tab 256 stands for the top of the page and 258 for the description. tabSelectListener
        // and onScrollChanged use the same two values.
        detailTabView.setSelectedTab(256);
        goodsImage.getLayoutParams().height = screenSize.x;
        // The default of false keeps the cart features off when the preference was never written.
        cartModuleEnabled = VpnUtils.getBooleanPref(getApplicationContext(), "module_mall_cart", false);
        // Keeps the bottom bar drawn above the scrolling content.
        bottomBarLayout.bringToFront();
    }

    private void bindClickListeners() {
        putCartText.setOnClickListener(this);
        skuNumLayout.setOnClickListener(this);
        // The activity itself receives scroll callbacks through onScrollChanged.
        scrollView.setScrollViewLine(this);
        customerServiceLayout.setOnClickListener(this);
        cartLayout.setOnClickListener(this);
        buyNowText.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backTopImage.setOnClickListener(this);
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript is enabled for the description page.
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.logError(pageTag, "client url:" + url);
                WebActivity.start(GoodsDetailAty.this, "", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled, so the page is not shown.
                handler.cancel();
            }
        });
        // Skipped when the height is unknown. For example, a 1920 px screen where 90 dp is 270 px
        // gets a minimum height of 1650 px, which leaves the description tab room to scroll to.
        if (screenHeight > 0) {
            LogUtil.logError(pageTag, "设置webview height:" + screenHeight);
            webWrapLayout.setMinimumHeight(screenHeight - DeviceInfo.dpToPx(this, 90f));
        }
    }

    private void readIntentData() {
        // Assumes the intent carries extras; both start methods put one.
        final Bundle intentExtras = getIntent().getExtras();
        goodsId = intentExtras.getLong(GOODS_ID_EXTRA, 0);
        // Without a usable id, it falls back to a "MessageInfo" string. When that string contains
        // the goods-detail link marker, the whole string is lowercased and parsed, so a link
        // ending "goodsId=42" gives the key "goodsid" and the id 42. A value that is not numeric
        // makes Long.valueOf throw.
        if (goodsId <= 0) {
            String openParams = intentExtras.getString("MessageInfo");
            if (openParams != null && openParams.toLowerCase().contains("speedin://goodsdetail")) {
                Map<String, String> queryParams = UrlUtils.parseQueryParams(openParams.toLowerCase());
                if (queryParams != null && !TextUtils.isEmpty(queryParams.get("goodsid"))) {
                    goodsId = Long.valueOf(queryParams.get("goodsid"));
                }
            }
        }
        // A supplied Goods takes priority and also overwrites the id, so later favorite and
        // reminder calls match the shown item.
        Goods serializable = (Goods) intentExtras.getSerializable(GOODS_INFO_EXTRA);
        if (serializable != null) {
            goods = serializable;
            goodsId = goods.getGoodsId();
            showGoodsDetail();
        } else if (goodsId > 0) {
            appMessage.showProgress(this, getString(R.string.common_loading));
            loadGoodsDetail(goodsId);
        }
    }

    /**
     * Called from readIntentData and from goodsHandler after every fetch, including the reload
     * after an order. Each call rebuilds both tag adapters and the text property rows.
     */
    private void showGoodsDetail() {
        if (goods != null) {
            AnalyticsHelper.trackScreenView(goods.getName(), GoodsDetailAty.class.getName(), "");
            Glide.with(this).load(goods.getBigImageUrl()).into(goodsImage);
            titleText.setText(goods.getName());
            if (!TextUtils.isEmpty(goods.getDesc())) {
                resumeText.setVisibility(View.VISIBLE);
                resumeText.setText(goods.getDesc());
            } else {
                resumeText.setVisibility(View.GONE);
            }
            webView.loadUrl(goods.getDescUrl());
            // updateStockState sets the buttons from all SKUs first. updatePriceRange below may
            // then choose or keep a SKU, and that SKU's own state overrides the buttons.
            updateStockState();

            List<GoodsTag> topTag = new ArrayList<>();
            List<GoodsTag> detailTag = new ArrayList<>();
            List<GoodsTag> tags = goods.getTags();
            StringBuilder tagText = new StringBuilder();
            // Tags of type 1 become icons in the flow layout and tags of type 2 become promotion
            // rows; any other type is dropped. Names of type 2 tags are also joined with ";" into
            // tagText.
            if (tags != null && tags.size() > 0) {
                for (GoodsTag tag : tags) {
                    if (tag.getType() == 1) {
                        topTag.add(tag);
                    } else if (tag.getType() == 2) {
                        detailTag.add(tag);
                        if (tag.getName() != null) {
                            tagText.append(tag.getName()).append(";");
                        }
                    }
                }
                String str = tagText.toString();
            }
            if (topTag.size() > 0) {
                tagFlowLayout.setVisibility(View.VISIBLE);
                // Each top tag icon opens TagGoodsAty with that tag's id and name.
                tagFlowLayout.setAdapter(new TagAdapter<GoodsTag>(topTag) {
                    @Override
                    public View getView(FlowLayout parent, final int position, final GoodsTag tag) {
                        View view = LayoutInflater.from(GoodsDetailAty.this).inflate(R.layout.layout_goods_tag, parent, false);
                        ImageView imageView = (ImageView) view.findViewById(R.id.id_iv_tag);
                        Glide.with(GoodsDetailAty.this).load(tag.getTitleImageUrl()).into(imageView);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                TagGoodsAty.start(GoodsDetailAty.this, tag.getId(), tag.getName());
                            }
                        });
                        return view;
                    }
                });
            } else {
                tagFlowLayout.setVisibility(View.GONE);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            promotionTagList.setLayoutManager(layoutManager);
            // Promotion rows load an image only when the tag has an image URL. A row opens
            // TagGoodsAty only when its tag id is above zero.
            promotionTagList.setAdapter(new CommonAdapter<GoodsTag>(this, R.layout.item_promotion_tag, detailTag) {
                @Override
                protected void convert(ViewHolder holder, GoodsTag goodsTag, int position) {
                    if (!TextUtils.isEmpty(goodsTag.getTitleImageUrl())) {
                        ImageView promotionTag = holder.getView(R.id.id_iv_promotion_tag);
                        Glide.with(GoodsDetailAty.this).load(goodsTag.getTitleImageUrl()).into(promotionTag);
                    }
                    holder.setText(R.id.id_tv_property_name, goodsTag.getTitle());
                    final GoodsTag tag = goodsTag;
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tag != null && tag.getId() > 0) {
                                TagGoodsAty.start(mContext, tag.getId(), tag.getName());
                            }
                        }
                    });
                }
            });
            // May pick a default SKU, which sets the price, stock flag and selected label before
            // the text properties are shown.
            updatePriceRange();
            showTextProperties(goods.getProperties());
        }
    }

    /**
     * 256 scrolls to the top. For 258, when the web view is taller than the screen minus 60 dp, it
     * scrolls so webPointView sits 60 dp below the top, below the title bar. Otherwise it scrolls
     * to the bottom of the web wrapper.
     */
    private GoodsDetailTabView.OnTabSelectListener tabSelectListener = new GoodsDetailTabView.OnTabSelectListener() {
        @Override
        public void onTabSelect(int selectPosition) {
            if (selectPosition == 256) {
                scrollView.smoothScrollTo(0, 0);
            } else if (selectPosition == 258) {
                if (webView.getHeight() > screenHeight - DeviceInfo.dpToPx(getApplicationContext(), 60)) {
                    scrollView.smoothScrollTo(0, webPointView.getTop() - DeviceInfo.dpToPx(getApplicationContext(), 60));
                } else {
                    scrollView.smoothScrollTo(0, webWrapLayout.getBottom());
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_rl_select_sku_num:
                showSkuSelectDialog();
                break;
            case R.id.id_btn_detail_back:
                finish();
                break;
            // Collecting toggles on the current state. Both the add and the remove path send a
            // logged-out user to the login screen instead.
            case R.id.id_rl_collect_goods:
                if (goods != null) {
                    if (collected) {
                        removeFavorite(goods.getGoodsId());
                    } else {
                        addFavorite(goods.getGoodsId());
                    }
                }
                break;
            case R.id.id_rl_detail_customer_service:
                ServiceLoginHelper.openCustomerService(this);
                break;
            // The cart screen needs a logged-in user; otherwise the login screen opens.
            case R.id.id_rl_shop_cart:
                if (UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                    startActivity(new Intent(this, ShopCartAty.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            // Adding needs the goods, a login, and both a positive SKU id and a SKU object.
            // Missing either SKU value opens the SKU dialog instead of adding.
            case R.id.id_tv_put_cart:
                if (goods != null) {
                    if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                        startActivity(new Intent(this, LoginActivity.class));
                        return;
                    }
                    if (selectedSkuId > 0 && selectedSku != null) {
                        addToCart(goods.getGoodsId(), selectedSkuId);
                    } else {
                        showSkuSelectDialog();
                    }
                }
                break;
            // Login is checked before the goods. With a SKU chosen, it orders when in stock and
            // otherwise toggles the arrival reminder, which the button label shows at that point;
            // with no SKU it opens the dialog.
            case R.id.id_buy_goods_now:
                if (!UserSession.getInstance().isLoggedIn(GoodsDetailAty.this)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (goods != null) {
                    if (selectedSkuId > 0) {
                        if (hasStock) {
                            buyNow();
                        } else {
                            remindInventory();
                        }
                    } else {
                        showSkuSelectDialog();
                    }
                }
                break;
            case R.id.id_iv_goods_back_top:
                scrollView.smoothScrollTo(0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful order the goods is fetched again so stock and prices are current.
        // keepSelectedSku then looks the chosen SKU up by id in the fresh list.
        if (requestCode == REQUEST_CODE_FILL_ORDER && resultCode == Activity.RESULT_OK) {
            LogUtil.logError(pageTag, "goods:" + goods + ",id：" + goodsId);
            if (goods != null && goodsId > 0) {
                appMessage.showProgress(this, getString(R.string.common_loading));
                loadGoodsDetail(goods.getGoodsId());
            }
        }
    }

    /**
     * Records the purchase event, then opens FillOrderAty with the goods, quantity and SKU. It
     * passes 258 as an argument and expects a result under REQUEST_CODE_FILL_ORDER.
     */
    private void buyNow() {
        if (goods != null) {
            if (selectedSkuId > 0) {
                trackBuyGoods();
                GoodsForOrder goodsForOrder = new GoodsForOrder();
                goodsForOrder.setGoods(goods);
                goodsForOrder.setSelectedCount(selectedCount);
                goodsForOrder.setSelectedSku(selectedSku);
                FillOrderAty.start(this, null, goodsForOrder,
                        258, REQUEST_CODE_FILL_ORDER);
            } else {
                showSkuSelectDialog();
            }
        }
    }

    private void showSkuSelectDialog() {
        // Any fragment already tagged "dialog" is removed in the same transaction, so only one SKU
        // dialog exists. The back stack entry lets Back close it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The dialog is built only when the goods has both properties and SKUs; otherwise nothing
        // is shown.
        if (goods != null && goods.getProperties() != null && goods.getSkues() != null) {
            ArrayList<Property> properties = new ArrayList<>();
            properties.addAll(goods.getProperties());
            ArrayList<Sku> skuList = new ArrayList<>();
            skuList.addAll(goods.getSkues());
            // The current quantity and SKU are passed so the dialog opens on the existing choice.
            SelectGoodsSkuFrag dialogFragment = SelectGoodsSkuFrag.newInstance(selectedCount, selectedSku, properties,
                    skuList, goods.getImageUrl());
            dialogFragment.setOnSkuSelectedListener(new SelectGoodsSkuFrag.OnSkuSelectedListener() {

                @Override
                public void onDismissWithSelection(int selectCount, long skuId, List<Long> propIdList, Sku sku,
                                                   String specInfoText, List<String> propShowValues) {
                    // The ids are stored before refreshSkuState runs, because its out-of-stock
                    // path queries the reminder with selectedSkuId.
                    selectedCount = selectCount;
                    selectedSkuId = skuId;
                    selectedSkuName = specInfoText;
                    LogUtil.logError(pageTag, "mSelectedSku:" + sku);
                    selectedSku = sku;
                    // The label joins the shown values with no separator, then adds " x" and the
                    // count. Values "Red" and "XL" with a count of 2 give the goods_selected text,
                    // then "RedXL x2".
                    if (propShowValues != null && propShowValues.size() > 0) {
                        String specInfo = "";
                        for (String value : propShowValues) {
                            specInfo += value;
                        }
                        selectedSkuText.setText(getString(R.string.goods_selected).concat(specInfo)
                                .concat(" ").concat("x").concat(String.valueOf(selectCount)));
                    }
                    refreshSkuState();
                    refreshPrice();
                }

                @Override
                public void onConfirmWithSelection(int selectCount, long skuId, List<Long> propIdList, Sku sku,
                                                   String specInfoText, boolean startBuy) {
                    ToastUtil.show(GoodsDetailAty.this, "选择成功");
                }
            });
            dialogFragment.show(ft, "dialog");
        }
    }

    /**
     * Shows the chosen SKU's own prices, or falls back to the range or default logic when nothing
     * is chosen.
     */
    private void refreshPrice() {
        if (selectedSku != null) {
            setPriceText(String.valueOf(selectedSku.getDiscountPrice()), String.valueOf(selectedSku.getOriginalPrice()));
        } else {
            updatePriceRange();
        }
    }

    /**
     * Both prices get the currency string and a space as prefix.
     */
    private void setPriceText(String discountPrice, String originalPrice) {
        discountPriceText.setText(getString(R.string.common_currency).concat(" ").concat(discountPrice));
        originalPriceText.setText(getString(R.string.common_currency).concat(" ").concat(originalPrice));
    }

    /**
     * Decides the buttons from all SKUs together: stock exists if any SKU has inventory above
     * zero. A later SKU choice replaces this state through refreshSkuState.
     */
    private void updateStockState() {
        if (goods != null) {
            List<Sku> skues = goods.getSkues();
            boolean hasSkuStock = false;
            if (skues != null && skues.size() > 0) {
                for (Sku sku : skues) {
                    if (sku.getInventory() > 0) {
                        hasSkuStock =  true;
                        break;
                    }
                }
            } else {
                // With no SKUs there is nothing to buy, so buy, collect and add-to-cart are
                // disabled and the cart text is greyed.
                buyNowText.setClickable(false);
                collectLayout.setClickable(false);
                putCartText.setClickable(false);
                putCartText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.clbbbbbb));
            }
            int viewVisibility = View.GONE;

            // The cart controls appear only when the cart module is on and the goods is not
            // virtual.
            if (cartModuleEnabled && !goods.isVirtual()) {
                viewVisibility = View.VISIBLE;
            }
            putCartText.setVisibility(viewVisibility);
            cartLayout.setVisibility(viewVisibility);

            if (hasSkuStock) {
                validSaleText.setVisibility(View.GONE);
                collectLayout.setClickable(true);
                putCartText.setClickable(true);
                buyNowText.setClickable(true);
            } else {
                validSaleText.setVisibility(View.VISIBLE);
                validSaleText.setText(R.string.goods_no_stock);
                collectLayout.setClickable(false);
                putCartText.setClickable(false);
                buyNowText.setClickable(true);
                buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.clFFC26C));
                buyNowText.setText(getString(R.string.goods_arrival_reminder));
            }
            // The sale flag has the last word. For example, goods on sale with no stock first get
            // the no-stock text, then have it hidden here, while keeping the reminder label. Goods
            // not on sale show the no-sale text and have all three buttons disabled.
            if (goods.isSale()) {
                validSaleText.setVisibility(View.GONE);
                if (hasSkuStock) {
                    collectLayout.setClickable(true);
                    putCartText.setClickable(true);
                    buyNowText.setClickable(true);
                    buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.cl2fc78e));
                }
            } else {
                validSaleText.setVisibility(View.VISIBLE);
                validSaleText.setText(R.string.goods_no_sale);
                collectLayout.setClickable(false);
                putCartText.setClickable(false);
                buyNowText.setClickable(false);
                buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.clb2ecd6));
            }
        }
    }

    /**
     * Applies one SKU's stock to the buttons. In stock, the buy label and green color return. Out
     * of stock, remindEnabled is cleared and the server is asked, and its answer sets the reminder
     * label. This branch leaves the buy button's clickability as it was.
     */
    private void refreshSkuState() {
        if (selectedSku != null) {
            hasStock = selectedSku.getInventory() > 0;
            if (hasStock) {
                validSaleText.setVisibility(View.GONE);
                collectLayout.setClickable(true);
                putCartText.setClickable(true);
                putCartText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.cl666666));
                buyNowText.setClickable(true);
                buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.cl2fc78e));
                buyNowText.setText(getString(R.string.goods_detail_shop_now));
            } else {
                remindEnabled = false;
                queryRemind(selectedSkuId);
                validSaleText.setVisibility(View.VISIBLE);
                validSaleText.setText(getString(R.string.goods_no_stock));
                collectLayout.setClickable(false);
                putCartText.setClickable(false);
                putCartText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.clbbbbbb));
                buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.clFFC26C));
                buyNowText.setText(getString(R.string.goods_arrival_reminder));
            }
        }
    }

    /**
     * what 1 carries the fetched Goods, which replaces the current one and is shown. 4097 means no
     * response came back. Any other code shows the server message when there is one.
     */
    private Handler goodsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    goods = (Goods) msg.obj;
                    showGoodsDetail();
                    break;
                case 4097:
                    ToastUtil.show(GoodsDetailAty.this, getString(R.string.common_bad_net));
                    break;
                default:
                    ToastUtil.showError(GoodsDetailAty.this, msg.obj != null ? (String) msg.obj : null);
                    break;
            }
            return true;
        }
    });

    /**
     * Sends the goods id with the current time and parses the reply as ServiceDataGoods on a
     * worker thread.
     */
    private void loadGoodsDetail(final long goodsId) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>(2);
                params.put("goodsId", goodsId);
                params.put("time", TimeUtil.currentTime());
                ServiceDataGoods serviceData = new ServiceApi().fetchAs(getApplicationContext(), ServicePath.UrlTypeEnum.GoodsDetail,
                        params, ServiceDataGoods.class);
                Message message = goodsHandler.obtainMessage();
                if (serviceData != null) {
                    // A status of 1 with no fields leaves what at the value obtainMessage gives,
                    // 0, so the handler shows an error with no text.
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null) {
                            message.what = 1;
                            message.obj = serviceData.getFields();
                        }
                    } else {
                        message.what = serviceData.getStatus();
                        message.obj = serviceData.getMsg();
                    }
                } else {
                    message.what = 4097;
                }
                goodsHandler.sendMessage(message);
            }
        });
    }

    /**
     * The progress dialog is shown on the main thread before the worker starts. The worker reads
     * selectedCount and selectedSku when it runs, and it sends one CartGoods item marked selected.
     */
    private void addToCart(final long goodsId, final long skuId) {
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                List<CartGoods> selectedGoods = new ArrayList<>();
                CartGoods cartGoods = new CartGoods();
                cartGoods.setGoodsId(goodsId);
                cartGoods.setSkuId(skuId);
                cartGoods.setCount(selectedCount);
                // selectedSku must not be null here; the put-cart click checks it before calling.
                cartGoods.setPropIds(selectedSku.getPropIds());
                cartGoods.setSelected(true);
                selectedGoods.add(cartGoods);
                params.put("cartItems", selectedGoods);
                ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(),
                        ServicePath.UrlTypeEnum.CartSave, params);
                Message message = cartHandler.obtainMessage();
                if (serviceData != null) {
                    // On success arg1 carries the amount returned, which becomes the cart badge. A
                    // status of 1 with no fields falls to the else branch: what stays 1 and arg1
                    // stays 0, so the badge is hidden.
                    if (serviceData.getStatus() == 1 && serviceData.getFields() != null) {
                        message.what = 1;
                        if (serviceData.getFields() != null) {
                            message.arg1 = serviceData.getFields().getAmount();
                        } else {
                            message.arg1 = 0;
                        }
                    } else {
                        message.what = serviceData.getStatus();
                        message.obj = serviceData.getMsg();
                    }
                } else {
                    message.what = 4097;
                }
                cartHandler.sendMessage(message);
            }
        });
    }

    /**
     * -5 means the login token was rejected, and the user is sent through showTokenError. Tracking
     * runs after every outcome, so failed adds are reported with their status and message.
     */
    private Handler cartHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case -5:
                    showTokenError();
                    break;
                case 1:
                    // Animates the badge because this count comes from the user's own add.
                    showCartCount(msg.arg1, true);
                    break;
                default:
                    ToastUtil.showError(GoodsDetailAty.this, msg.obj != null ? (String) msg.obj : null);
                    break;
            }
            trackAddToCart(msg.what, (String) msg.obj);
            return true;
        }
    });

    /**
     * A logged-out user goes to login; otherwise SaveFavorite is called. arg1 is set to
     * FAVORITE_SAVE so the shared handler knows which way the icon should go.
     */
    private void addFavorite(final long goodsId) {
        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            appMessage.showProgress(this, getString(R.string.common_loading));
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    params.put("goodsId", goodsId);
                    ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.SaveFavorite, params);
                    Message message = favoriteHandler.obtainMessage();
                    if (serviceData != null) {
                        message.what = serviceData.getStatus();
                        message.arg1 = FAVORITE_SAVE;
                        message.obj = serviceData.getMsg();
                    } else {
                        message.what = 4097;
                    }
                    favoriteHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Same flow as addFavorite against FavoriteRemove, with FAVORITE_REMOVE in arg1.
     */
    private void removeFavorite(final long goodsId) {
        if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            appMessage.showProgress(this, getString(R.string.common_loading));
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    params.put("goodsId", goodsId);
                    ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.FavoriteRemove, params);
                    Message message = favoriteHandler.obtainMessage();
                    if (serviceData != null) {
                        message.what = serviceData.getStatus();
                        message.arg1 = FAVORITE_REMOVE;
                        message.obj = serviceData.getMsg();
                    } else {
                        message.what = 4097;
                    }
                    favoriteHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * These travel in arg1, not what. what holds the server status, so the value 1 here does not
     * clash with a status of 1.
     */
    private static final int FAVORITE_SAVE = 1;
    private static final int FAVORITE_REMOVE = 2;

    /**
     * Only a status of 1 changes the icon, in the direction given by arg1. -5 goes to
     * showTokenError, 4097 to the bad-network toast, and any other status shows the server
     * message.
     */
    private Handler favoriteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == FAVORITE_SAVE) {
                        setCollectedState(true);
                    } else if (msg.arg1 == FAVORITE_REMOVE) {
                        setCollectedState(false);
                    }
                    break;
                case -5:
                    showTokenError();
                    break;
                case 4097:
                    ToastUtil.show(GoodsDetailAty.this, getString(R.string.common_bad_net));
                    break;
                default:
                    ToastUtil.showError(GoodsDetailAty.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * No progress dialog is cancelled here because checkFavorite shows none. The server status
     * arrives in arg1.
     */
    private Handler checkFavoriteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -5:
                    showTokenError();
                    break;
                case FAVORITE_EXIST:
                    // A status of 1 means the goods is in the favorites; any other status shows it
                    // as not collected.
                    setCollectedState(msg.arg1 == 1);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Runs only for a logged-in user with a known id. In the fetch path the id is known from the
     * intent, so the check can finish before the goods arrives. A null response is ignored.
     */
    private void checkFavorite() {
        if (UserSession.getInstance().isLoggedIn(getApplicationContext()) && goodsId > 0) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    params.put("goodsId", goodsId);
                    ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.CheckFavorite, params);
                    if (serviceData != null) {
                        Message message = checkFavoriteHandler.obtainMessage();
                        message.what = FAVORITE_EXIST;
                        message.arg1 = serviceData.getStatus();
                        checkFavoriteHandler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * what code for the favorite check result.
     */
    private static final int FAVORITE_EXIST = 0x3001;

    /**
     * Keeps the flag and the icon together, so the next collect click takes the opposite action.
     */
    private void setCollectedState(boolean collected) {
        this.collected = collected;
        if (this.collected) {
            collectIcon.setBackgroundResource(R.drawable.goods_collected);
        } else {
            collectIcon.setBackgroundResource(R.drawable.goods_collect_normal);
        }
    }

    /**
     * Distance over which the title bar fades in: the image bottom minus the title bar bottom. It
     * is recomputed whenever a scroll starts from offset 0.
     */
    int scrollRange = 0;
    int scrollY = 0;

    /**
     * From API 19 up, the status bar becomes translucent and content draws under it. extraView is
     * sized to the status bar height as a spacer and starts transparent.
     */
    protected void adjustStatusBar(View header) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = DeviceInfo.getStatusBarHeightFromResources(getBaseContext());
            extraView.getLayoutParams().height = statusBarHeight;
            //Set transparent of statusbar
            extraView.getBackground().mutate().setAlpha(0);
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (oldt == 0) {
            scrollRange = goodsImage.getBottom() - titleBarView.getBottom();
        }
        // A range not yet computed, or a scroll past it, goes to the else branch with a fully
        // opaque tab strip and the second back icon.
        if (scrollRange > 0 && t <= scrollRange) {
            int alpha = 255 * t / scrollRange;
            titleBarView.getBackground().mutate().setAlpha(alpha);
            extraView.getBackground().mutate().setAlpha(alpha);
            detailTabView.setTabAlpha(alpha);
            backImageA.getBackground().mutate().setAlpha(255 - alpha);
            // alpha cannot exceed 255 here, so this is true once alpha reaches 250. With a range
            // of 600, t = 590 gives 255 * 590 / 600 = 250, and the icons swap.
            if (alpha >= 250 && alpha < 260) {
                backImageB.setVisibility(View.VISIBLE);
                backImageA.setVisibility(View.GONE);
            } else {
                backImageA.setVisibility(View.VISIBLE);
                backImageB.setVisibility(View.GONE);
            }
        } else {
            detailTabView.setTabAlpha(255);
            backImageB.setVisibility(View.VISIBLE);
            backImageA.setVisibility(View.GONE);
        }
        this.scrollY = t;
        // Once the description marker comes within 60 dp of the viewport top, the back-to-top
        // button appears and tab 258 is selected; above that, tab 256 is selected. This runs on
        // every scroll event.
        if (webPointView.getTop() - scrollY <= DeviceInfo.dpToPx(this, 60)) {
            backTopImage.setVisibility(View.VISIBLE);
            detailTabView.setSelectedTab(258);
        } else {
            backTopImage.setVisibility(View.GONE);
            detailTabView.setSelectedTab(256);
        }
    }

    /**
     * Acts only when the chat app's package is installed. The chat id comes from the
     * "qq_custom_qq" preference, with DEFAULT_QQ used when it is missing or empty, and an
     * ACTION_VIEW intent is started. Any exception while starting is swallowed and false is
     * returned.
     */
    private boolean openQqChat() {
        boolean hasLaunchApp = false;
        if(isAppInstalled(this,"com.tencent.mobileqq")) {
            String customerQQ = VpnUtils.getStringPref(this, "qq_custom_qq", DEFAULT_QQ);
            if (TextUtils.isEmpty(customerQQ)) {
                customerQQ = DEFAULT_QQ;
            }
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + customerQQ + "&version=1";
            try{
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(String.valueOf(url))));
                hasLaunchApp = true;
            }catch(Exception e){
            }
        }
        return hasLaunchApp;
    }

    /**
     * A null or empty name returns false. The GET_UNINSTALLED_PACKAGES flag also finds packages
     * that were uninstalled with their data kept, and a NameNotFoundException means not installed.
     */
    public boolean isAppInstalled(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        android.content.pm.ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Checks for a positive user id and a non-empty token directly. Errors are ignored, and the
     * count is shown without the add animation.
     */
    private void loadCartCount() {
        if (UserSession.getInstance().getUserId(getApplicationContext()) > 0 && !TextUtils.isEmpty
                (UserSession.getInstance().getToken(getApplicationContext()))) {
            ServiceApi serviceApi = new ServiceApi();
            serviceApi.loadCartCount(GoodsDetailAty.this, new CartNumListener() {
                @Override
                public void onNumChange(int currentNum) {
                    showCartCount(currentNum, false);
                }

                @Override
                public void onGetErr() {

                }
            });
        }
    }

    private void showCartCount(int num, boolean showAnim) {
        // Skipped while finishing, since the count can arrive after the user has left. Zero or
        // less hides the badge with INVISIBLE, which keeps its layout space.
        if (!isFinishing()) {
            if (num > 0) {
                cartNumText.setVisibility(View.VISIBLE);
                cartNumText.setText(String.valueOf(num));
                if (showAnim) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_cart_add);
                    cartNumText.startAnimation(animation);
                }
            } else {
                cartNumText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Picks what the price shows, in this order: keep a selected SKU that still exists, take the
     * only SKU, take the first SKU when all share the same prop ids, or else show the min and max
     * range. An empty or null SKU list leaves the price unchanged.
     */
    private void updatePriceRange() {
        if (goods != null) {
            LogUtil.logError(pageTag, "" + goods);
            List<Sku> skuList = goods.getSkues();
            if (skuList != null && skuList.size() > 0) {
                LogUtil.logError(pageTag, "SelectedSku:" + selectedSku);
                if (selectedSku != null) {//有选择的sku，重新刷新
                    // A kept selection returns here; keepSelectedSku has already refreshed the
                    // stock state.
                    if (keepSelectedSku(skuList)) return;
                }
                if (skuList.size() == 1) {//如果只有一个规格，则取该规格的价格
                    selectFirstSku(skuList);
                    return;
                }
                if (hasSamePropIds(skuList)) {//需要判断是否所有的规格属性一样，如果一样，则取第一个规格
                    selectFirstSku(skuList);
                    return;
                }
                // Prices are parsed with Double.valueOf, which throws on null or non-numeric
                // strings.
                double lowerPrice = Double.valueOf(skuList.get(0).getDiscountPrice());
                double higherPrice = Double.valueOf(skuList.get(0).getDiscountPrice());
                double lowerOriginalPrice = Double.valueOf(skuList.get(0).getOriginalPrice());
                double higherOriginalPrice = Double.valueOf(skuList.get(0).getOriginalPrice());
                for (Sku sku : skuList) {//不是所有sku属性值一样，按最高最低价格显示
                    double priceValue = Double.valueOf(sku.getDiscountPrice());
                    if (priceValue < lowerPrice) {
                        lowerPrice = priceValue;
                    }
                    if (priceValue > higherPrice) {
                        higherPrice = priceValue;
                    }

                    double originalPriceValue = Double.valueOf(sku.getOriginalPrice());
                    if (originalPriceValue < lowerOriginalPrice) {
                        lowerOriginalPrice = originalPriceValue;
                    }
                    if (originalPriceValue > higherOriginalPrice) {
                        higherOriginalPrice = originalPriceValue;
                    }
                }
                // The range is printed from doubles. SKU prices "10", "15" and "12" show as
                // "10.0~15.0", while equal prices show a single value such as "10.0".
                String discountRangeValue = String.valueOf(lowerPrice);
                if (lowerPrice != higherPrice) {
                    discountRangeValue += "~" + String.valueOf(higherPrice);
                }
                String originalPriceRange = String.valueOf(lowerOriginalPrice);
                if (lowerOriginalPrice != higherOriginalPrice) {
                    originalPriceRange += "~" + String.valueOf(higherOriginalPrice);
                }
                setPriceText(discountRangeValue, originalPriceRange);
                // The original price is struck through to mark it as the pre-discount figure.
                originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            }

        }
    }

    /**
     * Makes the first SKU the selection with a quantity of 1 and shows its raw price strings.
     * convertPropIdArr is called before getClientPropIdsZ is read.
     */
    private void selectFirstSku(List<Sku> skuList) {
        setPriceText(skuList.get(0).getDiscountPrice(), skuList.get(0).getOriginalPrice());
        originalPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        selectedSku = skuList.get(0);
        selectedSkuId = skuList.get(0).getId();
        selectedCount = 1;
        selectedSku.convertPropIdArr();
        List<Long> propIdList = selectedSku.getClientPropIdsZ();
        LogUtil.logError(pageTag, "propIdList" + propIdList);
        if (propIdList != null && propIdList.size() > 0 && goods.getProperties() != null) {
            StringBuilder specsInfo = new StringBuilder();
            List<Property> propertyList = goods.getProperties();
            // Walks the goods properties in their own order and appends the show value of each one
            // whose id is in the SKU's list, each followed by a space. So the label follows
            // property order, not SKU order.
            for (Property property : propertyList) {
                for (Long tmpPropId : propIdList) {
                    if (tmpPropId == property.getId() && !TextUtils.isEmpty(property.getShowValue())) {
                        specsInfo.append(property.getShowValue()).append(" ");
                    }
                }
            }
            if (specsInfo.length() > 0) {
                selectedSkuText.setText(getString(R.string.goods_selected).concat(specsInfo.toString())
                        .concat(" ").concat("x").concat(String.valueOf(selectedCount)));
            }
        }
        // An empty default SKU clears hasStock and asks the server whether a reminder is already
        // set.
        if (selectedSku.getInventory() <= 0) {
            hasStock = false;
            queryRemind(selectedSkuId);
        } else {
            hasStock = true;
        }
    }

    /**
     * Matches by id and swaps in the SKU object from the fresh list, so later reads see its new
     * inventory and prices. If the SKU is gone, the selection is cleared to null and -1, and false
     * lets the caller fall through to the default choices.
     */
    private boolean keepSelectedSku(List<Sku> skuList) {
        boolean needKeep;
        boolean skuExist = false;
        for (Sku sku : skuList) {//判断当前sku是否存在，不能存在则需要重新选择
            if (sku.getId() == selectedSku.getId()) {
                this.selectedSku = sku;
                skuExist = true;
                break;
            }
        }
        LogUtil.logError(pageTag, "sku 是否存在：" + skuExist);
        if (skuExist) {
            refreshSkuState();
            needKeep = true;
        } else {
            selectedSku = null;
            selectedSkuId = -1;
            needKeep = false;
        }
        return needKeep;
    }

    /**
     * SKUs that are null or have empty propIds are skipped. The rest are compared with the first
     * SKU's string, ignoring case, and the first mismatch returns false. "1,2" and "1,2" give
     * true, "1,2" and "1,3" give false, and a list where every propIds is empty gives false.
     */
    private boolean hasSamePropIds(List<Sku> skuList) {
        boolean samePropIdsExist = false;
        boolean flag = false;
        String firstPropIds = skuList.get(0).getPropIds();
        for (Sku sky : skuList) {
            if (sky != null && !TextUtils.isEmpty(sky.getPropIds())) {
                if (!sky.getPropIds().equalsIgnoreCase(firstPropIds)) {
                    return samePropIdsExist;
                }
                flag = true;
            }
        }
        samePropIdsExist = flag;
        return samePropIdsExist;
    }

    /**
     * Sends the purchase event only when goods and a SKU exist. The discount price is parsed as a
     * BigDecimal, and a value that fails to parse becomes 0. goods_price is unit price times
     * quantity: "9.90" times 3 gives 29.70.
     */
    private void trackBuyGoods() {
        if (goods != null && selectedSku != null) {
            Map<String, Object> properties = new HashMap<>(6);
            properties.put("category_id", goods.getCategoryId());
            properties.put("goods_id", goods.getGoodsId());
            properties.put("goods_name", goods.getName());
            properties.put("goods_quantity", selectedCount);
            if (!TextUtils.isEmpty(selectedSku.getDiscountPrice())) {
                BigDecimal discountPrice;
                try {
                    discountPrice = new BigDecimal(selectedSku.getDiscountPrice());
                } catch (Exception e) {
                    discountPrice = new BigDecimal(0);
                }
                properties.put("unit_price", discountPrice);
                properties.put("goods_price", discountPrice.multiply(BigDecimal.valueOf(selectedCount)));
            }
            forwardEvent("BuyGoodsDetail", properties);
        }
    }

    /**
     * Builds the same goods fields as trackBuyGoods. A what of 1 records status 1 with an empty
     * message; anything else records status 0 with the message passed in.
     */
    private void trackAddToCart(int what, String msg) {
        if (goods != null && selectedSku != null) {
            Map<String, Object> properties = new HashMap<>(6);
            properties.put("category_id", goods.getCategoryId());
            properties.put("goods_id", goods.getGoodsId());
            properties.put("goods_name", goods.getName());
            properties.put("goods_quantity", selectedCount);
            if (!TextUtils.isEmpty(selectedSku.getDiscountPrice())) {
                BigDecimal discountPrice;
                try {
                    discountPrice = new BigDecimal(selectedSku.getDiscountPrice());
                } catch (Exception e) {
                    discountPrice = new BigDecimal(0);
                }
                properties.put("unit_price", discountPrice);
                properties.put("goods_price", discountPrice.multiply(BigDecimal.valueOf(selectedCount)));
            }
            if (what == 1) {
                properties.put("status", 1);
                properties.put("msg", "");
            } else {
                properties.put("status", 0);
                properties.put("msg", msg);
            }
            forwardEvent("AddToCart", properties);
        }
    }

    /**
     * Only shown properties of type "TEXT", ignoring case, are listed. Rows already in the layout
     * are cleared before the new rows are added.
     */
    private void showTextProperties(List<Property> propertyList) {
        // A null or empty list leaves the layout as it was, including rows from an earlier call.
        if (propertyList != null && propertyList.size() > 0) {
            List<Property> textPropertyList = new ArrayList<>();
            for (Property property : propertyList) {
                if (property != null
                        && "TEXT".equalsIgnoreCase(property.getPropertyType())
                        && property.isShow()) {
                    textPropertyList.add(property);
                }
            }
            if (textPropertyList.size() > 0) {
                textPropertyLayout.removeAllViews();
                textPropertyLayout.setVisibility(View.VISIBLE);
                for (Property property : textPropertyList) {
                    if (property != null) {
                        addPropertyView(property);
                    }
                }
            } else {
                textPropertyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds one name and value row, then a full-width divider 1 dp tall. A null show value leaves
     * the value text as inflated.
     */
    private void addPropertyView(Property property) {
        if (property != null) {
            View propertyView = LayoutInflater.from(GoodsDetailAty.this).inflate(R.layout.layout_property_input,
                    null);
            TextView propertyName = (TextView) propertyView.findViewById(R.id.id_tv_property_name);
            TextView propertyValue = (TextView) propertyView.findViewById(R.id.id_tv_property_value);
            propertyName.setText(property.getPropertyName());
            String propertyVal = property.getShowValue();
            if (propertyVal != null) {
                propertyValue.setText(propertyVal);
            }
            textPropertyLayout.addView(propertyView);
            View dividerLine = new View(GoodsDetailAty.this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DeviceInfo.dpToPx(GoodsDetailAty.this, 1));
            dividerLine.setLayoutParams(params);
            textPropertyLayout.addView(dividerLine);
        }
    }

    private Handler remindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 4097:
                    ToastUtil.show(GoodsDetailAty.this, R.string.common_bad_net);
                    break;
                case -5:
                    showTokenError();
                    break;
                case 1:
                    // The request asked for the opposite of the current state, so success flips
                    // the flag. Then the label and a matching toast show the new state.
                    remindEnabled = !remindEnabled;
                    updateRemindButton();
                    if (remindEnabled) {
                        ToastUtil.show(getApplicationContext(), getString(R.string.goods_arrival_reminder_note));
                    } else {
                        ToastUtil.show(getApplicationContext(), getString(R.string.goods_arrival_reminder_cancel_note));
                    }
                    break;
                default:
                    ToastUtil.showError(GoodsDetailAty.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Sends remind as the negation of remindEnabled, which toggles the reminder for the SKU named
     * by its propIds. Needs a selected SKU, and shows progress until remindHandler answers.
     */
    private void remindInventory() {
        if (selectedSku != null) {
            appMessage.showProgress(this, getString(R.string.common_loading));
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final Map<String, Object> requestParams = new HashMap<>(5);
                    requestParams.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    requestParams.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    requestParams.put("goodsId", goodsId);
                    requestParams.put("propIds", selectedSku.getPropIds());
                    requestParams.put("remind", !remindEnabled);
                    ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.RemindInventory, requestParams);
                    Message message = remindHandler.obtainMessage();
                    if (serviceData != null) {
                        message.what = serviceData.getStatus();
                        message.obj = serviceData.getMsg();
                    } else {
                        message.what = 4097;
                        // When no response comes back, the handler gets 4097 and shows the
                        // bad-network toast.
                        message.obj = getString(R.string.common_bad_net);
                    }
                    remindHandler.sendMessage(message);
                }
            });
        }
    }

    private Handler queryRemindHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case -5:
                    showTokenError();
                    break;
                case 1:
                    remindEnabled = true;
                    updateRemindButton();
                    break;
                case 4097:
                    ToastUtil.show(GoodsDetailAty.this, getString(R.string.common_bad_net));
                    break;
                case -1:
                    remindEnabled = false;
                    updateRemindButton();
                    break;
                default:
                    ToastUtil.showError(GoodsDetailAty.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Runs only for a logged-in user with a positive goods id and SKU id. The worker reads
     * selectedSku's propIds, so callers set the selection first, as both refreshSkuState and
     * selectFirstSku do.
     */
    private void queryRemind(final long skuId) {
        if (UserSession.getInstance().isLoggedIn(getApplicationContext()) && goodsId > 0 && skuId > 0) {
            appMessage.showProgress(this, getString(R.string.common_loading));
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> requestParams = new HashMap<>();
                    requestParams.put("propIds", selectedSku.getPropIds());
                    requestParams.put("goodsId", goodsId);
                    requestParams.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    requestParams.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.QueryRemind, requestParams);
                    Message message = queryRemindHandler.obtainMessage();
                    if (serviceData != null) {
                        if (serviceData.getStatus() == 1) {
                            message.what = 1;
                        } else {
                            message.what = serviceData.getStatus();
                            message.obj = serviceData.getMsg();
                        }
                    } else {
                        message.what = 4097;
                    }
                    queryRemindHandler.sendMessage(message);
                }
            });
        }
    }

    /**
     * Always uses the reminder color. The text offers to cancel when a reminder is on, and to set
     * one when it is off.
     */
    private void updateRemindButton() {
        buyNowText.setBackgroundColor(ContextCompat.getColor(this, R.color.clFFC26C));
        if (remindEnabled) {
            buyNowText.setText(getString(R.string.goods_arrival_reminder_cancel));
        } else {
            buyNowText.setText(getString(R.string.goods_arrival_reminder));
        }
    }
}
