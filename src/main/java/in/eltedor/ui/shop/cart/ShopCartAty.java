/*
 * Shows the signed-in user's shopping cart as an expandable list of cart groups and keeps it in
 * step with the server. Each change (initial add, quantity, selection, SKU choice, promotion
 * goods, removal) goes out as a request run through AsyncExecutor. Each result comes back as a
 * Message to one of four Handlers built in the constructor, which update views on the activity's
 * thread. The cartHandler path replaces the shared carts list from the response, recounts
 * selections and repaints the bottom bar. An editMode flag switches the bottom button and the
 * select-all box between placing an order and deleting marked goods.
 */
package in.eltedor.ui.shop.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.aop.ExpandableListViewItemOnClickAspectj;
import com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.ShopCartAdapter;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.Cart;
import in.eltedor.entity.CartGoods;
import in.eltedor.entity.CartGoodsClient;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Property;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.ServiceDataGoods;
import in.eltedor.entity.Sku;
import in.eltedor.ui.shop.FillOrderAty;
import in.eltedor.ui.sku.SelectGoodsSkuFrag;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Shop cart
 *
 */
public class ShopCartAty extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to FillOrderAty.start together with REQUEST_CODE_ORDER; a RESULT_OK carrying data
     * under this code brings promotion goods back, which onActivityResult sends to the server.
     */
    public static final int REQUEST_CODE_CART = 0x0101;
    /**
     * Key written by start() and read by loadIntentData; both sides must use the same string or
     * the goods to add are lost.
     */
    private static final String EXTRA_ADD_GOODS_CART = "add_goods_cart";
    private static final int REQUEST_CODE_ORDER = 0x0102;

    AppMessage appMessage;
    private SwipyRefreshLayout refreshLayout;
    private View emptyLayout;
    private View bottomLayout;
    private ExpandableListView cartListView;
    private ShopCartAdapter cartAdapter;
    /**
     * Handed to the adapter in initViews; cartHandler refills it in place with clear/addAll
     * instead of assigning a new list.
     */
    private List<Cart> carts = new ArrayList<>();

    private ImageView allCheckBox;
    private TextView selectedNumText;   // total selected goods number
    private TextView totalPriceText;    // total actual price
    private TextView discountPriceText; // total discounted price
    private View bottomPriceLayout;     // price layout
    private TextView orderButton;       // make order and delete button
    /**
     * false means the bottom button places an order; true means it deletes the goods marked in the
     * adapter.
     */
    private boolean editMode;           // edit mode
    private TextView editButton;        // action bar right button
    /**
     * Recomputed together with totalGoodsCount by countSelection after every successful load; both
     * count only non-present goods in carts whose status is 1.
     */
    private int selectedGoodsCount;     // selected goods count
    private int totalGoodsCount;        // total goods count
    /**
     * Set from the adapter's onDeleteSelectionChange and reset to 0 whenever edit mode is entered.
     */
    private int deleteCount;            // delete count

    // Select all or cancel
    private View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(selectAllJoinPoint, this, this, view);
                try {
                    try {
                        // In edit mode the server is not involved: if every goods item is already
                        // marked for deletion the marks are cleared, otherwise all are marked.
                        if (editMode) {
                            boolean selectAll = deleteCount != totalGoodsCount;
                            cartAdapter.selectAllForDelete(selectAll);
                        } else {
                            // Example: 3 of 5 goods selected gives selectAll true, so the 2
                            // unselected ones are sent with selected=true; with 5 of 5 selected,
                            // all 5 are sent with selected=false.
                            boolean selectAll = selectedGoodsCount != totalGoodsCount;
                            if (carts != null) {
                                List<CartGoodsClient> cartItems = new ArrayList<>();
                                for (Cart cart : carts) {
                                    if (cart.getCartGoodsStatus() == 1 && cart.getGoods() != null) {
                                        List<CartGoods> good = cart.getGoods();
                                        for (CartGoods cartGd : good) {
                                            // Only items whose current state differs from the
                                            // target are collected, so the request carries just
                                            // the changes; present items are never touched.
                                            if (!cartGd.getPresent() && cartGd.isSelected() == !selectAll) {
                                                CartGoodsClient item = new CartGoodsClient(cartGd, 0L);
                                                item.setSelected(selectAll);
                                                cartItems.add(item);
                                            }
                                        }
                                    }
                                }
                                // When nothing needs to change no request is sent and no progress
                                // dialog is shown.
                                if (cartItems.size() > 0) {
                                    updateCartItems(cartItems);
                                }
                            }
                        }
                    } finally {
                        // Both finally blocks pass the same join point to onViewClickAOP after the
                        // click body has run, even when that body throws.
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                    }
                } finally {
                    com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj.aspectOf()
                            .onViewClickAOP(joinPoint);
                }
            } catch (Throwable throwable) {
                // Any throwable from the advice or body leaves unchanged; see rethrowUnchecked.
                throw rethrowUnchecked(throwable);
            }
        }
    };

    private SwipyRefreshLayout.OnRefreshListener refreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection direction) {
            // Only a pull from the top reloads the cart; other directions are ignored.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                loadCartList();
            }
        }
    };

    /**
     * Copy of the last non-empty goods list reported by the adapter; an empty report leaves it
     * untouched.
     */
    private List<CartGoods> goodsList = new ArrayList<>();
    ShopCartAdapter.OnCartActionListener cartListener = new ShopCartAdapter.OnCartActionListener() {
        @Override
        public void onGoodsListChange(List<CartGoods> goods) {
            // A null or empty list is treated as count 0, which shows the cart_all_selected text
            // with an unchecked box.
            if (goods != null && goods.size() > 0) {
                goodsList.clear();
                goodsList.addAll(goods);
                updateSelectedCount(goods.size());
            } else {
                updateSelectedCount(0);
            }
        }

        @Override
        public void onQuantityChange(CartGoods goods, int count) {
            // Ordinary edits use sale id 0; only addPromotionGoods passes a real promotion id.
            CartGoodsClient client = new CartGoodsClient(goods, 0L);
            client.setCount(count);
            LogUtil.logError(logTag, " change count cart:" + goods);
            // This local list shadows the goodsList field, which is left unchanged.
            List<CartGoodsClient> goodsList = new ArrayList<>();
            goodsList.add(client);
            // The server answers with the whole cart, so cartHandler rebuilds the list from the
            // response rather than patching this one item.
            updateCartItems(goodsList);
        }

        @Override
        public void onGoodsCheckChange(CartGoods goods, boolean selected) {
            CartGoodsClient client = new CartGoodsClient(goods, 0L);
            client.setSelected(selected);
            List<CartGoodsClient> goodsList = new ArrayList<>();
            goodsList.add(client);
            updateCartItems(goodsList);
        }

        @Override
        public void onDeleteSelectionChange(List<CartGoods> selectGoods) {
            // Fires only in edit mode, with the goods currently marked for deletion.
            LogUtil.logError(logTag, "del size:" + selectGoods.size() + "del list:" + selectGoods);
            orderButton.setText(getString(R.string.cart_delete));

            if (selectGoods.size() > 0) {
                deleteCount = selectGoods.size();
                // refreshSelection calls updateBottomButton, which in edit mode paints the pale
                // colour; the strong colour is set afterwards so it wins when anything is marked.
                refreshSelection(editMode, selectGoods.size());
                orderButton.setBackgroundColor(ContextCompat.getColor(ShopCartAty.this, R.color.clFF5F44));
            } else {
                deleteCount = 0;
                refreshSelection(editMode, 0);
                orderButton.setBackgroundColor(ContextCompat.getColor(ShopCartAty.this, R.color.clFFD8D1));
            }
        }

        @Override
        public void onClearInvalidGoods(final List<CartGoods> goods) {
            // Removal runs only when the user confirms; cancelling leaves the invalid goods in
            // place.
            new CommonDlg(ShopCartAty.this)
                    .setTitleText(getString(R.string.cart_valid_remove_confirm))
                    .setConfirmText(getString(R.string.cart_remove_confirm))
                    .setCancelText(getString(R.string.cart_remove_cancel))
                    .setSureClickListener(new CommonDlg.onSureClickListener() {
                        @Override
                        public void onSure(String input) {
                            removeGoods(goods);
                        }
                    })
                    .show();
        }
    };

    /*----------------Start
    * 对象 start、完成初始化操作 initViews、 loadIntentData 载入意图数据、绑定监听器入口 -----------------------*/
    public ShopCartAty() {

        // Handler(Callback) with no Looper binds to the looper of the thread that constructs the
        // activity, the main thread, so worker results reach views safely. The int constants
        // declared further down are field initialisers and are already set before this body runs.
        cartHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // arg1 tells which request produced the message: refreshCode from loadCartList
                // stops the swipe spinner 200 ms later, orderCode from updateCartItems closes the
                // progress dialog.
                if (msg.arg1 == refreshCode) {
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 200);
                } else if (msg.arg1 == orderCode) {
                    appMessage.cancelProgress();
                }

                // The edit button is cleared first; only the loaded branch gives it text again, so
                // an empty, failed or token-error result leaves it blank.
                setEditButtonText(0);

                switch (msg.what) {
                    case STATE_LOADED:
                        refreshLayout.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                        if (editMode) {
                            setEditButtonText(2);
                        } else {
                            setEditButtonText(1);
                        }

                        Fields cartField = (Fields) msg.obj;
                        // Both prices are shown as the server returned them; nothing is summed
                        // locally.
                        totalPriceText.setText(String.valueOf(getString(R.string.common_currency)
                                + " "
                                + cartField.getActualPrice()));
                        discountPriceText.setText(String.valueOf(getString(R.string.cart_discounted_note) + cartField.getPreferential()));

                        List<Cart> cart = cartField.getCart();
                        if (cart != null && cart.size() > 0) {
                            // An explicit Iterator is needed to drop groups that have no goods
                            // during the loop; removing inside a for-each would throw
                            // ConcurrentModificationException.
                            Iterator<Cart> it = cart.iterator();
                            while (it.hasNext()) {
                                Cart item = it.next();
                                List<CartGoods> goods = item.getGoods();
                                if (goods == null || goods.size() <= 0) {
                                    it.remove();
                                } else {
                                    // Goods within a group and the groups themselves are put in
                                    // their natural compareTo order before display.
                                    Collections.sort(goods);
                                }
                            }

                            // carts is replaced only here, so a failed reload keeps the previous
                            // contents, while the empty case below clears it.
                            Collections.sort(cart);
                            carts.clear();
                            carts.addAll(cart);
                        }

                        // Every group is expanded; with group clicks consumed, groups cannot be
                        // collapsed.
                        for (int i = 0; i < carts.size(); i++) {
                            cartListView.expandGroup(i);
                        }

                        cartAdapter.notifyDataSetChanged();

                        countSelection();
                        // The argument is !editMode, so the bottom bar is repainted only in
                        // ordering mode; in edit mode the delete-state colours set by
                        // onDeleteSelectionChange stay.
                        refreshSelection((editMode ? false : true), selectedGoodsCount);
                        break;
                    // Status -5 from the server is handled as an invalid session.
                    case -5:
                        showTokenError();
                        break;
                    // 4097 equals 0x1001, sent when no ServiceData came back at all.
                    case 4097:
                        ToastUtil.show(ShopCartAty.this, R.string.common_bad_net);
                        refreshLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        break;
                    // 4098 equals 0x1002, sent when the call succeeded but returned no cart
                    // groups, so the list is emptied and the empty layout shown.
                    case 4098:
                        carts.clear();
                        cartAdapter.notifyDataSetChanged();
                        refreshLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // Any other status shows msg.obj as an error toast.
                        ToastUtil.showError(ShopCartAty.this, (String) msg.obj);
                        break;
                }
                return true;
            }
        });

        // 编辑监听器
        // Edit listener.
        goodsClickListener = new ShopCartAdapter.OnGoodsEditListener() {
            @Override
            public void onGoodsEdit(CartGoods goods) {
                // Opens the SKU picker for this item once its goods details are loaded.
                loadGoodsDetail(goods);
            }
        };

        // 移除
        // Remove
        removeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The progress dialog opened by removeGoods is closed before the outcome is
                // handled.
                appMessage.cancelProgress();
                switch (msg.what) {
                    // Status 1 means the removal succeeded; the cart is reloaded from the server.
                    case 1:
                        startRefresh();
                        break;
                    case -5:
                        showTokenError();
                        break;
                    default:
                        ToastUtil.showError(ShopCartAty.this, (String) msg.obj);
                        break;
                }
                return true;
            }
        });

        // 保存
        // Save
        saveHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Whatever the outcome, apart from the extra token-error prompt, the list is
                // reloaded so the screen shows the server's copy of the cart.
                appMessage.cancelProgress();
                switch (msg.what) {
                    case -5:
                        showTokenError();
                        break;
                }
                startRefresh();
                return true;
            }
        });

        // 详细资料，细节
        // Details
        detailHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                appMessage.cancelProgress();
                switch (msg.what) {
                    case 1:
                        Bundle bundle = msg.getData();
                        CartGoods showGoods = (CartGoods) bundle.getSerializable("cartGoods");
                        Goods serviceGoods = (Goods) bundle.getSerializable("goodsDetail");

                        // If either object is missing the message is dropped without feedback.
                        if (showGoods == null || serviceGoods == null) {
                            return true;
                        }

                        List<Property> propertyList = serviceGoods.getProperties();
                        List<Sku> skuList = serviceGoods.getSkues();
                        String imageUrl = serviceGoods.getImageUrl();
                        Sku selectSku = null;

                        // The picker opens preselected on the SKU whose id matches the cart item;
                        // if no SKU matches, no dialog is shown.
                        if (skuList != null && skuList.size() > 0) {
                            for (Sku sk : skuList) {
                                if (sk.getId() == showGoods.getSkuId()) {
                                    selectSku = sk;
                                    break;
                                }
                            }
                        }

                        if (null != selectSku) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            // Any earlier picker tagged "dialog" is removed in the same
                            // transaction, so only one is on screen.
                            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                            if (prev != null) {
                                ft.remove(prev);
                            }
                            ft.addToBackStack(null);

                            // Starts from the item's current count and SKU, with the goods' full
                            // property and SKU lists and image.
                            SelectGoodsSkuFrag multiSelectListFrag = SelectGoodsSkuFrag.newInstance(showGoods.getCount(),
                                    selectSku,
                                    propertyList,
                                    skuList,
                                    imageUrl);
                            multiSelectListFrag.setOnSkuSelectedListener(skuListener);
                            multiSelectListFrag.show(ft, "dialog");
                        }
                        break;
                    default:
                        ToastUtil.showError(ShopCartAty.this, (String) msg.obj);
                        break;
                }
                return true;
            }
        });

        // SKU 侦听器
        // On click SKU listener
        skuListener = new SelectGoodsSkuFrag.OnSkuSelectedListener() {
            @Override
            public void onConfirmWithSelection(int count, long goodsId, List<Long> property, Sku selectSku, String skuDes, boolean valid) {
                // An invalid selection or a missing pendingGoods ends here without a request.
                if (!valid || pendingGoods == null) {
                    return;
                }

                // Only the count chosen in the picker is sent; the item sent is pendingGoods,
                // stored by loadGoodsDetail.
                CartGoodsClient client = new CartGoodsClient(pendingGoods, 0L);
                client.setCount(count);
                List<CartGoodsClient> goodsList = new ArrayList<>();
                goodsList.add(client);
                updateCartItems(goodsList);
            }

            @Override
            public void onDismissWithSelection(int count, long goodsId, List<Long> property, Sku selectSku, String skuDes, List<String> property_des) {
            }
        };
    }

    /**
     * Tags put in Message.arg1 so cartHandler knows whether to stop the spinner or close the
     * progress dialog.
     */
    private final int refreshCode = 257;
    private final int orderCode = 258;
    private Handler cartHandler;
    private Handler saveHandler;

    private Handler detailHandler;

    private final int STATE_NONE = 0;
    /**
     * Value 1 also matches the server's success status, which the tracking methods compare against
     * it.
     */
    private final int STATE_LOADED = 1;
    private final int STATE_ERROR = 2;

    SelectGoodsSkuFrag.OnSkuSelectedListener skuListener;

    ShopCartAdapter.OnGoodsEditListener goodsClickListener;

    /**
     * Cart item whose details were last requested; the SKU listener reads it when the picker
     * confirms.
     */
    private CartGoods pendingGoods;

    Handler removeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before loadIntentData, because the requests it starts end in handlers
        // that touch them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_shop_cart);

        initViews();
        loadIntentData();
        bindListeners();
    }

    /**
     * 初始化页面上各个按钮的状态（背景，颜色，是否可点击等）值
     * <p>
     * Initialize button of the page.
     */
    private void initViews() {
        // Shows and hides the modal progress used by every request except the pull-to-refresh
        // load.
        appMessage = new AppMessage();
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.cart_title);
        editButton = (TextView) findViewById(R.id.action_bar_right);
        cartListView = (ExpandableListView) findViewById(R.id.id_listView_cart);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.id_swipe_cart_list);
        emptyLayout = findViewById(R.id.id_layout_empty);
        bottomLayout = findViewById(R.id.id_layout_cart_bottom);
        orderButton = (TextView) findViewById(R.id.id_cart_make_order);
        allCheckBox = (ImageView) findViewById(R.id.all_checkBox);
        selectedNumText = (TextView) findViewById(R.id.id_tv_check_num);
        totalPriceText = (TextView) findViewById(R.id.id_tv_total_price);
        discountPriceText = (TextView) findViewById(R.id.id_tv_discounted_price);
        bottomPriceLayout = findViewById(R.id.id_layout_bottom_price);

        // The adapter shares carts and reports user actions through cartListener.
        cartAdapter = new ShopCartAdapter(this, carts);
        cartAdapter.setCartActionListener(cartListener);
        cartListView.setAdapter(cartAdapter);

        refreshLayout.setColorSchemeResources(R.color.cl1cba9b);

        editButton.setTextColor(ContextCompat.getColor(this, R.color.cl666666));
        editButton.setTextSize(14f);
        // The edit button stays blank until the first successful load gives it text.
        editButton.setText("");
        editButton.setVisibility(View.VISIBLE);

        allCheckBox.setOnClickListener(selectAllListener);
    }

    /**
     * 载入意图数据
     * <p>
     * Get Intent data
     */
    private void loadIntentData() {
        // The extra is written by start() as an ArrayList of Goods.
        ArrayList<Goods> addGoods = (ArrayList<Goods>) getIntent().getSerializableExtra(EXTRA_ADD_GOODS_CART);
        if (addGoods != null && addGoods.size() > 0) {
            List<CartGoods> cartGoods = new ArrayList<>();
            for (Goods goods : addGoods) {
                CartGoods newCartGoods = new CartGoods();
                newCartGoods.setGoodsId(goods.getGoodsId());
                newCartGoods.setSkuId(goods.getSkuId());
                newCartGoods.setCount(goods.getCount());
                newCartGoods.setPropIds(goods.getPropIds());
                // Goods added from outside start out selected for ordering.
                newCartGoods.setSelected(true);

                cartGoods.add(newCartGoods);
            }
            // Either path leads to one cart load: saving ends in saveHandler, which reloads, and
            // the plain path reloads directly.
            saveCartItems(cartGoods);
        } else {
            startRefresh();
        }
    }

    /**
     * 绑定界面视图，加载监听器，这里有很多的进出口监听器
     * <p>
     * Binding listener.
     */
    private void bindListeners() {
        orderButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cartAdapter.setGiftEditListener(goodsClickListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        cartListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Group clicks are consumed so the groups stay expanded.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    // Builds the join point with the boxed arguments of onGroupClick for the
                    // analytics advice.
                    JoinPoint joinPoint = Factory.makeJP(groupClickJoinPoint,
                            this, this,
                            new Object[]{parent, v, Conversions.intObject(groupPosition), Conversions.longObject(id)});
                    try {
                        ExpandableListViewItemOnClickAspectj.aspectOf().onGroupClickAOP(joinPoint);
                    } finally {
                        com.sensorsdata.analytics.android.sdk.aop.ExpandableListViewItemOnClickAspectj
                                .aspectOf().onGroupClickAOP(joinPoint);
                    }
                    // true is returned after the advice runs.
                    return true;
                } catch (Throwable throwable) {
                    throw rethrowUnchecked(throwable);
                }
            }
        });
    }

    /**
     * 进行选定的数量表更新
     * <p>
     * Update select count
     */
    private void updateSelectedCount(int count) {
        // Example: with 5 goods in total, count 5 shows the checked box, count 3 the normal box,
        // and both show the formatted number.
        if (count > 0) {
            selectedNumText.setText(String.format(getString(R.string.cart_selected_num), String.valueOf(count)));
            if (count == totalGoodsCount) {
                allCheckBox.setBackground(ContextCompat.getDrawable(this, R.drawable.check_box_checked));
            } else {
                allCheckBox.setBackground(ContextCompat.getDrawable(this, R.drawable.check_box_normal));
            }
        } else {
            selectedNumText.setText(getString(R.string.cart_all_selected));
            allCheckBox.setBackground(ContextCompat.getDrawable(this, R.drawable.check_box_normal));
        }
    }

    /**
     * 开始刷新
     * <p>
     * Start refresh UI
     */
    private void startRefresh() {
        // After 200 ms the spinner is shown on the UI thread and the load starts; the spinner is
        // stopped by cartHandler's refreshCode branch.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadCartList();
            }
        }, 200);
    }

    /**
     * 载入购物车清单，是一个子线程，然后用消息机制加载界面
     * <p>
     * Loading shop card goods list.
     */
    private void loadCartList() {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // The cart is requested for the session's user id and token.
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                ServiceApi serviceApi = new ServiceApi();
                ServiceData serviceData = serviceApi.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.CartList, params);

                Message msg = cartHandler.obtainMessage();
                msg.arg1 = refreshCode;
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        // Mapping: null response gives 0x1001, status 1 with at least one cart
                        // group gives STATE_LOADED with the Fields, status 1 with no groups gives
                        // 0x1002, any other status is passed through with the server message.
                        if (serviceData.getFields() != null && serviceData.getFields().getCart() != null && serviceData.getFields().getCart().size() > 0) {
                            msg.what = STATE_LOADED;
                            msg.obj = serviceData.getFields();
                        } else {
                            msg.what = 0x1002;
                        }
                    } else {
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                    }
                } else {
                    msg.what = 0x1001;
                }
                cartHandler.sendMessage(msg);
            }
        });
    }

    /**
     * These are declared before the static block so their null initialisers run first and
     * initJoinPoints then fills them; in the reverse order they would end up null.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;
    private static JoinPoint.StaticPart selectAllJoinPoint = null;
    private static JoinPoint.StaticPart groupClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each static part names the method and the signature that an analytics advice sees for
        // one click entry point.
        Factory factory = new Factory("ShopCartAty.java", ShopCartAty.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "in.eltedor.ui.shop.cart.ShopCartAty", "android.view.View", "v", "", "void"), 495);
        selectAllJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "in.eltedor.ui.shop.cart.ShopCartAty$2", "android.view.View", "view", "", "void"),
                210);
        groupClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onGroupClick", "in.eltedor.ui.shop.cart.ShopCartAty$1",
                        "android.widget.ExpandableListView:android.view.View:int:long",
                        "parent:v:groupPosition:id", "",
                        "boolean"), 199);
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                try {
                    // Dispatch by view id; ids other than these three are ignored.
                    switch (v.getId()) {
                        case R.id.action_bar_right:
                            toggleEditMode();
                            break;
                        case R.id.id_cart_make_order:
                            onMakeOrderClick();
                            break;
                        case R.id.actionbar_back_btn:
                            finish();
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
            throw rethrowUnchecked(throwable);
        }

    }

    /**
     * 更新底部Button
     * <p>
     * Refresh. popular method.
     */
    private void refreshSelection(boolean editMode, int selectedGoodsCount) {
        // The parameter shadows the field of the same name; updateSelectedCount and
        // updateBottomButton still read the fields.
        if (editMode) {
            updateSelectedCount(selectedGoodsCount);
            updateBottomButton();
        }
    }

    /**
     * 检查选定的数量
     * <p>
     * Check selection count
     */
    private void countSelection() {
        // Both counters restart at 0 on each call. Example: a status-1 cart with one selected, one
        // unselected and one present item gives total 2, selected 1; goods in carts of any other
        // status are not counted.
        selectedGoodsCount = 0;
        totalGoodsCount = 0;
        if (carts.size() > 0) {
            for (Cart cart : carts) {
                if (cart.getCartGoodsStatus() == 1 && cart.getGoods() != null) {
                    for (CartGoods goods : cart.getGoods()) {
                        if (!goods.isPresent()) {
                            totalGoodsCount++;

                            if (goods.isSelected()) {
                                selectedGoodsCount++;
                            }
                        }
                    }
                }
            }
        }
    }

    // edit mode, State
    private void toggleEditMode() {
        // The flag is flipped first, so every call below sees the new mode.
        editMode = !editMode;
        if (!editMode) {
            setEditButtonText(1);
            orderButton.setText(getString(R.string.cart_make_order));
            // Leaving edit mode restores the ordering counts and colours from selectedGoodsCount.
            refreshSelection((editMode ? false : true), selectedGoodsCount);
        } else {
            setEditButtonText(2);
            orderButton.setText(getString(R.string.cart_delete));
            // Entering edit mode starts with nothing marked for deletion, shown as count 0.
            deleteCount = 0;
            refreshSelection(editMode, 0);
        }

        // edit mode set
        cartAdapter.setEditMode(editMode);
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * 更新底部按钮背景样式 和字符样式
     * <p>
     * Update bottom button style
     */
    private void updateBottomButton() {
        // In ordering mode the strong colour means at least one item is selected; in edit mode the
        // price layout becomes INVISIBLE, so it keeps its space.
        if (!editMode) {
            if (selectedGoodsCount > 0) {
                orderButton.setBackgroundColor(ContextCompat.getColor(this, R.color.cl2fc78e));
            } else {
                orderButton.setBackgroundColor(ContextCompat.getColor(this, R.color.clb2ecd6));
            }
            bottomPriceLayout.setVisibility(View.VISIBLE);
        } else {
            orderButton.setBackgroundColor(ContextCompat.getColor(this, R.color.clFFD8D1));
            bottomPriceLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 相关环境：订单
     * <p>
     * Order handling. Make order/ delete goods(edit mode)
     */
    private void onMakeOrderClick() {
        if (editMode) {
            // In edit mode the adapter's marked goods are removed; with none marked the click does
            // nothing.
            List<CartGoods> selectedGoods = cartAdapter.getSelectedGoods();
            if (selectedGoods.size() > 0) {
                removeGoods(selectedGoods);
            }
        } else {
            // A whole cart group goes to the order once it has at least one selected item; break
            // stops it being added twice. Example: a group with 3 items, 2 selected, is added
            // once, unselected items included.
            ArrayList<Cart> orderCart = new ArrayList<>();
            for (Cart cart : carts) {
                if (cart != null && cart.getCartGoodsStatus() == 1 && cart.getGoods() != null) {
                    for (CartGoods cartGoods : cart.getGoods()) {
                        if (cartGoods.isSelected()) {
                            orderCart.add(cart);
                            break;
                        }
                    }
                }
            }
            // With nothing selected no order screen opens.
            if (orderCart.size() > 0) {
                FillOrderAty.start(this, orderCart, null, REQUEST_CODE_CART, REQUEST_CODE_ORDER);
            }
        }
    }

    /**
     * 相关环境：购物车
     * <p>
     * Remove goods from shop cart.
     */
    private void removeGoods(final List<CartGoods> goods) {
        // Closed again by removeHandler.
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {

                // The server removes by cart id, one per item.
                List<Long> cartId = new ArrayList<>();
                for (CartGoods gd : goods) {
                    cartId.add(gd.getCartId());
                }

                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("cartIds", cartId);
                ServiceApi serviceApi = new ServiceApi();
                ServiceData serviceData = serviceApi.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.CartRemove, params);
                Message msg = removeHandler.obtainMessage();
                if (serviceData != null) {
                    msg.what = serviceData.getStatus();
                    msg.obj = serviceData.getMsg();
                } else {
                    msg.what = 0x1001;
                }
                // Tracking runs on the worker thread before the result is posted.
                trackRemoveFromCart(msg.what, (String) msg.obj, goods);
                removeHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 相关环境： 服务端请求
     * <p>
     * Update cart list. Specially oper sales promotion
     */
    private void updateCartItems(final List<CartGoodsClient> cartItems) {
        // Closed by cartHandler through the orderCode tag.
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("cartItems", cartItems);
                ServiceApi serviceApi = new ServiceApi();
                ServiceData serviceData = serviceApi.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.CartUpdate, params);

                Message msg = cartHandler.obtainMessage();
                msg.arg1 = orderCode;
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        if (serviceData.getFields() != null && serviceData.getFields().getCart() != null && serviceData.getFields().getCart().size() > 0) {
                            msg.what = STATE_LOADED;
                            msg.obj = serviceData.getFields();
                        } else {
                            msg.what = 0x1002;
                        }
                    } else {
                        // On failure only the status is set; msg.obj is left unset.
                        msg.what = serviceData.getStatus();
                    }
                } else {
                    msg.what = 0x1001;
                }
                cartHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 相关环境：优惠券
     * <p>
     * Handle some result. 1. processing promotion goods. 2.processing order complete promotion refresh
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CART && resultCode == Activity.RESULT_OK && data != null) {
            List<CartGoods> goods = (List<CartGoods>) data.getSerializableExtra("param_goods_list");
            // A missing extra reads as 0, which addPromotionGoods ignores.
            long saleId = data.getLongExtra("param_sales_pomotion", 0L);
            LogUtil.logError(logTag, "cart:" + goods);
            addPromotionGoods(goods, saleId);
        }

        // A finished order changes the cart on the server, so it is reloaded.
        if (requestCode == REQUEST_CODE_ORDER && resultCode == Activity.RESULT_OK) {
            startRefresh();
        }
    }

    /**
     * 相关环境：优惠券
     * <p>
     * add promotion goods
     */
    private void addPromotionGoods(List<CartGoods> goods, long saleId) {
        // Both the goods list and a positive sale id are required; otherwise nothing is sent.
        if (goods != null && saleId > 0) {
            List<CartGoodsClient> goodsList = new ArrayList<>();
            for (CartGoods gd : goods) {
                // Each promotion item carries the sale id instead of the usual 0.
                CartGoodsClient client = new CartGoodsClient(gd, saleId);
                goodsList.add(client);
            }
            updateCartItems(goodsList);
        }
    }

    /**
     * 相关环境： 服务端请求
     * <p>
     * Save shop cart.
     */
    private void saveCartItems(final List<CartGoods> cartItems) {
        appMessage.showProgress(this, getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("cartItems", cartItems);
                ServiceApi serviceApi = new ServiceApi();
                ServiceData serviceData = serviceApi.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.CartSave, params);

                Message msg = saveHandler.obtainMessage();
                if (serviceData != null) {
                    msg.what = serviceData.getStatus();
                    msg.obj = serviceData.getMsg();
                } else {
                    msg.what = 0x1001;
                }
                saveHandler.sendMessage(msg);

                // Tracking runs on the worker thread after the result has been posted.
                trackAddToCart(msg.what, (String) msg.obj, cartItems);
            }
        });
    }

    /**
     * 相关环境： 服务端请求
     * <p>
     * Loading goods detail information.
     */
    private void loadGoodsDetail(final CartGoods cartGoods) {
        if (cartGoods != null) {
            // Stored before the request so the SKU listener can find the item when the picker
            // confirms.
            pendingGoods = cartGoods;
            appMessage.showProgress(this, getString(R.string.common_loading));

            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    // The details request sends only the goods id and a timestamp.
                    final Map<String, Object> params = new HashMap<>(2);
                    params.put("goodsId", cartGoods.getGoodsId());
                    params.put("time", TimeUtil.getTimestamp());
                    ServiceApi serviceApi = new ServiceApi();
                    ServiceDataGoods serviceData = serviceApi.fetchAs(getApplicationContext(), ServicePath.UrlTypeEnum.GoodsDetail, params,
                            ServiceDataGoods.class);

                    Message msg = detailHandler.obtainMessage();
                    if (serviceData != null) {
                        // Mapping for detailHandler: success with fields gives STATE_LOADED with
                        // both objects in a Bundle; success without fields gives 0x1001 with the
                        // server message; failure passes status and message; a null response gives
                        // 0x1002 with the bad-network text. Only STATE_LOADED opens the picker,
                        // the rest show a toast.
                        if (serviceData.getStatus() == 1) {
                            if (serviceData.getFields() != null) {
                                msg.what = STATE_LOADED;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("cartGoods", cartGoods);
                                bundle.putSerializable("goodsDetail", serviceData.getFields());
                                msg.setData(bundle);
                            } else {
                                msg.what = 0x1001;
                                msg.obj = serviceData.getMsg();
                            }
                        } else {
                            msg.what = serviceData.getStatus();
                            msg.obj = serviceData.getMsg();
                        }
                    } else {
                        msg.what = 0x1002;
                        msg.obj = getString(R.string.common_bad_net);
                    }
                    detailHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 相关环境：统计
     */
    private void trackAddToCart(int state, String messgae, List<CartGoods> goodsList) {
        // One AddToCart event is sent per item, each carrying the same request outcome.
        if (goodsList != null && goodsList.size() > 0) {
            for (CartGoods goods: goodsList) {
                Map<String, Object> properties = new HashMap<>(6);
                // 商品类别
                properties.put("category_id", goods.getCategoryId());
                // 商品 SPU ID
                properties.put("goods_id", goods.getGoodsId());
                // 商品 SPU 名称
                properties.put("goods_name", goods.getName());
                // 商品加入购物车数量
                properties.put("goods_quantity", goods.getCount());

                // An unparsable price is tracked as 0; an empty price leaves out both price
                // fields. Example: price "12.50" with count 3 gives unit_price 12.50 and
                // goods_price 37.50.
                if (!TextUtils.isEmpty(goods.getPrice())) {
                    BigDecimal price;
                    try {
                        price = new BigDecimal(goods.getPrice());
                    } catch (Exception e) {
                        price = new BigDecimal(0);
                    }
                    properties.put("unit_price", price);
                    price = price.multiply(BigDecimal.valueOf(goods.getCount()));
                    properties.put("goods_price", price);
                }

                // Success is reported only for status 1; otherwise the server message, possibly
                // null, is attached.
                if (state == STATE_LOADED) {
                    properties.put("status", 1);
                    properties.put("msg", "");
                } else {
                    properties.put("status", 0);
                    properties.put("msg", messgae);
                }

                forwardEvent("AddToCart", properties);
            }
        }
    }

    /**
     * 相关环境：统计
     * <p>
     * 0:failure
     * 1:success
     */
    private void trackRemoveFromCart(int state, String messgae, List<CartGoods> goodsList) {
        // Same fields and price rule as trackAddToCart, sent as one RemoveFromCart event per item.
        if (goodsList != null && goodsList.size() > 0) {
            for (CartGoods goods: goodsList) {
                Map<String, Object> properties = new HashMap<>(6);

                properties.put("category_id", goods.getCategoryId());
                properties.put("goods_id", goods.getGoodsId());
                properties.put("goods_name", goods.getName());
                properties.put("goods_quantity", goods.getCount());
                if (!TextUtils.isEmpty(goods.getPrice())) {
                    BigDecimal price;
                    try {
                        price = new BigDecimal(goods.getPrice());
                    } catch (Exception e) {
                        price = new BigDecimal(0);
                    }
                    properties.put("unit_price", price);

                    price = price.multiply(BigDecimal.valueOf(goods.getCount()));
                    properties.put("goods_price", price);
                }

                if (state == STATE_LOADED) {
                    properties.put("status", 1);
                    properties.put("msg", "");
                } else {
                    properties.put("status", 0);
                    properties.put("msg", messgae);
                }

                forwardEvent("RemoveFromCart", properties);
            }
        }
    }



    /*------------------------静态启动业务行为 start--------------*/

    public static void start(Context context, List<Goods> addGoodsCartList) {
        // Returns without starting anything when the context or the list is null.
        if (context == null || addGoodsCartList == null || addGoodsCartList.size() < 0) {
            return;
        }

        // The goods are copied into an ArrayList so the list can be stored as a Serializable
        // extra.
        ArrayList<Goods> goodsList = new ArrayList<>();
        for (Goods goods : addGoodsCartList) {
            goodsList.add(goods);
        }
        Intent intent = new Intent(context, ShopCartAty.class);

        intent.putExtra(EXTRA_ADD_GOODS_CART, goodsList);
        context.startActivity(intent);
    }

    /**
     * 相关环境：编辑框
     * <p>
     * 0:none, 1 =edit, 2= finish
     */
    private void setEditButtonText(int state) {
        // 0 or any other value clears the text; 1 shows the edit label, 2 the finish label.
        LogUtil.logError(logTag, "edit state:" + state);
        switch (state) {
            case 1:
                editButton.setText(R.string.cart_edit);
                break;
            case 2:
                editButton.setText(R.string.cart_edit_finish);
                break;
            default:
                editButton.setText("");
                break;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // returning RuntimeException only lets callers write throw rethrowUnchecked(...) without
        // declaring checked exceptions.
        throw (T) thrown;
    }
}
