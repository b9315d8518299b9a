package in.eltedor.ui.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.OrderGoodsAdapter;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.CategoryUtils;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.Cart;
import in.eltedor.entity.CartGoods;
import in.eltedor.entity.Coupon;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Freight;
import in.eltedor.entity.Goods;
import in.eltedor.entity.GoodsForOrder;
import in.eltedor.entity.GoodsForReq;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.ParamGoods;
import in.eltedor.entity.Promotion;
import in.eltedor.entity.PromotionGoods;
import in.eltedor.entity.Property;
import in.eltedor.entity.PropertyForReq;
import in.eltedor.entity.ReceivingAddr;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.SalesPromotion;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.ServiceFreightData;
import in.eltedor.entity.Sku;
import in.eltedor.ui.PayAty;
import in.eltedor.ui.SelectCouponActivity;
import in.eltedor.ui.WebActivity;
import in.eltedor.ui.shop.address.AddressListLoader;
import in.eltedor.ui.shop.address.DeliveryAddressActivity;
import in.eltedor.ui.shop.address.DeliveryAddressEditActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ClearEditTextAutoComplete;
import in.eltedor.view.SelectOrderCouponDialog;
import in.eltedor.view.SweetAlert.CommonDlg;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the click listener for the back button, the address header, the discount row, the
 * freight row and the place-order button; onClick dispatches on the view id.
 */
public class FillOrderAty extends BaseActivity implements View.OnClickListener  {

    /**
     * Values passed in ARG_PLACE. They decide which extra loadIntentData reads, whether sales
     * promotions are queried, which submit path runs and whether entered property values are saved
     * as hints.
     */
    public static final int CART_PLACE = 0x101;//购物车结算
    public static final int GOODS_PLACE = 0x102;//商品直接购物

    /**
     * Extra keys written by start and read back by loadIntentData and the two extra-reading
     * helpers.
     */
    private static final String ARG_CART_LIST = "arg_cart_list";
    private static final String ARG_GOODS = "arg_goods";
    private static final String ARG_PLACE = "arg_place";

    private LinearLayout dynContainer;
    private TextView sumPriceText;
    private TextView discountedPriceText;
    private RelativeLayout discountLayout;
    private ImageView discountArrow;
    private TextView noGiftText;
    private RecyclerView giftRecycler;
    private LinearLayout giftLayout;
    private TextView giftPriceText;
    private TextView totalPriceText;
    /**
     * Amount that refreshTotals subtracts, counted only when strictly positive: the summed
     * promotion discount for discount way 0, the chosen coupon's fee for way 1, and zero for way 2
     * or when nothing applies.
     */
    private BigDecimal discountAmount;//固定减免费用
    private BigDecimal goodsTotal;//商品总价
    /**
     * Rebuilt from scratch on every refreshTotals call; null until the first call, which
     * loadIntentData makes right after calcGoodsTotal.
     */
    private BigDecimal payTotal;//付款总价
    /**
     * Null until freightHandler receives a freight of type 1; onAddressResult clears it together
     * with freightLoaded so a fee for the previous address is not kept in payTotal.
     */
    private BigDecimal freightFee;//物流费用
    /**
     * Sum of the discount prices of triggered mode 1 and mode 2 promotions, rebuilt from zero by
     * applyDiscounts and copied into discountAmount whenever way 0 is in effect.
     */
    private BigDecimal promotionDiscount;//竞价减免价格
    /**
     * True for every cart order and for direct purchases of non-virtual goods. It decides whether
     * the address list and freight are loaded, whether freight is added to the total, whether
     * placing the order waits for freight and whether receivingAddrId is sent.
     */
    private boolean needsDelivery;//是否需要物流
    private List<ReceivingAddr> addressList;
    private ReceivingAddr selectedAddress;
    private HeaderAndFooterWrapper headerFooterAdapter;
    private View addressItemView;
    private View freightItemView;
    private TextView linkNameText;
    private RecyclerView goodsListView;
    private TextView phoneText;
    private TextView locationNoteText;
    private TextView preferentialInfo;
    private EditText remarks;
    private TextView placeTx;
    private AppMessage progressHelper;
    /**
     * Filled at submit time as "name*count" entries joined by "|", with gift entries appended by
     * appendGiftGoods; orderHandler passes it to PayAty through OrderFields.
     */
    private String goodsNameSummary = "";
    private OrderGoodsAdapter goodsAdapter;
    private CommonAdapter giftAdapter;

    //选择的优惠信息
    private static final int REQ_SELECT_COUPON = 0x1001;
    /**
     * Request codes matched in onActivityResult; the coupon result is accepted with result code 1,
     * the two address results with RESULT_OK.
     */
    private static final int REQ_SELECT_ADDRESS = 0x1002;//选择收货地址
    private static final int REQ_ADD_ADDRESS = 0x1003;//新增收货地址
    /**
     * Created by couponHandler each time the discount choice is shown. The coupon picker is opened
     * only from this dialog's selectCoupon callback, so the dialog exists when REQ_SELECT_COUPON
     * returns and receives the new coupon through updateCouponInfo.
     */
    private SelectOrderCouponDialog couponDialog;
    /**
     * Promotion titles joined by applyDiscounts; onSure shows it again when the user switches back
     * to discount way 0.
     */
    private String discountTitle = "";//选择的优惠方式
    private List<Coupon> coupons;
    /**
     * Set by the background lookup to pickBestCoupon's choice, or to null when the service returns
     * no coupons; replaced by the coupon returned from the picker screen.
     */
    private Coupon selectedCoupon = null;

    /**
     * The same list object is handed to OrderGoodsAdapter in initViews, so filling it and
     * notifying the wrapper is how the goods rows appear. It holds only paid goods; gifts live in
     * giftGoodsList.
     */
    List<CartGoods> cartGoodsList = new ArrayList<CartGoods>();
    /**
     * For cart orders it holds the selected present entries of carts whose promotion triggered;
     * for direct purchases applyDiscounts rebuilds it from the selected prize goods of mode 3
     * promotions. appendGiftGoods sends its entries with the order only for discount ways 0 and 1.
     */
    private List<CartGoods> giftGoodsList = new ArrayList<CartGoods>();

    /**
     * Holds triggered promotions only: readCartExtras builds one per triggered cart, and the
     * direct-purchase lookup keeps only entries whose isTriggered is true.
     */
    private List<SalesPromotion> salesPromotions = new ArrayList<SalesPromotion>();
    private int promotionMode = 0;//竞价模式
    private Goods singleGoods;//单品直接下单
    private GoodsForOrder orderParam;//直接下单的参数
    /**
     * Set by the background lookup; while false, tapping the discount row repeats the lookup with
     * reason 2 instead of opening the dialog at once.
     */
    private boolean dataReady;//promotion和coupon数据是否就绪
    /**
     * Also -1 when neither a triggered promotion nor a coupon is available. applyDiscounts picks 0
     * or 1 automatically, and the dialog's onSure overwrites it with the user's choice.
     */
    private int discountWay = -1;//0:活动优惠，1:优惠券优惠，2:暂不使用优惠
    /**
     * Callbacks of the discount dialog; the position passed to onSure uses the same codes as
     * discountWay.
     */
    private SelectOrderCouponDialog.onBtnClickListener discountListener = new SelectOrderCouponDialog.onBtnClickListener() {
        @Override
        public void onSure(int position) {
            LogUtil.logError(logTag, "policy:" + position);
            discountWay = position;
            if (discountWay == 0) {
                // Reuses the sum computed by applyDiscounts; while that is still null,
                // refreshTotals treats the discount as absent.
                discountAmount = promotionDiscount;
                preferentialInfo.setText(discountTitle);
                if(giftGoodsList.size() > 0){
                    giftLayout.setVisibility(View.VISIBLE);
                }else {
                    giftLayout.setVisibility(View.GONE);
                }
            } else if (discountWay == 1) {//用户选择的优惠券
                if (selectedCoupon != null) {
                    preferentialInfo.setText(getString(R.string.fill_coupon) + ":" + selectedCoupon.getTitle());
                    if (selectedCoupon.getProps() != null) {
                        discountAmount = new BigDecimal(String.valueOf(selectedCoupon.getProps().getFee()));
                    }
                }
                giftLayout.setVisibility(View.GONE);
            } else if (discountWay == 2) {//暂不使用优惠
                // Opting out zeroes the discount but keeps the row clickable with its arrow, so
                // the dialog can be reopened to choose again.
                discountAmount = new BigDecimal(0);
                preferentialInfo.setText("");
                discountedPriceText.setText("");
                discountArrow.setVisibility(View.VISIBLE);
                noGiftText.setVisibility(View.GONE);
                discountLayout.setClickable(true);
                giftLayout.setVisibility(View.GONE);
            }
            refreshTotals();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void selectCoupon() {
            // Sends the current coupon id, when there is one, and the whole coupon list as JSON;
            // the picker's answer comes back in onActivityResult under REQ_SELECT_COUPON.
            Intent selectCouponIntent = new Intent();
            selectCouponIntent.setClass(FillOrderAty.this, SelectCouponActivity.class);
            if (selectedCoupon != null) {
                selectCouponIntent.putExtra("selectCoupon", selectedCoupon.getId());
            }
            selectCouponIntent.putExtra("couponListJson", JsonUtils.toJson2(coupons));
            startActivityForResult(selectCouponIntent, REQ_SELECT_COUPON);
        }
    };
    /**
     * Keyed by property name. Insertion order is kept, so collectPropertyInputs checks the fields
     * top to bottom and reports the first empty one.
     */
    private Map<String, ClearEditTextAutoComplete> propertyInputs = new LinkedHashMap<>();//自定义属性输入
    /**
     * Loaded from the "key_user_property_list" preference before any input row is built, extended
     * with newly entered values by savePropertyHints and saved back under the same key.
     */
    private Map<String, List<String>> propertyHints = new HashMap<>(); //key:属性Name,value:值列表

    /**
     * Casts context to Activity, so it must be called with an Activity. Only the extra that
     * matches place is read later; the other one may be null.
     */
    public static void start(Context context, ArrayList<Cart> cartList, GoodsForOrder goodsForOrder, int place, int requestCode) {
        Intent intent = new Intent(context, FillOrderAty.class);
        intent.putExtra(ARG_CART_LIST, cartList);
        intent.putExtra(ARG_GOODS, goodsForOrder);
        intent.putExtra(ARG_PLACE, place);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The order of calls matters: hints are loaded before readGoodsExtras builds the input rows
     * that look them up, and initViews must run before loadIntentData because reading the extras
     * fills adapters and touches views created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_fill_order);
        loadPropertyHints();
        initViews();
        bindListeners();
        loadIntentData();
    }

    /**
     * Inflates the header and footer separately and attaches them to the goods RecyclerView
     * through HeaderAndFooterWrapper, so the whole page scrolls as one list; the views inside them
     * are therefore looked up on headView and bottomView rather than on the activity.
     */
    private void initViews() {
        progressHelper = new AppMessage();
        TextView nameTitle = findViewById(R.id.actionbar_title);
        nameTitle.setText(R.string.fill_order_title);
        View bottomView = LayoutInflater.from(this).inflate(R.layout.layout_fill_order_bottom, null);
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_fill_order_head, null);
        addressItemView = headView.findViewById(R.id.id_select_address_item);
        linkNameText = addressItemView.findViewById(R.id.link_name_or_note);
        phoneText = addressItemView.findViewById(R.id.id_tv_tel);
        locationNoteText = addressItemView.findViewById(R.id.id_location_valid_note);
        goodsListView = findViewById(R.id.id_order_goods_list);
        placeTx = findViewById(R.id.id_tv_place_order);
        totalPriceText = findViewById(R.id.id_order_discount_price);
        discountedPriceText = findViewById(R.id.id_tv_discounted_price);
        giftRecycler = bottomView.findViewById(R.id.id_gift_goods_list);
        giftLayout = bottomView.findViewById(R.id.id_layout_gift_goods);
        sumPriceText = bottomView.findViewById(R.id.id_tv_sum_price);
        giftPriceText = bottomView.findViewById(R.id.id_tv_gift_price);
        preferentialInfo = bottomView.findViewById(R.id.id_tv_preferential_info);
        remarks = bottomView.findViewById(R.id.id_et_input_remarks);
        dynContainer = bottomView.findViewById(R.id.id_view_dyn_container);
        freightItemView = bottomView.findViewById(R.id.id_freight_item);
        freightValueText = bottomView.findViewById(R.id.id_tv_fill_carriage_value);
        freightText = bottomView.findViewById(R.id.id_tv_fill_carriage);
        discountLayout = bottomView.findViewById(R.id.id_rl_select_discount);
        discountArrow = bottomView.findViewById(R.id.id_iV_discount_arrow);
        noGiftText = bottomView.findViewById(R.id.id_tv_no_gift);

        bottomView.findViewById(R.id.id_rl_select_discount).setOnClickListener(this);

        // Any tap on the header reaches onClick, which opens the address list or the add-address
        // editor depending on addressState.
        headView.setOnClickListener(this);
        // Shared with the dynamic property inputs; it consumes Enter and editor actions so they do
        // not move on to another field.
        remarks.setOnEditorActionListener(editorListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsListView.setLayoutManager(manager);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        giftRecycler.setLayoutManager(manager1);
        initGiftList();
        placeTx.setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        goodsAdapter = new OrderGoodsAdapter(this, cartGoodsList);
        // readCartExtras notifies this wrapper, not goodsAdapter, after filling cartGoodsList,
        // because the wrapper is what the RecyclerView holds.
        headerFooterAdapter = new HeaderAndFooterWrapper(goodsAdapter);
        headerFooterAdapter.addHeaderView(headView);
        headerFooterAdapter.addFootView(bottomView);
        goodsListView.setAdapter(headerFooterAdapter);
    }

    private void bindListeners() {
        freightItemView.setOnClickListener(this);
    }

    /**
     * Fills cartGoodsList from the extras and shows the goods total. It then starts the promotion
     * and coupon lookup with reason 1, which applies the best discount without opening the dialog.
     * Addresses are loaded only when delivery is needed; freight is requested later, once an
     * address is chosen.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        // A missing extra gives 0, which matches neither constant: no goods are read, the total
        // shows 0 and submitOrder has no branch to run.
        orderPlace = intent.getIntExtra(ARG_PLACE, 0);
        if (orderPlace == CART_PLACE) {
            readCartExtras(intent);
        } else if (orderPlace == GOODS_PLACE) {
            readGoodsExtras(intent);
        }
        calcGoodsTotal();
        refreshTotals();//更新总价格
        loadPromotionsAndCoupons(cartGoodsList, 1);
        if (needsDelivery) {
            AddressListLoader.loadAddressList(this.getApplicationContext(), addressListener);
        } else {
            addressItemView.setVisibility(View.GONE);
            freightItemView.setVisibility(View.GONE);
        }
    }

    private int orderPlace;

    /**
     * Copies selected entries from each cart: ordinary goods go to cartGoodsList, and present
     * entries go to giftGoodsList only when that cart's promotion triggered. Each triggered cart
     * also becomes a SalesPromotion; for modes 1 and 2 its cut is stored as the discount price,
     * which applyDiscounts later adds into promotionDiscount.
     */
    private void readCartExtras(Intent intent) {
        // Cart orders are always treated as needing delivery, before any entry is inspected.
        needsDelivery = true;
        List<Cart> cartList = (List<Cart>) intent.getSerializableExtra(ARG_CART_LIST);
        LogUtil.logError(logTag, "cartList:" + cartList);
        if (cartList != null && cartList.size() > 0) {
            for (Cart cart : cartList) {
                if (cart.getGoods() != null && cart.getGoods().size() > 0) {
                    for (CartGoods cartGood : cart.getGoods()) {
                        if (cartGood.isSelected()) {
                            if (!cartGood.isPresent()) {
                                cartGoodsList.add(cartGood);
                            } else {
                                if (cart.isTriggered()) {
                                    giftGoodsList.add(cartGood);
                                }
                            }
                        }
                    }
                }
                if (cart.isTriggered()) {//购物车活动信息整理
                    SalesPromotion temp = new SalesPromotion();
                    temp.setTitle(cart.getPromotionTitle());
                    temp.setSalesPromotionId(cart.getPromotionId());
                    temp.setMode(cart.getPromotionMode());
                    temp.setTriggered(true);
                    if (cart.getPromotionMode() == 1 || cart.getPromotionMode() == 2) {
                        Promotion p = new Promotion();
                        p.setDiscountPrice(cart.getPromotionCut());
                        temp.setPromotion(p);
                    }
                    salesPromotions.add(temp);
                }
            }
            headerFooterAdapter.notifyDataSetChanged();
            // Sends one BuyGoodsDetail event per paid goods line; this only happens when the cart
            // list was not empty.
            reportBuyGoodsDetail();
        }
        // With no gifts the footer's gift section is hidden; otherwise the gift adapter is
        // refreshed over the same list.
        if (giftGoodsList.size() > 0) {
            giftAdapter.notifyDataSetChanged();
        } else {
            giftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the single GoodsForOrder into one CartGoods so the rest of the screen treats both
     * order sources alike. Only goods properties whose ids appear in the selected SKU's prop ids
     * are kept; for example, SKU ids [11, 42] with goods properties 11, 42 and 57 keep 11 and 42.
     */
    private void readGoodsExtras(Intent intent) {
        orderParam = (GoodsForOrder) intent.getSerializableExtra(ARG_GOODS);
        LogUtil.logError(logTag, "goodsParam:" + orderParam);
        if (orderParam != null && orderParam.getGoods() != null) {
            singleGoods = orderParam.getGoods();
            needsDelivery = !singleGoods.isVirtual();
            CartGoods goods = new CartGoods();
            goods.setGoodsId(singleGoods.getGoodsId());
            goods.setName(singleGoods.getName());
            goods.setCount(orderParam.getSelectedCount());
            Sku s = orderParam.getSelectedSku();
            // Without a selected SKU, no price, skuId or properties are set on the entry.
            if (s != null) {
                goods.setPrice(s.getDiscountPrice());
                goods.setSkuId(s.getId());
                List<Long> propIdList = CategoryUtils.parseLongIds(s.getPropIds());
                List<Property> temp = new ArrayList<>();
                List<Property> list = singleGoods.getProperties();
                if (list != null) {
                    for (Property p : list) {
                        if (propIdList.contains(p.getId())) {
                            temp.add(p);
                        }
                    }
                    goods.setProperties(temp);
                }
            }
            goods.setCategoryId(singleGoods.getCategoryId());
            goods.setPresent(false);
            goods.setSelected(true);
            goods.setImageUrl(singleGoods.getImageUrl());
            cartGoodsList.add(goods);
            LogUtil.logError(logTag, "mGoodsList:" + cartGoodsList);
            // Input rows come from all of the goods' properties, not just those of the SKU; only
            // INPUT types produce a row.
            addInputProperties(singleGoods.getProperties());
        }
    }

    //商品礼品 列表
    private void initGiftList() {
        // Shares giftGoodsList with the adapter; each row shows the gift name and "x" plus its
        // count, and a tap opens that goods' detail page.
        giftAdapter = new CommonAdapter<CartGoods>(this, R.layout.item_gift_goods, giftGoodsList) {
            @Override
            protected void convert(ViewHolder holder, CartGoods goods, int position) {
                convertGift(holder, goods, position);
            }

            protected void convertGift(ViewHolder holder, final CartGoods goods, int position) {
                holder.setText(R.id.id_tv_gift_name, goods.getName());
                holder.setText(R.id.id_tv_gift_num, "x" + String.valueOf(goods.getCount()));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GoodsDetailAty.startByGoodsId(FillOrderAty.this, goods.getGoodsId());
                    }
                });
            }
        };
        giftRecycler.setAdapter(giftAdapter);
    }

    /**
     * Coupon results come back with result code 1 and are only passed to the open dialog;
     * discountAmount changes when the user confirms there. A selected address is handled by
     * onAddressResult, with state 1 assumed when the extra is missing. A newly added address id
     * becomes selectedAddressId before the list is reloaded, so the reload can match it.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logError("---------->", "用户选择的卡券");
        if (requestCode == REQ_SELECT_COUPON) {
            if (resultCode == 1) {
                String cardJson = data.getStringExtra("RESULT");
                LogUtil.logError("---------->", "用户选择的卡券：" + cardJson);
                selectedCoupon = JsonUtils.fromJson2(cardJson, Coupon.class);
                couponDialog.updateCouponInfo(selectedCoupon);
            }
        } else if (requestCode == REQ_SELECT_ADDRESS) {
            if (resultCode == Activity.RESULT_OK) {
                ReceivingAddr address = (ReceivingAddr) data.getSerializableExtra(
                        "param_res_select_address");
                int state = data.getIntExtra("param_res_address_state", 1);
                onAddressResult(address, state);
            }
        } else if (requestCode == REQ_ADD_ADDRESS && resultCode == RESULT_OK) {
            // Reloading calls addressListener, which picks the first address that is the default
            // or has this id.
            selectedAddressId = data.getLongExtra("param_result_id", 0);
            AddressListLoader.loadAddressList(this.getApplicationContext(), addressListener);
        }
    }

    /**
     * Drops any freight of the previous address first, so payTotal falls back to goods minus
     * discount and the place-order button waits for a new freight lookup. Result state 1 becomes
     * Err and 2 becomes None. State 3 selects the returned address and fetches its freight, or
     * becomes NoneDefault when no address came back.
     */
    private void onAddressResult(ReceivingAddr address, int state) {
        LogUtil.logError(logTag, "address:" + address + ",state:" + state);
        freightLoaded = false;
        freightFee = null;
        refreshTotals();
        freightItemView.setVisibility(View.GONE);
        switch (state) {
            case 1:
                addressState = AddressState.Err;
                break;
            case 2:
                addressState = AddressState.None;
                break;
            case 3:
                if (address != null) {
                    selectedAddress = address;
                    selectedAddressId = selectedAddress.getId();
                    loadFreight(cartGoodsList, selectedAddress.getId(), false);
                    addressState = AddressState.Selected;
                } else {
                    addressState = AddressState.NoneDefault;
                }
                break;
        }
        refreshAddressView();
    }

    /**
     * Adds price × count over the paid goods; for example "12.50" × 3 plus "8" × 1 gives 45.50. An
     * entry whose price cannot be parsed is left out silently, and gifts are never counted.
     */
    private void calcGoodsTotal() {
        goodsTotal = new BigDecimal(0);
        for (CartGoods goods : cartGoodsList) {
            try {
                goodsTotal = goodsTotal.add(new BigDecimal(goods.getPrice()).multiply(BigDecimal.valueOf(goods.getCount())));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Computes payTotal = goodsTotal − discountAmount + freightFee. The discount is applied only
     * when strictly positive, and freight only when delivery is needed and a fee has been loaded.
     * With 45.50 of goods, a 5 coupon and 6 freight the total shows 46.50; before freight arrives
     * it shows 40.50.
     */
    private void refreshTotals() {
        if (cartGoodsList != null) {
            payTotal = new BigDecimal(0);
            if (goodsTotal != null) {
                payTotal = payTotal.add(goodsTotal);
                String showTxt = getString(R.string.common_currency).concat(" ").concat(goodsTotal.toString());
                sumPriceText.setText(showTxt);
            } else {
                sumPriceText.setText("");
            }
            if (discountAmount != null && discountAmount.compareTo(BigDecimal.ZERO) == 1) {
                this.giftPriceText.setText("-".concat(getString(R.string.common_currency).concat(" ")).concat(discountAmount.toString()));
                discountedPriceText.setText(getString(R.string.fill_discounted)
                        .concat(getString(R.string.common_currency)).concat(" ").concat(discountAmount.toString()));
                if (payTotal != null) {
                    payTotal = payTotal.subtract(discountAmount);
                }
            } else {
                // With no positive discount, only discount way 2 shows the "not using a discount"
                // text; every other way clears the label.
                if (this.discountWay == 0 || this.discountWay == 1) {
                    this.giftPriceText.setText("");
                } else if (this.discountWay == 2) {
                    this.giftPriceText.setText(getString(R.string.fill_no_use_discount));
                } else {
                    this.giftPriceText.setText("");
                }
            }
            if (needsDelivery && freightLoaded && freightFee != null && payTotal != null) {
                payTotal = payTotal.add(freightFee);
            }
            refreshPayText();
        }
    }

    /**
     * Shows the currency string, a space and payTotal, or an empty text while payTotal is null.
     */
    private void refreshPayText() {
        if (payTotal != null) {
            String showTxt = getString(R.string.common_currency).concat(" ").concat(payTotal.toString());
            totalPriceText.setText(showTxt);
        } else {
            totalPriceText.setText("");
        }
    }

    /**
     * Only properties whose type is INPUT, in any letter case, get a text field; null entries and
     * other types are skipped.
     */
    private void addInputProperties(List<Property> propertyList) {
        if (propertyList != null && propertyList.size() > 0) {
            for (Property myProperty : propertyList) {
                if (myProperty != null && !TextUtils.isEmpty(myProperty.getPropertyType())
                        && "INPUT".equalsIgnoreCase(myProperty.getPropertyType())) {
                    addInputProperty(myProperty);
                }
            }
        }
    }

    /**
     * The property name serves as label, tag and map key. Two INPUT properties with the same name
     * therefore both get a row, while only the later one stays in propertyInputs and is read at
     * submit.
     */
    private void addInputProperty(Property myProperty) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_input_property, null);
        TextView nameText = view.findViewById(R.id.id_tv_label_property);
        ClearEditTextAutoComplete editText = view.findViewById(R.id.id_et_input_property);
        nameText.setText(myProperty.getPropertyName());
        editText.setHint(myProperty.getShowValue());
        editText.setTag(myProperty.getPropertyName());
        editText.setOnEditorActionListener(editorListener);
        bindHintDropdown(editText, myProperty);
        dynContainer.addView(view);
        propertyInputs.put(myProperty.getPropertyName(), editText);
    }

    //绑定属性值下拉框
    private void bindHintDropdown(final ClearEditTextAutoComplete input, final Property property) {
        // Attaches a dropdown of the values stored for this property name, if any. Threshold 0 and
        // the focus listener make the list appear whenever the field gains or loses focus and the
        // popup is not already showing, even with empty text.
        LogUtil.logError(logTag, "property:" + property);
        if (input != null && property != null) {
            final List<String> valueList = propertyHints.get(property.getPropertyName());
            LogUtil.logError(logTag, "contains:" + propertyHints.containsKey(property.getPropertyName())
                    + "valueList:" + String.valueOf(valueList));
            if (propertyHints.containsKey(property.getPropertyName()) && valueList != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.dropdown_item_fill_order, valueList);
                LogUtil.logError(logTag, "propertyName:" + property.getPropertyName()
                        + ",hintList:" + String.valueOf(valueList));
                input.setAdapter(adapter);
                input.setThreshold(0);
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!input.isPopupShowing()) {
                            input.showDropDown();
                        }
                    }
                });
            }
        }
    }

    private void loadPropertyHints() {
        // The stored JSON maps each property name to the values entered before; an empty
        // preference leaves propertyHints empty.
        String json = VpnUtils.getStringPref(this, "key_user_property_list", "");
        if (!TextUtils.isEmpty(json)) {
            Map<String, List<String>> hintList = JsonUtils.jsonToGenericMap(json);
            LogUtil.logError(logTag, "hintList:" + hintList);
            if (hintList.size() > 0) {
                propertyHints.putAll(hintList);
            }
            LogUtil.logError(logTag, "hintMap" + propertyHints);
        }
    }

    /**
     * Returns true, consuming the event, for editor actions, which arrive with a null event, and
     * for Enter; other keys are left to the default handling.
     */
    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
            if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return true;
            }
            return false;
        }
    };
    /**
     * Set only when freightHandler stores a type 1 freight, and cleared by onAddressResult.
     * onPlaceOrderClicked submits directly only when it is set or delivery is not needed.
     */
    private boolean freightLoaded;
    /**
     * Receives the sendOrder result on the main thread. Status 1 carries Fields and opens PayAty.
     * -1808 shows a dialog titled fill_no_stock_note whose confirm button sets RESULT_OK and
     * finishes. -5 goes to showTokenError, and any other status shows msg.obj as an error toast.
     * Every result is then reported as a GenerateOrder event plus one GenerateOrderDetail event
     * per paid goods line.
     */
    private Handler orderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressHelper.cancelProgress();
            switch (msg.what) {
                case -1808:
                    new CommonDlg(FillOrderAty.this)
                            .setTitleText(getString(R.string.fill_no_stock_note))
                            .setConfirmText(getString(R.string.common_know))
                            .setSureClickListener(new CommonDlg.onSureClickListener() {
                                @Override
                                public void onSure(String sweetAlertDialog) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).show();
                    break;
                case -5:
                    showTokenError();
                    break;
                case 1:
                    Fields ff = (Fields) msg.obj;
                    OrderFields of = new OrderFields(ff);
                    of.setGoodsName(goodsNameSummary);
                    // The count is the number of paid goods lines in cartGoodsList, not their
                    // quantities, and gifts are not included.
                    of.setGoodsCount(cartGoodsList.size());
                    of.setDiscountWay(CategoryUtils.toStateCode(discountWay));
                    // The payment gateway choice comes from the "buy_goods_select_way" preference;
                    // PayAty receives it together with the "SpeedinGoods" name and the order
                    // fields.
                    String gatewayChoice=VpnUtils.getStringPref(FillOrderAty.this,"buy_goods_select_way","");
                    PayAty.start(FillOrderAty.this,gatewayChoice,"SpeedinGoods",of);
                    break;
                default:
                    ToastUtil.showError(FillOrderAty.this, (String)(msg.obj));
                    break;
            }
            // Failed results record status 0 and the message; success records status 1 and the
            // order code when the server returned one.
            Map<String, Object> objectMap = new HashMap<>();
            String orderNo = "";
            if (msg.what == 1) {
                objectMap.put("status", 1);
                objectMap.put("msg", "");
                Fields f = (Fields) msg.obj;
                if (f != null && f.getOrderCode() != null) {
                    orderNo = f.getOrderCode();
                    objectMap.put("order_code", f.getOrderCode());
                }
            } else {
                objectMap.put("status", 0);
                objectMap.put("msg", String.valueOf(msg.obj));
            }
            try {
                // Discount details are added only for direct purchases. Discount way 0 is reported
                // as 2, way 1 as 1 and anything else as 0.
                if (singleGoods != null) {//直接购买的商品
                    int discountWayEvent = 0;
                    if (discountWay == 0) {
                        discountWayEvent = 2;
                        objectMap.put("discount_price", discountAmount != null ? discountAmount.doubleValue() : 0);
                    } else if (discountWay == 1) {
                        objectMap.put("discount_price", discountAmount != null ? discountAmount.doubleValue() : 0);
                        discountWayEvent = 1;
                    }
                    objectMap.put("discount_way", discountWayEvent);
                    objectMap.put("goods_quantity", cartGoodsList.size());
                    objectMap.put("goods_price", goodsTotal);
                    // Falls back to goodsTotal when payTotal is null.
                    objectMap.put("pay_price", payTotal != null ? payTotal.doubleValue() : goodsTotal);
                }
                forwardEvent("GenerateOrder", objectMap);
            } catch (Exception e) {}
            reportOrderDetail(msg.what, msg.what == 1 ? "" : (String) msg.obj, orderNo);
            return true;
        }
    });

    /**
     * Handles the promotion and coupon lookup; status 2 only hides the progress. arg1 carries the
     * reason: 1 applies the discounts silently, 2 applies them and opens the dialog, and 3 only
     * reopens the dialog, so a choice the user already made is kept. The dialog opens only when a
     * coupon or at least one promotion exists.
     */
    private Handler couponHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressHelper.cancelProgress();
            switch (msg.what) {
                case 1:
                    if (msg.arg1 != 3) {
                        applyDiscounts();
                        refreshTotals();
                    }
                    if ((msg.arg1 == 2 || msg.arg1 == 3) && (selectedCoupon != null || salesPromotions.size() > 0)) {
                        couponDialog = new SelectOrderCouponDialog(FillOrderAty.this, selectedCoupon,
                                salesPromotions, discountWay, discountListener);
                        couponDialog.show();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /////////////////////////////运费计算/////////////////////////////////
    private Freight freight;
    private TextView freightValueText;
    private TextView freightText;
    /**
     * Handles the freight lookup; the freight field keeps the last entry of type 1 in the returned
     * list. On success the fee is shown, stored in freightFee and added by refreshTotals. When the
     * lookup came from the place-order button (arg1 2), a toast says the freight was updated and
     * nothing is submitted; the next tap submits because freightLoaded is now true.
     */
    private Handler freightHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressHelper.cancelProgress();
            switch (msg.what) {
                case -5:
                    freightItemView.setVisibility(View.GONE);
                    showTokenError();
                    break;
                case 1:
                    ServiceFreightData sf = (ServiceFreightData) msg.obj;
                    if (sf.getFields() != null) {
                        List<Freight> freightList = sf.getFields();
                        if (freightList != null) {
                            for (Freight fc : freightList) {
                                if (fc.getType() == 1) {
                                    freight = fc;
                                }
                            }
                        }
                        if (freight != null) {
                            freightItemView.setVisibility(View.VISIBLE);
                            freightText.setText(freight.getDesc());
                            String freightShowTxt = getString(R.string.common_currency)
                                    + " " + freight.getLogisticsCharge();
                            freightValueText.setText(freightShowTxt);
                            freightLoaded = true;
                            if (msg.arg1 == 2) {
                                ToastUtil.show(FillOrderAty.this, getString(R.string.fill_freight_update));
                            }
                            freightFee = new BigDecimal(freight.getLogisticsCharge());
                            refreshTotals();
                        }
                    } else {
                        freightItemView.setVisibility(View.GONE);
                    }
                    break;
                // 4097 is the status loadFreight reports when no response object came back; it
                // hides the freight row and shows the bad-network toast.
                case 4097:
                    freightItemView.setVisibility(View.GONE);
                    ToastUtil.show(FillOrderAty.this, getString(R.string.common_bad_net));
                    break;
                // Any other status hides the freight row and shows the server message when there
                // is one; freightLoaded is not set on this path.
                default:
                    freightItemView.setVisibility(View.GONE);
                    ServiceFreightData s = (ServiceFreightData) msg.obj;
                    if (s != null && !TextUtils.isEmpty(s.getMsg())) {
                        ToastUtil.show(FillOrderAty.this, s.getMsg());
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * When delivery is needed but no freight is loaded, the tap goes to fixing the address instead
     * of ordering. A load failure opens the address list, no addresses asks to add the first one,
     * and no match asks to pick one. A selected address repeats the freight lookup with toPayments
     * set. Otherwise a progress dialog is shown and the order is submitted.
     */
    private void onPlaceOrderClicked() {
        if (needsDelivery && !freightLoaded) {
            switch (addressState) {
                case Err:
                    Intent add1 = new Intent(FillOrderAty.this, DeliveryAddressActivity.class);
                    add1.putExtra("param_req_select_id", selectedAddressId);
                    startActivityForResult(add1, REQ_SELECT_ADDRESS);
                    break;
                case None:
                    new CommonDlg(FillOrderAty.this)
                            .setTitleText(getString(R.string.fill_pls_add_address))
                            .setCancelText(getString(R.string.common_cancel))
                            .setConfirmText(getString(R.string.fill_go_add_address))
                            .setSureClickListener(new CommonDlg.onSureClickListener() {
                                @Override
                                public void onSure(String sweetAlertDialog) {
                                    Intent intent = new Intent(FillOrderAty.this, DeliveryAddressEditActivity.class);
                                    intent.putExtra("param_operate", 1);
                                    intent.putExtra("param_is_first_add", true);
                                    startActivityForResult(intent, REQ_ADD_ADDRESS);
                                }
                            }).show();
                    break;
                case NoneDefault:
                    new CommonDlg(FillOrderAty.this)
                            .setTitleText(getString(R.string.fill_pls_select_address))
                            .setCancelText(getString(R.string.common_cancel))
                            .setConfirmText(getString(R.string.fill_go_select_address))
                            .setSureClickListener(new CommonDlg.onSureClickListener() {
                                @Override
                                public void onSure(String sweetAlertDialog) {
                                    Intent add3 = new Intent(FillOrderAty.this, DeliveryAddressActivity.class);
                                    add3.putExtra("param_req_select_id", selectedAddressId);
                                    startActivityForResult(add3, REQ_SELECT_ADDRESS);
                                }
                            }).show();
                    break;
                // Reached for Selected; without a stored address object it falls back to opening
                // the address list.
                default:
                    if (selectedAddress != null) {
                        loadFreight(cartGoodsList, selectedAddress.getId(), true);
                    } else {
                        Intent add4 = new Intent(FillOrderAty.this, DeliveryAddressActivity.class);
                        add4.putExtra("param_req_select_id", selectedAddressId);
                        startActivityForResult(add4, REQ_SELECT_ADDRESS);
                    }
                    break;
            }
        } else {
            progressHelper.showProgress(FillOrderAty.this, getString(R.string.common_loading));
            submitOrder();
        }
    }

    /**
     * Dispatches on orderPlace; the matching submit method builds the paid goods list and hands it
     * to sendOrder.
     */
    private void submitOrder() {
        if (orderPlace == CART_PLACE) {
            submitCartOrder();
        } else if (orderPlace == GOODS_PLACE) {
            submitGoodsOrder();
        }
    }

    /**
     * Builds the single request item from the original GoodsForOrder rather than from
     * cartGoodsList. When input rows exist, every one must be filled: a null result from
     * collectPropertyInputs hides the progress and aborts, and filled values are saved as future
     * hints.
     */
    private void submitGoodsOrder() {
        LogUtil.logError(logTag, "mGoods:" + singleGoods);
        List<GoodsForReq> list = new ArrayList<>();
        GoodsForReq p = new GoodsForReq();
        if (propertyInputs.size() > 0) {
            List<PropertyForReq> propertyForReqList = collectPropertyInputs();
            if (propertyForReqList != null) {
                p.setProperties(propertyForReqList);
                savePropertyHints(propertyForReqList);
            } else {
                progressHelper.cancelProgress();
                return;
            }
        }
        p.setGoodsId(singleGoods.getGoodsId());
        p.setCount(orderParam.getSelectedCount());
        p.setCategoryId(singleGoods.getCategoryId());
        if (orderParam.getSelectedSku() != null) {
            orderParam.getSelectedSku().convertPropIdArr();
            LogUtil.logError(logTag, "clientPropIdz:" + orderParam.getSelectedSku().getClientPropIdsZ());
            p.setPropertyIds(orderParam.getSelectedSku().getClientPropIdsZ());
            p.setPropIds(orderParam.getSelectedSku().getPropIds());
        }
        list.add(p);
        // For example goods "Tea" with count 2 gives "Tea*2"; appendGiftGoods may append gift
        // entries afterwards.
        goodsNameSummary = String.valueOf(singleGoods.getName() + "*" + orderParam.getSelectedCount());
        sendOrder(list);
    }

    /**
     * Turns each paid cart entry into a request item. Its property ids are those typed
     * SINGLE_SELECT in either type field, in any letter case, and are also sent joined by
     * UrlUtils.joinIds. The summary drops the trailing "|", so "Tea*2|Cup*1|" becomes
     * "Tea*2|Cup*1".
     */
    private void submitCartOrder() {
        List<GoodsForReq> list = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (CartGoods goods : cartGoodsList) {
            if (!goods.isPresent()) {
                GoodsForReq p = new GoodsForReq();
                p.setGoodsId(goods.getGoodsId());
                p.setCount(goods.getCount());
                p.setCategoryId(goods.getCategoryId());
                List<Long> properties = new ArrayList<>();
                for (Property property : goods.getProperties()) {
                    if ("SINGLE_SELECT".equalsIgnoreCase(property.getType()) ||
                            "SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType())) {
                        properties.add(property.getId());
                    }
                }
                p.setPropertyIds(properties);
                p.setPropIds(UrlUtils.joinIds(properties));
                list.add(p);
                if (goods.getName() != null) {
                    stringBuilder.append(goods.getName()).append("*").append(goods.getCount()).append("|");
                }
            }
        }
        if (stringBuilder.length() > 0) {
            goodsNameSummary = stringBuilder.substring(0, stringBuilder.length() - 1);
        }
        sendOrder(list);
    }

    /**
     * Appends the gifts to the request list first, then works in the background. The root category
     * must be fetched with state 1; otherwise that state and its string go straight to
     * orderHandler. The request carries at most one discount and, for delivered goods, the
     * selected address id with freight type 1. Server status 1 becomes message 1 with the returned
     * Fields; another status carries the server message, and no response gives 4097.
     */
    private void sendOrder(final List<GoodsForReq> list) {
        appendGiftGoods(list);//将礼品信息整理到list
        // The remark text is read here on the main thread, before the background task starts; an
        // empty field sends an empty string.
        final String remarksTxt = !TextUtils.isEmpty(remarks.getText().toString()) ?
                remarks.getText().toString() : "";
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Message msg = orderHandler.obtainMessage();
                RepMsg repMsg = new ServiceApi().getRootCategory(getApplicationContext(), "SpeedinGoods");
                LogUtil.logError(logTag, "rootCategory:" + repMsg);
                if (repMsg.getState() == 1) {
                    long rootCategoryId = repMsg.getLongA();
                    Map<String, Object> param = new HashMap<>();
                    param.put("userId", UserSession.getInstance().getUserId(FillOrderAty.this));
                    param.put("token", UserSession.getInstance().getToken(FillOrderAty.this));
                    param.put("avaiablePoint", 0);
                    // Only one discount is sent: the promotion flag for way 0, or the coupon id
                    // for way 1. For way 1 without a selected coupon, no coupon id is sent.
                    if (discountWay == 0) {
                        param.put("salesPromotion", true);
                    } else if (discountWay == 1 && selectedCoupon != null) {
                        param.put("couponId", selectedCoupon.getId());
                    }
                    param.put("rootCategoryId", rootCategoryId);
                    param.put("remark", remarksTxt);
                    param.put("goods", list);
                    if (needsDelivery) {
                        param.put("receivingAddrId", selectedAddressId);
                        param.put("freightType", 1);//默认物流
                    }
                    ServiceData data = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.PlaceOrder, param);
                    if (data != null) {
                        if (data.getStatus() == 1) {
                            Fields fields = data.getFields();
                            msg.what = 1;
                            msg.obj = fields;
                        } else {
                            msg.what = data.getStatus();
                            msg.obj = data.getMsg();
                        }
                    } else {
                        msg.what = 4097;
                    }
                    orderHandler.sendMessage(msg);
                } else {
                    msg.what = repMsg.getState();
                    msg.obj = repMsg.getStrA();
                    orderHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 保存用户自定义属性选择记录
     */
    private void savePropertyHints(List<PropertyForReq> propertyForReqList) {
        // Runs only for direct purchases. Each entered value is added once under its property
        // name, and a list is created when the name is new or mapped to null; for example
        // "Size"→["M"] plus an entered "L" becomes ["M", "L"]. hintList is propertyHints itself,
        // so the in-memory map changes too before the whole map is written back as JSON.
        if (orderPlace == GOODS_PLACE) {
            Map<String, List<String>> hintList = propertyHints;
            if (propertyForReqList != null && propertyForReqList.size() > 0) {
                for (PropertyForReq p : propertyForReqList) {
                    if (hintList.containsKey(p.getPropertyName())) {
                        List<String> valueList = hintList.get(p.getPropertyName());
                        if (valueList != null) {
                            if (!valueList.contains(p.getPropertyValue())) {
                                valueList.add(p.getPropertyValue());
                            }
                        } else {
                            List<String> temp = new ArrayList<>();
                            temp.add(p.getPropertyValue());
                            hintList.put(p.getPropertyName(), temp);
                        }
                    } else {
                        List<String> keyList = new ArrayList<>();
                        keyList.add(p.getPropertyValue());
                        hintList.put(p.getPropertyName(), keyList);
                    }
                }
                VpnUtils.putStringPref(this, "key_user_property_list", JsonUtils.toJson2(hintList));
            }
        }
    }

    /**
     * Header taps open the address list with the current id preselected, or the add-address editor
     * for a first address when addressState is None. A tap on the discount row opens the dialog
     * through couponHandler with reason 3 when data is ready. Otherwise it repeats the lookup with
     * reason 2, so the dialog appears when that lookup finishes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_freight_item:
                // Opens the freight notice page in WebActivity with an empty title.
                WebActivity.start(FillOrderAty.this, "", "http://www.shop.example/ad/freightNotice.html");
                break;
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_fill_order_header:
                if (addressState == AddressState.Selected || addressState == AddressState.NoneDefault || addressState == AddressState.Err) {
                    Intent intent = new Intent(FillOrderAty.this, DeliveryAddressActivity.class);
                    intent.putExtra("param_req_select_id", selectedAddressId);
                    startActivityForResult(intent, REQ_SELECT_ADDRESS);
                } else if (addressState == AddressState.None) {
                    Intent intent = new Intent(FillOrderAty.this, DeliveryAddressEditActivity.class);
                    intent.putExtra("param_operate", 1);
                    intent.putExtra("param_is_first_add", true);
                    startActivityForResult(intent, REQ_ADD_ADDRESS);
                }
                break;
            case R.id.id_rl_select_discount:
                if (dataReady) {
                    Message msg = couponHandler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = 3;//弹出选择框
                    couponHandler.sendMessage(msg);
                } else {
                    loadPromotionsAndCoupons(cartGoodsList, 2);
                }
                break;
            case R.id.id_tv_place_order:
                onPlaceOrderClicked();
                break;
        }
    }

    /**
     * Reads the input rows in insertion order. Returns null after a toast naming the first empty
     * field, an empty list when there are no rows, and otherwise one name and value pair per row.
     */
    public List<PropertyForReq> collectPropertyInputs() {
        List<PropertyForReq> propertyForReqList = new ArrayList<PropertyForReq>();
        if (propertyInputs.size() > 0) {
            Set<String> keySet = propertyInputs.keySet();
            for (String key : keySet) {
                ClearEditTextAutoComplete autoCompleteTextView = propertyInputs.get(key);
                if (autoCompleteTextView != null) {
                    String value = autoCompleteTextView.getText().toString();
                    if (TextUtils.isEmpty(value)) {
                        ToastUtil.show(FillOrderAty.this, getString(R.string.fill_pls_input) + key);
                        return null;
                    }
                    PropertyForReq p = new PropertyForReq();
                    p.setPropertyName(key);//属性名称
                    p.setPropertyValue(value);//属性值
                    propertyForReqList.add(p);
                }
            }
        }
        return propertyForReqList;
    }

    /**
     * Builds the goods list for the services, sorting each line's property ids before joining
     * them, so ids 42 and 11 are sent as 11 then 42. Sales promotions are queried only for direct
     * purchases, while the coupon lookup runs for both order sources. The result message carries
     * what 1 when data is ready, else 2, with the reason in arg1.
     */
    public void loadPromotionsAndCoupons(final List<CartGoods> goodsList, final int reason) {
        // The progress dialog stays until couponHandler hides it.
        progressHelper.showProgress(this, "正在加载..");
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                final List<ParamGoods> paramGoodsList = new ArrayList<>();
                for (CartGoods g : goodsList) {
                    ParamGoods goods = new ParamGoods();
                    goods.setCount(g.getCount());
                    goods.setGoodsId(g.getGoodsId());
                    goods.setSelected(true);
                    goods.setPrice(g.getPrice());
                    goods.setSkuId(g.getSkuId());
                    if (g.getProperties() != null && g.getProperties().size() > 0) {
                        List<Long> idList = new ArrayList<Long>();
                        for (Property property : g.getProperties()) {
                            idList.add(property.getId());
                        }
                        Collections.sort(idList);
                        goods.setGoodsPropIds(idList);
                        goods.setPropIds(UrlUtils.joinIds(idList));
                    }
                    paramGoodsList.add(goods);
                }
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("goods", paramGoodsList);
                int promotionsResult = 1;
                // For direct purchases a failed promotion lookup leaves promotionsResult at 0; a
                // successful one without a non-empty promotion list leaves salesPromotions
                // unchanged.
                if (GOODS_PLACE == orderPlace) {//直接购物需要查询竞拍服务
                    promotionsResult = 0;
                    ServiceApi api = new ServiceApi();
                    ServiceData salesPromotionData = api.fetchServiceDataParsedByE(getApplicationContext(),
                            ServicePath.UrlTypeEnum.SelectSalesPromotion, params);
                    LogUtil.logError(logTag, "salesPromotions:" + salesPromotionData);
                    if (salesPromotionData != null && salesPromotionData.getStatus() == 1) {
                        promotionsResult = 1;
                        if (salesPromotionData.getFields() != null &&
                                salesPromotionData.getFields().getSalesPromotions() != null
                                && salesPromotionData.getFields().getSalesPromotions().size() > 0) {
                            List<SalesPromotion> sp = salesPromotionData.getFields().getSalesPromotions();
                            LogUtil.logError(logTag, "salesPromotions:" + sp);
                            // Replaced only when the service returned a non-empty list, and only
                            // triggered entries are kept.
                            salesPromotions.clear();
                            for (SalesPromotion s : sp) {
                                if (s.isTriggered()) {
                                    salesPromotions.add(s);
                                }
                            }
                        }
                    }
                }
                Fields fields = null;
                ServiceApi api = new ServiceApi();
                ServiceData couponsCashData = api.fetchServiceData(getApplicationContext(),
                        ServicePath.UrlTypeEnum.CouponsCashSelect, params);
                int couponsResult = 0;
                // On success the best coupon is preselected, or both fields are cleared when none
                // came back; on failure the previous coupon and list stay.
                if (couponsCashData != null && couponsCashData.getStatus() == 1) {
                    fields = couponsCashData.getFields();
                    couponsResult = 1;
                    if (fields != null && fields.getCoupons() != null &&
                            fields.getCoupons().size() > 0) {
                        coupons = couponsCashData.getFields().getCoupons();
                        selectedCoupon = pickBestCoupon(coupons);
                    } else {
                        selectedCoupon = null;
                        coupons = null;
                    }
                }
                // The discount dialog and applyDiscounts() only run once both lookups succeeded.
                // For cart orders promotionsResult stays 1, because the sales promotion service is
                // queried only for direct purchases.
                dataReady = (0 != promotionsResult) && (0 != couponsResult);
                // couponHandler reads what and arg1 on the main thread.
                Message msg = couponHandler.obtainMessage();
                msg.what = dataReady ? 1 : 2;
                msg.arg1 = reason;
                couponHandler.sendMessage(msg);
            }
        });
    }

    //竞价和优惠券处理
    private void applyDiscounts() {
        // Recomputes promotionDiscount and the title summary from salesPromotions, then picks the
        // discount shown by default. Promotions win whenever at least one triggered title exists
        // (way 0); otherwise the selected coupon is used (way 1), and otherwise there is no
        // discount (way -1), which disables the discount row.
        LogUtil.logError(logTag, "promotionList:" + salesPromotions + ",selectedCoupon:" + selectedCoupon);
        List<String> titleList = new ArrayList<String>();
        promotionDiscount = new BigDecimal(0);
        LogUtil.logError(logTag, "promotionList:" + salesPromotions);
        if (salesPromotions.size() > 0) {
            for (SalesPromotion s : salesPromotions) {
                Promotion p = s.getPromotion();
                promotionMode = s.getMode();
                // For direct purchases the gift list is rebuilt from the selected prize goods of
                // mode 3 promotions, and the gift section is shown only when it ends up non-empty.
                if (orderPlace == GOODS_PLACE) {//处理礼品
                    giftGoodsList.clear();
                    if (s.getMode() == 3) {
                        List<PromotionGoods> prizeGoods = p.getGoodsList();
                        if (prizeGoods != null && prizeGoods.size() > 0) {
                            for (PromotionGoods goods : prizeGoods) {
                                if (goods.isSelected()) {//礼品被选择
                                    CartGoods cartGoods = new CartGoods();
                                    cartGoods.setGoodsId(goods.getGoodsId());
                                    cartGoods.setCategoryId(goods.getCategoryId());
                                    cartGoods.setProperties(goods.getProps());
                                    cartGoods.setCount(goods.getCount());
                                    cartGoods.setName(goods.getName());
                                    giftGoodsList.add(cartGoods);
                                }
                            }
                        }
                    }
                    if(giftGoodsList.size()>0){
                        giftLayout.setVisibility(View.VISIBLE);
                        giftAdapter.notifyDataSetChanged();
                    }else{
                        giftLayout.setVisibility(View.GONE);
                    }
                }
                if (s.isTriggered()) {
                    if (!titleList.contains(s.getTitle())) {
                        titleList.add(s.getTitle());
                    }
                    // Only modes 1 and 2 contribute money, and a discount price that cannot be
                    // parsed counts as 0; two triggered promotions with "3" and "2.5" give a
                    // promotionDiscount of 5.5.
                    if (s.getMode() == 1 || s.getMode() == 2) {
                        Promotion promotion = s.getPromotion();
                        if (promotion != null && !TextUtils.isEmpty(promotion.getDiscountPrice())) {
                            BigDecimal d;
                            try {
                                d = new BigDecimal(promotion.getDiscountPrice());
                            } catch (Exception e) {
                                d = BigDecimal.valueOf(0);
                            }
                            promotionDiscount = promotionDiscount.add(d);
                        }
                    }
                }
            }
        }
        // Duplicate titles appear once, and each is numbered: titles A and B give
        // "<event>1:A;<event>2:B", where <event> is the fill_event string and the trailing ";" is
        // removed.
        if (titleList.size() > 0) {//有活动触发
            discountWay = 0;
            StringBuilder stringBuilder = new StringBuilder();
            int j = 1;
            for (String title : titleList) {
                stringBuilder.append(getString(R.string.fill_event)).append(String.valueOf(j)).append(":").append(title).append(";");
                j++;
            }
            discountTitle = stringBuilder.substring(0, stringBuilder.length() - 1);
            preferentialInfo.setText(discountTitle);
            discountArrow.setVisibility(View.VISIBLE);
            noGiftText.setVisibility(View.GONE);
            discountAmount = promotionDiscount;
        } else {//使用优惠券
            // A coupon fee that cannot be parsed counts as 0. couponHandler calls refreshTotals
            // right after this, which rewrites both labels, with a space after the currency, when
            // the fee is positive.
            if (selectedCoupon != null) {
                discountTitle = selectedCoupon.getTitle() != null ? selectedCoupon.getTitle() : "";
                discountWay = 1;
                preferentialInfo.setText(getString(R.string.fill_coupon).concat(":").concat(discountTitle));
                if (selectedCoupon.getProps() != null) {
                    try {
                        discountAmount = new BigDecimal(String.valueOf(selectedCoupon.getProps().getFee()));
                    } catch (Exception e) {
                        discountAmount = new BigDecimal(0);
                    }
                    this.giftPriceText.setText("-".concat(getString(R.string.common_currency)).concat(discountAmount.toString()));
                    discountedPriceText.setText(getString(R.string.fill_discounted)
                            .concat(getString(R.string.common_currency)).concat(discountAmount.toString()));
                }
                discountArrow.setVisibility(View.VISIBLE);
                noGiftText.setVisibility(View.GONE);
            } else {
                // With nothing to apply, the discount row stops reacting to taps and shows the
                // no-discount text instead of the arrow.
                discountWay = -1;
                discountAmount = new BigDecimal(0);
                discountLayout.setClickable(false);
                discountArrow.setVisibility(View.GONE);
                this.giftPriceText.setVisibility(View.GONE);
                noGiftText.setVisibility(View.VISIBLE);
            }
        }
    }

    //构造礼品数据
    private void appendGiftGoods(List<GoodsForReq> list) {
        // Gifts are sent only for discount ways 0 and 1. Each gift becomes a request item with its
        // positive SINGLE_SELECT property ids, without duplicates. Its name and count are appended
        // to goodsNameSummary, so "Tea*2" with the gift "Cup*1" becomes "Tea*2|Cup*1".
        StringBuffer names = new StringBuffer();
        if (discountWay == 0 || discountWay == 1) {
            if (giftGoodsList.size() > 0) {
                for (CartGoods goods : giftGoodsList) {
                    GoodsForReq p = new GoodsForReq();
                    p.setCategoryId(goods.getCategoryId());
                    p.setGoodsId(goods.getGoodsId());
                    p.setCount(goods.getCount());
                    if (goods.getProperties() != null) {
                        List<Long> properties = new ArrayList<>();
                        for (Property property : goods.getProperties()) {
                            if ("SINGLE_SELECT".equalsIgnoreCase(property.getType()) && property.getId() > 0) {
                                if (!properties.contains(property.getId())) {
                                    properties.add(property.getId());
                                }
                            } else if ("SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType()) && property.getId() > 0) {
                                if (!properties.contains(property.getId())) {
                                    properties.add(property.getId());
                                }
                            }
                        }
                        p.setPropertyIds(properties);
                    }
                    names.append(goods.getName()).append("*").append(goods.getCount()).append("|");
                    list.add(p);
                }
                LogUtil.logError(logTag, "gift goods List : " + giftGoodsList);
                if (names.length() > 0) {
                    goodsNameSummary = goodsNameSummary + "|".concat(names.subSequence(0, names.length() - 1).toString());
                }
            }
        }
    }

    /**
     * 计算最优的方式
     */
    public Coupon pickBestCoupon(List<Coupon> couponList) {
        // Keeps the coupons with the highest fee and returns the one among them with the earliest
        // expire time, the first one winning a tie. For example, fees 5, 10 and 10, with expire
        // times 300 and 200 on the two 10 coupons, pick the one expiring at 200. Returns null for
        // a null or empty list.
        Coupon best = null;
        //选择面值最大的优惠券
        if (couponList != null && couponList.size() > 0) {
            List<Coupon> fvList = new ArrayList<>();
            double fvMax = 0.0d;
            for (Coupon coupon : couponList) {
                fvMax = coupon.getProps().getFee() > fvMax ? coupon.getProps().getFee() : fvMax;
            }
            for (Coupon coupon : couponList) {
                if (coupon.getProps().getFee() >= fvMax) {
                    fvList.add(coupon);
                }
            }
            if (fvList.size() > 0) {
                long expires = 9999999999999L;
                for (Coupon coupon : fvList) {
                    if (coupon.getExpireTime() < expires) {
                        expires = coupon.getExpireTime();
                        best = coupon;
                    }
                }
            }
        }
        return best;
    }

    /**
     * 统计商品详情
     */
    private void reportBuyGoodsDetail() {
        // Sends one BuyGoodsDetail event per paid goods line. Unit and line price are added only
        // when the price text is non-empty, and unparseable text counts as 0.
        if (cartGoodsList != null) {
            for (CartGoods c : cartGoodsList) {
                Map<String, Object> objectMap = new HashMap<>(6);
                objectMap.put("category_id", c.getCategoryId());
                objectMap.put("goods_id", c.getGoodsId());
                objectMap.put("goods_name", c.getName());
                objectMap.put("goods_quantity", c.getCount());
                if (!TextUtils.isEmpty(c.getPrice())) {
                    BigDecimal price;
                    try {
                        price = new BigDecimal(c.getPrice());
                    } catch (Exception e) {
                        price = new BigDecimal(0);
                    }
                    objectMap.put("unit_price", price);
                    objectMap.put("goods_price", price.multiply(BigDecimal.valueOf(c.getCount())));
                }
                forwardEvent("BuyGoodsDetail", objectMap);
            }
        }
    }

    /**
     * Works like reportBuyGoodsDetail but sends GenerateOrderDetail events with the order status,
     * message and order code added, so each paid line is reported after every submit attempt.
     */
    private void reportOrderDetail(int status, String msg, String orderNo) {
        if (cartGoodsList != null) {
            for (CartGoods c : cartGoodsList) {
                Map<String, Object> objectMap = new HashMap<>(6);
                objectMap.put("status", status);
                objectMap.put("msg", msg);
                objectMap.put("order_code", orderNo);
                objectMap.put("category_id", c.getCategoryId());
                objectMap.put("goods_id", c.getGoodsId());
                objectMap.put("goods_name", c.getName());
                objectMap.put("goods_quantity", c.getCount());
                if (!TextUtils.isEmpty(c.getPrice())) {
                    BigDecimal price;
                    try {
                        price = new BigDecimal(c.getPrice());
                    } catch (Exception e) {
                        price = new BigDecimal(0);
                    }
                    objectMap.put("unit_price", price);
                    objectMap.put("goods_price", price.multiply(BigDecimal.valueOf(c.getCount())));
                }
                forwardEvent("GenerateOrderDetail", objectMap);
            }
        }
    }

    /////////////////////////////////////地址列表/////////////////////////////

    private AddressState addressState = AddressState.None;
    /**
     * 0 until an address is chosen or added. It is passed to the address list so that screen can
     * preselect it, and sent as receivingAddrId with the order.
     */
    private long selectedAddressId;

    /**
     * Err, None and NoneDefault hide phone and location and put a notice into the name field.
     * Selected shows link name, phone, and city, state, nation and detail joined by spaces.
     * Selected with a null address leaves the views as they were.
     */
    private void refreshAddressView() {
        switch (addressState) {
            case Err:
                phoneText.setVisibility(View.GONE);
                locationNoteText.setVisibility(View.GONE);
                linkNameText.setText(getString(R.string.fill_get_address_err));
                break;
            case None:
                phoneText.setVisibility(View.GONE);
                locationNoteText.setVisibility(View.GONE);
                linkNameText.setText(getString(R.string.fill_valid_note));
                break;
            case NoneDefault:
                phoneText.setVisibility(View.GONE);
                locationNoteText.setVisibility(View.GONE);
                linkNameText.setText(getString(R.string.fill_no_default_address));
                break;
            case Selected:
                if (selectedAddress != null) {
                    phoneText.setVisibility(View.VISIBLE);
                    locationNoteText.setVisibility(View.VISIBLE);
                    String allAddressTxt = String.valueOf(selectedAddress.getCity()
                            + " " + selectedAddress.getState()
                            + " " + selectedAddress.getNation()
                            + " " + selectedAddress.getDetailAddr());
                    linkNameText.setText(selectedAddress.getLinkName());
                    phoneText.setText(selectedAddress.getPhone());
                    locationNoteText.setText(allAddressTxt);
                }
                break;
        }
    }

    /**
     * Receives the AddressListLoader result after the first load and after an address is added.
     */
    AddressListLoader.AddressListCallback addressListener = new AddressListLoader.AddressListCallback() {
        @Override
        public void onAddressList(int state, String info, List<ReceivingAddr> addressList1) {
            LogUtil.logError(logTag, "state:" + state + ", info:" + info + ",addressList:" + addressList1);
            //定位地址列表
            addressList = addressList1;
            // State 8193 maps to None, which makes header taps and the place-order button offer to
            // add a first address; state 1 picks an address and fetches its freight.
            switch (state) {
                // State -5 has no break, so it falls through to the default branch. After
                // showTokenError() the address state still becomes Err and the header is redrawn.
                case -5:
                    showTokenError();
                default:
                    addressState = AddressState.Err;//失败后给出重试机会
                    refreshAddressView();
                    break;
                case 8193:
                    addressState = AddressState.None;
                    refreshAddressView();
                    break;
                case 1:
                    // Takes the first address that is marked default or whose id equals
                    // selectedAddressId. If none matches, a previously selected address object is
                    // kept and its freight is fetched again; with none before, the state becomes
                    // NoneDefault.
                    for (ReceivingAddr address : addressList) {
                        if (address.isDefaultAddr() || address.getId() == selectedAddressId) {
                            selectedAddress = address;
                            selectedAddressId = address.getId();
                            break;
                        }
                    }
                    if (selectedAddress != null) {
                        loadFreight(cartGoodsList, selectedAddress.getId(), false);
                        addressState = AddressState.Selected;
                        refreshAddressView();
                    } else {
                        addressState = AddressState.NoneDefault;
                        refreshAddressView();
                    }
                    break;
            }
        }
    };


    /**
     * Selected means an address is chosen, None leads to adding a first address, NoneDefault asks
     * the user to pick one, and Err offers a retry through the address list.
     */
    private enum AddressState {
        Selected,
        None,
        NoneDefault,
        Err
    }

    //物流信息
    public void loadFreight(final List<CartGoods> list, final long addressId, final boolean toPayments) {
        // toPayments only changes the progress text and sets arg1 to 2 instead of 1, which makes
        // freightHandler show the freight-updated toast.
        progressHelper.showProgress(FillOrderAty.this,
                getString(!toPayments ? R.string.common_loading : R.string.fill_second_get_freight));
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                //直接执行查询
                final List<ParamGoods> paramGoodsList = new ArrayList<>();
                // Same goods conversion as loadPromotionsAndCoupons but without the SKU id;
                // property ids are sorted before they are joined.
                for (CartGoods g : list) {
                    ParamGoods goods = new ParamGoods();
                    goods.setCount(g.getCount());
                    goods.setGoodsId(g.getGoodsId());
                    goods.setSelected(true);
                    goods.setPrice(g.getPrice());
                    if (g.getProperties() != null && g.getProperties().size() > 0) {
                        List<Long> idList = new ArrayList<Long>();
                        for (Property property : g.getProperties()) {
                            idList.add(property.getId());
                        }
                        Collections.sort(idList);
                        goods.setGoodsPropIds(idList);
                        goods.setPropIds(UrlUtils.joinIds(idList));
                    }
                    paramGoodsList.add(goods);
                }
                ServiceApi api = new ServiceApi();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("goods", paramGoodsList);
                params.put("receivingAddrId", addressId);
                ServiceFreightData data = api.fetchAs(getApplicationContext(),
                        ServicePath.UrlTypeEnum.GoodsFreight, params, ServiceFreightData.class);
                // Stays 4097 when no response object came back; otherwise it is the server status.
                int status = 4097;
                if (data != null) {
                    if (data.getStatus() == 1) {
                        status = 1;
                    } else {
                        status = data.getStatus();
                    }
                }
                if (freightHandler != null) {
                    Message msg = freightHandler.obtainMessage();
                    msg.what = status;
                    msg.obj = data;
                    msg.arg1 = toPayments ? 2 : 1;
                    freightHandler.sendMessage(msg);
                }
            }
        });
    }

}
