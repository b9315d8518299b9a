/*
 * Shows one shop order's details and lets the user pay, cancel, copy fields, view logistics or buy
 * the items again. The order comes from one of two places: a server fetch by an id found in the
 * "MessageInfo" extra, or a serialized Order extra. showOrder then fills the screen, splits gift
 * goods from paid goods, starts the one-hour payment countdown and requests logistics. Background
 * runnables send their results to the Handlers declared as fields, which update views on the main
 * thread. The shared field vipCategoryId must be positive before showOrder renders; otherwise
 * showOrder loads the category first and re-enters itself.
 */
package in.eltedor.ui.shop;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.GoodsPlaceOrderAdapter;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.CategoryUtils;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.NumberUtils;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.ServiceLoginHelper;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.Category;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Order;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.Property;
import in.eltedor.entity.PropertyValue;
import in.eltedor.entity.ReceivingAddr;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.Trail;
import in.eltedor.ui.MyVipActivity;
import in.eltedor.ui.PayAty;
import in.eltedor.ui.shop.address.LogisticsAty;
import in.eltedor.ui.shop.cart.ShopCartAty;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.CommonDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailAty extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for a serialized Order, read when the intent carries no usable order id.
     */
    public static final String ORDER_DATA_KEY = "order_data";

    /**
     * Payment window after the order's make time: 60 * 60 * 1000 = 3,600,000 ms, one hour.
     */
    private final long orderTimeoutMillis = 60 * 60 * 1000;
    /**
     * Fallback chat id used by openQqChat when the stored preference is missing or empty.
     */
    private final String defaultQqNumber = "1234567890";
    private TextView orderStateText,orderCodeText,makeTimeText,payWayText,orderSumPriceText,discountPriceText,amountPaidText,sumPriceText, serviceChargeText;
    private RecyclerView goodsListView,giftGoodsList;
    private RelativeLayout controlOrderLayout, discountLayout, serviceChargeLayout;
    private RelativeLayout finishedOrderLayout,customerServiceLayout;
    private TextView payNowButton,buyAgainButton;
    private LinearLayout propertyContainer;
    private View cancelOrderButton, orderNoteLayout, giftLayout, orderNotePic;
    /**
     * Paid (non-gift) goods backing goodsAdapter. showOrder fills it in place rather than
     * replacing it, because the adapter keeps a reference to this same list.
     */
    private List<Goods> goodsList = new ArrayList<Goods>();
    /**
     * Properties gathered from all paid goods. showOrder appends to it and showProperties renders
     * it into propertyContainer.
     */
    private List<Property> propertyList = new ArrayList<Property>();
    private TextView freightText;
    private GoodsPlaceOrderAdapter goodsAdapter;
    private CountDownTimer payCountDownTimer;
    private Order order;
    private PopupWindow copyPopup;
    private int noteState = 0;// 订单提醒类型：0:取消说明 、1:确认中说明
    /**
     * First-page logistics trail and its code, kept so a tap on the logistics header can pass them
     * to LogisticsAty.
     */
    private List<Trail> mTrailList;
    private String mLogisticsCode;
    /**
     * Category id compared against each goods' category to decide whether it is the VIP product. A
     * value of zero or below means it is not known yet. It is set from UserSession or by
     * fetchVipCategory.
     */
    private long vipCategoryId;
    /**
     * Receives the order-detail fetch started in loadOrderData; msg.what carries the server
     * status, or 4097 when no response object came back.
     */
    private Handler detailHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog opened by loadOrderData is dismissed first, so it closes
            // whatever the outcome.
            progressDialog.cancelProgress();
            final ServiceData sd = (ServiceData) msg.obj;
            switch (msg.what) {
                case 1:
                    // Rendering happens only when the response has fields; a success without
                    // fields leaves the screen empty and shows no toast.
                    if (sd != null && sd.getFields() != null) {
                        showOrderFromFields(sd.getFields());
                    }
                    break;
                case 4097:
                    ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                case -5:
                    showTokenError();
                    break;
                default:
                    if (sd != null) {
                        ToastUtil.showError(getApplicationContext(), sd.getMsg());
                    }
                    break;
            }
            return true;
        }
    });
    private View addressHeadView;
    private View logisticsView;
    private View addressItem;
    private View logisticsWrap;
    private HeaderAndFooterWrapper headerFooterAdapter;
    /**
     * Clicking a paid goods row opens the VIP page when its category matches vipCategoryId, and
     * that product's detail page otherwise.
     */
    private GoodsPlaceOrderAdapter.OnGoodsClickListener goodsClickListener = new GoodsPlaceOrderAdapter.OnGoodsClickListener() {
        @Override
        public void onGoodsClick(Goods goods) {
            LogUtil.logError(logTag, "onitemClick categoryId:" + vipCategoryId);
            if (vipCategoryId == goods.getCategoryId()) {
                Intent intent = new Intent(OrderDetailAty.this, MyVipActivity.class);
                startActivity(intent);
            } else {
                GoodsDetailAty.startByGoodsId(OrderDetailAty.this, goods.getGoodsId());
            }
        }
    };
    /**
     * Receives the logistics lookup from loadGoodsLogistics. The logistics header is hidden first
     * and shown again only when a non-empty trail arrives, so failures simply leave it hidden.
     */
    private Handler logisticsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            logisticsWrap.setVisibility(View.GONE);
            switch (msg.what) {
                case 1:
                    final ServiceData sd = (ServiceData) msg.obj;
                    // A trail with at least one entry is required, because showLogistics reads
                    // element 0 and onClick opens the trail screen only when the list is
                    // non-empty.
                    if (sd.getFields() != null && sd.getFields().getTrail() != null && sd.getFields().getTrail().size() > 0) {
                        mLogisticsCode = sd.getFields().getLogisticsCode();
                        mTrailList = sd.getFields().getTrail();
                        showLogistics(mTrailList);
                    }
                    break;
                case -5:
                    showTokenError();
                    break;
                default:
                    break;
            }
            return true;
        }
    });
    /**
     * Long-press handler for the order code and property values. It pops a small "copy" bubble
     * above the pressed view, and tapping the bubble puts the view's text on the clipboard.
     */
    private View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v instanceof TextView) {
                final TextView copyText = (TextView) v;
                int negBarHeight = (int) getResources().getDimension(R.dimen.copy_bg_height);
                int negBarWidth = (int) getResources().getDimension(R.dimen.copy_bg_width);
                View contextView = View.inflate(OrderDetailAty.this, R.layout.layout_copy, null);
                // A new popup is built on every long press, and copyPopup keeps only the latest
                // one for onDestroy to dismiss.
                copyPopup = new PopupWindow(contextView, negBarWidth, negBarHeight);
                copyPopup.setOutsideTouchable(true);
                // A background drawable is set so that setOutsideTouchable(true) takes effect and
                // a touch outside the bubble dismisses it.
                copyPopup.setBackgroundDrawable(new ColorDrawable(0));
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                if (!copyPopup.isShowing()){
                    // The bubble is centered horizontally over the view and sits just above it: x
                    // = left + width/2 - bubbleWidth/2, y = top - bubbleHeight. Example: a view at
                    // x 100 with width 200 and a bubble width of 120 gives x = 140.
                    copyPopup.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2) - negBarWidth / 2, location[1] - negBarHeight);
                    contextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // The text is read when the bubble is tapped, not when the press
                            // happens, so it copies whatever the view shows at that moment.
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, copyText.getText().toString()));
                            ToastUtil.show(OrderDetailAty.this,getString(R.string.mine_copy_success));
                            copyPopup.dismiss();
                        }
                    });
                }
            }
            return true;
        }
    };
    private AppMessage progressDialog = null;

    /**
     * The steps run in a fixed order: views are found, then the list and its headers are built,
     * then listeners are attached, and only then is data loaded. showOrder writes into views and
     * adapters created by the earlier steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_order_detail);

        initViews();

        initRecyclerView();

        bindClickListeners();

        loadOrderData();
    }

    /**
     * Looks up every view and inflates the two list headers. The logistics block and the address
     * item start hidden until data arrives for them.
     */
    private void initViews() {
        TextView title = findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.recharge_order_detail_aty));
        progressDialog = new AppMessage();
        orderStateText = findViewById(R.id.id_tv_order_state_desc);
        goodsListView = (RecyclerView) findViewById(R.id.id_recycler_goods_list);
        cancelOrderButton = findViewById(R.id.id_btn_detail_cancel_order);
        sumPriceText = findViewById(R.id.id_tv_sum_price);
        controlOrderLayout = findViewById(R.id.id_rl_control_order);
        finishedOrderLayout = findViewById(R.id.id_rl_finished_order);
        payNowButton = findViewById(R.id.id_btn_detail_pay_now);
        buyAgainButton = findViewById(R.id.id_btn_detail_buy_again);
        propertyContainer = findViewById(R.id.id_goods_property_container);
        orderCodeText =  findViewById(R.id.id_detail_order_code);
        makeTimeText = findViewById(R.id.id_tv_detail_make_time);
        payWayText = findViewById(R.id.id_tv_detail_pay_way);
        customerServiceLayout = findViewById(R.id.id_rl_customer_service);
        orderSumPriceText = findViewById(R.id.id_tv_order_sum_price);
        discountPriceText = findViewById(R.id.id_tv_order_discount_price);
        discountLayout = findViewById(R.id.id_rl_discount_promotion);
        serviceChargeLayout = findViewById(R.id.id_rl_service_charge);
        serviceChargeText =  findViewById(R.id.id_tv_order_service_charge);
        amountPaidText =  findViewById(R.id.id_tv_amount_paid);
        orderNoteLayout = findViewById(R.id.id_layout_order_note);
        giftGoodsList = (RecyclerView) findViewById(R.id.id_gift_goods_list_order);
        giftLayout = findViewById(R.id.id_layout_order_gift_goods);
        orderNotePic = findViewById(R.id.id_detail_note_pic);
        freightText = findViewById(R.id.id_tv_order_freight);

        addressHeadView = LayoutInflater.from(this).inflate(R.layout.layout_fill_order_head, null);
        logisticsView = LayoutInflater.from(this).inflate(R.layout.layout_order_detail_logistics, null);
        // Clicks on the logistics header are routed to this activity's onClick, which opens the
        // full trail when one was loaded.
        logisticsView.setOnClickListener(this);
        logisticsWrap = logisticsView.findViewById(R.id.id_rl_logistics_wrap);
        logisticsWrap.setVisibility(View.GONE);
        addressItem = addressHeadView.findViewById(R.id.id_select_address_item);
        addressItem.setVisibility(View.GONE);
    }

    /**
     * The goods list is wrapped in HeaderAndFooterWrapper so the logistics and address blocks
     * scroll with the goods. Data changes must be notified on the wrapper, not on the inner
     * adapter.
     */
    private void initRecyclerView() {
        // goodsListView
        LinearLayoutManager goodsListLayoutManager = new LinearLayoutManager(this);
        goodsListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        goodsListView.setLayoutManager(goodsListLayoutManager);
        goodsAdapter = new GoodsPlaceOrderAdapter(this, goodsList);
        headerFooterAdapter = new HeaderAndFooterWrapper<GoodsPlaceOrderAdapter>(goodsAdapter);
        goodsAdapter.setOnItemClickListener(goodsClickListener);
        goodsListView.setAdapter(headerFooterAdapter);
        // Headers appear in the order they are added, so logistics sits above the address.
        headerFooterAdapter.addHeaderView(logisticsView);
        headerFooterAdapter.addHeaderView(addressHeadView);
    }

    private void bindClickListeners() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        this.cancelOrderButton.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        this.payNowButton.setOnClickListener(this);
        orderCodeText.setOnLongClickListener(copyLongClickListener);
        buyAgainButton.setOnClickListener(this);
    }

    /**
     * Picks the data source. If the "MessageInfo" extra holds a query string with a numeric
     * orderId, the order is fetched from the server. Otherwise the serialized Order in
     * ORDER_DATA_KEY is shown directly.
     */
    private void loadOrderData() {
        // The cached VIP category id is read from UserSession; showOrder loads it from the server
        // first when this is not positive.
        vipCategoryId = UserSession.getInstance().getTrafficRemain();
        LogUtil.logError(logTag, "vip categoryId:" + vipCategoryId);
        long orderId = 0;
        String messageInfo = getIntent().getStringExtra("MessageInfo");
        if (!TextUtils.isEmpty(messageInfo)) {
            Map<String, String> params = UrlUtils.parseQueryParams(messageInfo);
            if (params != null && !TextUtils.isEmpty(params.get("orderId"))) {
                try {
                    // A non-numeric orderId is swallowed and leaves orderId at 0, which falls
                    // through to the serialized-order path.
                    orderId = Long.valueOf(params.get("orderId"));
                } catch (Exception e) {
                }
            }
        }
        if (orderId>0){
            progressDialog.showProgress(this, getString(R.string.common_loading));
            final long paramOrderId = orderId;
            // Runs the network call off the main thread; its only output is the message sent to
            // detailHandler.
            AsyncExecutor.execute3(new Runnable() {
                public void run() {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    params.put("time", DeviceInfo.getTimestamp());
                    params.put("orderId", paramOrderId);
                    ServiceApi serviceApi = new ServiceApi();
                    ServiceData sd = serviceApi.fetchServiceDataParsedByC(getApplicationContext(), ServicePath.UrlTypeEnum.OrderDetail, params);
                    Message msg = detailHandler.obtainMessage();
                    if (sd != null) {
                        // The server status becomes the message code: 1 is success, -5 goes to
                        // showTokenError(), and any other value shows the server message.
                        msg.what = sd.getStatus();
                        msg.obj = sd;
                    } else {
                        msg.what = 4097;
                    }
                    detailHandler.sendMessage(msg);
                }
            });
        }else{
            // If the extra is missing this passes null, and showOrder then skips the
            // order-specific views.
            showOrder((Order) getIntent().getSerializableExtra(ORDER_DATA_KEY));
        }
    }

    /**
     * 更新订单确认中状态
     */
    private void updateConfirmingState() {
        // This is reached from the countdown setup and can run after the activity starts
        // finishing, so views are not touched then.
        if (isFinishing()) {
            return;
        }
        // Only orders with status 1, the same status that drives the payment countdown, can switch
        // to the "confirming" display.
        if (order != null && order.getOrderStatus() == 1) {
            List<Goods> orderGoods = order.getGoods();
            // hasVip ends true only when there is at least one non-gift item and every non-gift
            // item is in the VIP category. Example: items [VIP, gift] give true; [VIP, other] give
            // false because the loop breaks on the first non-VIP item; [gift] alone gives false.
            boolean hasVip = false;
            if (orderGoods != null && orderGoods.size() > 0) {
                for (Goods goods : orderGoods) {
                    if (!goods.isPresent()) {
                        if (vipCategoryId == goods.getCategoryId()) {
                            hasVip = true;
                        } else {
                            hasVip = false;
                            break;
                        }
                    }
                }
            }
            // For in-app-purchase orders or all-VIP orders, the pay and cancel controls are
            // replaced by the finished layout and the "confirming" label. This also hides the
            // controls a running countdown had just shown.
            if (isIapPayPlatform(order.getPayPlatform()) || hasVip) {
                if (isFinishing()) {
                    return;
                }
                controlOrderLayout.setVisibility(View.GONE);
                finishedOrderLayout.setVisibility(View.VISIBLE);
                orderStateText.setText(getString(R.string.order_state_confirming));
            } else {
                return;
            }
            // Switches the note tap in onClick to the confirming explanation rather than the
            // cancel explanation.
            noteState = 1;
            orderNotePic.setVisibility(View.VISIBLE);
            orderNoteLayout.setOnClickListener(this);

        }
    }

    /**
     * Returns true only when the platform string contains both "GOOGLE" and "APP_STORE_IAP" and is
     * exactly 20 characters long. For example, "GOOGLE_APP_STORE_IAP" is 6 + 1 + 13 = 20
     * characters and matches.
     */
    private boolean isIapPayPlatform(String payPlatform) {
        boolean isIapPlatform = false;
        if (!TextUtils.isEmpty(payPlatform) && payPlatform.contains("GOOGLE") && payPlatform.contains("APP_STORE_IAP") && payPlatform.length() == 20) {
            isIapPlatform = true;
        }
        return isIapPlatform;
    }

    /**
     * Builds an Order from a detail response by copying id, price, status, status text, update
     * time, points, code, make time and goods. Values not copied here, such as pay platform,
     * preferential or receiving address, are not set on the new Order before it is shown.
     */
    private void showOrderFromFields(Fields fields) {
        // A response without a goods list is ignored entirely.
        if (fields != null && fields.getGoods() != null) {
            Order newOrder = new Order();
            newOrder.setOrderId(fields.getOrderId());
            newOrder.setSalePrice(fields.getSalePrice());
            newOrder.setOrderStatus(fields.getStatus());
            newOrder.setOrderStatusInfo(fields.getStatusInfo());
            newOrder.setUpdateTime(fields.getUpdateTime());
            newOrder.setAvaiablePoint(fields.getAvaiablePoint());
            newOrder.setOrderCode(fields.getOrderCode());
            newOrder.setMakeTime(fields.getMakeTime());
            newOrder.setGoods(fields.getGoods());
            showOrder(newOrder);
        }
    }

    /*
     * 使用数据展示界面
     */
    private void showOrder(Order theOrder) {
        // The order is stored before the VIP check, so vipCategoryHandler can call
        // showOrder(order) again after the category loads.
        order = theOrder;
        LogUtil.logError(logTag, "order:" + order + ",vipCategoryId:" + vipCategoryId);
        // Rendering waits for a positive vipCategoryId, because the confirming state and goods
        // clicks compare against it. loadVipCategory re-enters this method once the id is known.
        if (vipCategoryId<=0){
            loadVipCategory();
        }else{
            if (order != null) {
                orderCodeText.setText(order.getOrderCode());
                makeTimeText.setText(TimeUtil.formatDateTime(order.getMakeTime()));
                orderStateText.setText(order.getOrderStatusInfo());
                if (order.getSalePrice() != null) {
                    sumPriceText.setText(getString(R.string.common_currency).concat(" ").concat(order.getSalePrice()));
                }
                // Unlike the total above, the paid amount falls back to "0" when the sale price is
                // null.
                amountPaidText.setText(getString(R.string.common_currency).concat(" ").concat(order.getSalePrice() != null ? order.getSalePrice() : "0"));
                // The discount row shows only when the preferential parses to more than zero, and
                // it is shown as "-" + currency + amount with no space.
                if (NumberUtils.parseDoubleSafe(order.getPreferential()) > 0) {
                    discountLayout.setVisibility(View.VISIBLE);
                    discountPriceText.setText(String.valueOf("-" + getResources().getString(R.string.common_currency) + order.getPreferential()));
                } else {
                    discountLayout.setVisibility(View.GONE);
                }
                if (NumberUtils.parseDoubleSafe(order.getBrokage()) > 0) {
                    serviceChargeLayout.setVisibility(View.VISIBLE);
                    serviceChargeText.setText(String.valueOf(getResources().getString(R.string.common_currency) + " " + order.getBrokage()));
                } else {
                    serviceChargeLayout.setVisibility(View.GONE);
                }
                // The raw platform string is never shown; if it is empty or VpnUtils has no
                // display name for it, the "unselected" text is used instead.
                if (!TextUtils.isEmpty(order.getPayPlatform()) && !TextUtils.isEmpty(VpnUtils.getPayDisplayName(order.getPayPlatform()))) {
                    payWayText.setText(VpnUtils.getPayDisplayName(order.getPayPlatform()));
                } else {
                    payWayText.setText(getResources().getString(R.string.goods_detial_unselect));
                }
                //更新倒计时
                startPayCountdown();

                // This local name hides the field goodsList. Below, "this.goodsList" is the
                // adapter's list and the bare name is the order's own list.
                List<Goods> goodsList = order.getGoods();
                // 计算商品优惠金额
                orderSumPriceText.setText(getResources().getString(R.string.common_currency).concat(" ").concat(order.getDiscountPrice() != null ? order.getDiscountPrice() : "0"));

                // 初始化赠品列表数据
                List<Goods> giftGoodsList = new ArrayList<Goods>();
                // Splits the order's goods: paid items are appended to the adapter list, and gift
                // items move to a separate list and are removed from the order's own list through
                // the iterator. After this, order.getGoods() holds only paid items.
                if (goodsList != null && goodsList.size() > 0) {
                    Iterator<Goods> goodsIterator = goodsList.iterator();
                    while(goodsIterator.hasNext()) {
                        Goods goods = goodsIterator.next();
                        if (!goods.isPresent()) {
                            this.goodsList.add(goods);
                        } else {
                            giftGoodsList.add(goods);
                            goodsIterator.remove();
                        }
                    }
                    headerFooterAdapter.notifyDataSetChanged();
                    showGiftGoods(giftGoodsList);
                }
                // Orders with status 10 get a tappable note that explains cancellation (noteState
                // 0).
                if (order.getOrderStatus() == 10){
                    noteState = 0;
                    orderNotePic.setVisibility(View.VISIBLE);
                    orderNoteLayout.setOnClickListener(this);
                }
            }
            // 初始化商品属性参数，如区域，规格
            if (goodsList.size() > 0) {
                for (Goods goods : goodsList) {
                    List<Property> properties = goods.getProperties();
                    if (properties != null) {
                        for (Property property : properties) {
                            if ("SINGLE_SELECT".equalsIgnoreCase(property.getPropertyType()) && "TEXT".equalsIgnoreCase(property.getPropertyType())) {
                            } else {
                                propertyList.add(property);
                            }
                        }
                    }
                }
            }
            // 将商品属性参数添加到订单详情
            if (propertyList.size() > 0) {
                propertyContainer.setVisibility(View.VISIBLE);
                showProperties(propertyList);
            }
            // The freight text is built from whatever getFreight returns, with no empty-value
            // fallback.
            String freight = order.getFreight();
            freightText.setText(String.valueOf(getResources().getString(R.string.common_currency) + " " + freight));
            ReceivingAddr receivingAddr = order.getReceivingAddr();
            if (receivingAddr != null) {
                showReceivingAddr(receivingAddr);
            }
            // Logistics is requested on every render, using the order code as the key.
            loadGoodsLogistics(order.getOrderCode());
        }
    }

    /**
     * Fills the address header with contact name, phone and the address joined as "city state
     * nation detail". The divider is hidden and the arrow made invisible, because the address
     * cannot be changed from this screen.
     */
    private void showReceivingAddr(ReceivingAddr receivingAddr) {
        addressItem.setVisibility(View.VISIBLE);
        String address = String.valueOf(receivingAddr.getCity() + " " + receivingAddr.getState() + " " +
                receivingAddr.getNation() + " " + receivingAddr.getDetailAddr());
        TextView nameAndNote = (TextView) addressHeadView.findViewById(R.id.link_name_or_note);
        nameAndNote.setText(receivingAddr.getLinkName());
        TextView phoneTel = (TextView) addressHeadView.findViewById(R.id.id_tv_tel);
        phoneTel.setText(receivingAddr.getPhone());
        TextView detailAddr = (TextView) addressHeadView.findViewById(R.id.id_location_valid_note);
        detailAddr.setText(address);
        addressHeadView.findViewById(R.id.id_address_split).setVisibility(View.GONE);
        addressHeadView.findViewById(R.id.id_temp_arrow).setVisibility(View.INVISIBLE);
    }

    /**
     * Requests the shipping trail for an order code in the background and passes the result to
     * logisticsHandler through VpnUtils.sendStatusMessage.
     */
    private void loadGoodsLogistics(final String orderCode) {
        AsyncExecutor.execute3(new Runnable() {
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                params.put("orderCode", orderCode);
                ServiceApi api = new ServiceApi();
                ServiceData sd = api.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.GoodsLogistics, params);
                LogUtil.logError(logTag, "物流数据：" + sd);
                VpnUtils.sendStatusMessage(sd, logisticsHandler);
            }
        });
    }

    /**
     * Only the first trail entry is shown in the header; the full list opens in LogisticsAty. The
     * caller guarantees the list is non-empty.
     */
    private void showLogistics(List<Trail> info) {
        Trail trail = info.get(0);
        if (trail != null) {
            logisticsWrap.setVisibility(View.VISIBLE);
            TextView progress = (TextView) logisticsView.findViewById(R.id.id_logistics_progress);
            progress.setText(trail.getDetail());
            TextView updateTimeTv = (TextView) logisticsView.findViewById(R.id.id_logistics_update_time);
            updateTimeTv.setText(TimeUtil.formatTime(trail.getUpdateTime()));
        }
    }

    /**
     * Renders gift items as name plus "x<count>" rows, each opening that product's detail page. An
     * empty list hides the whole gift section instead.
     */
    private void showGiftGoods(List<Goods> giftGoodsList) {
        if (giftGoodsList != null && giftGoodsList.size() > 0) {
            LinearLayoutManager goodsListLayoutManager = new LinearLayoutManager(this);
            goodsListLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            this.giftGoodsList.setLayoutManager(goodsListLayoutManager);
            final CommonAdapter<Goods> walletAdapter = new CommonAdapter<Goods>(this, R.layout.item_gift_goods, giftGoodsList) {
                public void convert(ViewHolder holder, Goods goods, int position) {
                    holder.setText(R.id.id_tv_gift_name, goods.getName());
                    holder.setText(R.id.id_tv_gift_num, "x".concat(String.valueOf(goods.getCount())));
                    holder.getConvertView().setOnClickListener(new View.OnClickListener(){
                        public void onClick(View view){
                            GoodsDetailAty.startByGoodsId(OrderDetailAty.this, goods.getGoodsId());
                        }
                    });
                }
            };
            this.giftGoodsList.setAdapter(walletAdapter);
            walletAdapter.notifyDataSetChanged();
        } else {
            this.giftLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Drives the pay/cancel controls from the order's status and age. For status 1 within one hour
     * of make time, a one-second countdown runs on the pay button. Example: made at 10:00 and
     * opened at 10:45 gives a timer of 15 minutes. Outside that window, or for any other status,
     * the finished layout is shown.
     */
    private void startPayCountdown() {
        if (order.getOrderStatus() == 1) {
            // Both bounds are needed. The deadline must still be ahead, and a make time in the
            // future, for example from a skewed device clock, would give a timer longer than the
            // hour.
            if (order.getMakeTime() + orderTimeoutMillis > System.currentTimeMillis() &&
                    System.currentTimeMillis() > order.getMakeTime()) {
                controlOrderLayout.setVisibility(View.VISIBLE);
                finishedOrderLayout.setVisibility(View.GONE);
                // The duration is the remaining part of the hour, measured when the timer is
                // created.
                payCountDownTimer = new CountDownTimer(order.getMakeTime() + orderTimeoutMillis - System.currentTimeMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Resources res = getResources();
                        if (millisUntilFinished >= 0) {
                            String leftTimeText = TimeUtil.formatCountdown(millisUntilFinished, res.getString(R.string.time_day),
                                    res.getString(R.string.time_hour), ":", "");
                            payNowButton.setText(res.getString(R.string.order_pay).concat(leftTimeText));
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isFinishing()) {
                            return;
                        }
                        controlOrderLayout.setVisibility(View.GONE);
                        finishedOrderLayout.setVisibility(View.VISIBLE);
                        // When the payment window expires, RESULT_OK lets the calling screen know
                        // the order's state changed before this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                };
                payCountDownTimer.start();
            } else {
                controlOrderLayout.setVisibility(View.GONE);
                finishedOrderLayout.setVisibility(View.VISIBLE);
            }
            // Runs after the countdown setup, so an IAP or all-VIP order can replace the pay
            // controls just shown with the confirming state.
            updateConfirmingState();
        } else {
            controlOrderLayout.setVisibility(View.GONE);
            finishedOrderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler for every clickable view registered with this activity, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_btn_detail_pay_now:
                if (order != null) {
                    checkBeforePay(order);
                }
                break;
            case R.id.id_btn_detail_cancel_order:
                showCancelDialog();
                break;
            case R.id.id_btn_detail_buy_again:
                // Rebuying needs a logged-in user; otherwise the login screen opens and nothing
                // else happens.
                if (!UserSession.getInstance().isLoggedIn(getApplicationContext())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    boolean hasGoods = false;
                    // Rebuy proceeds only when at least one non-gift item exists in the adapter
                    // list.
                    if (goodsList.size() > 0) {
                        List<Goods> goodsBuffer = new ArrayList<Goods>();
                        for (Goods goods : goodsList) {
                            if (!goods.isPresent()) {
                                goodsBuffer.add(goods);
                            }
                        }
                        if (goodsBuffer.size() > 0) {
                            hasGoods = true;
                        }
                    }
                    if (hasGoods) {
                        rebuyGoods(goodsList);
                    }
                }
                break;
            case R.id.id_rl_customer_service:
                ServiceLoginHelper.openCustomerService(this);
                break;
            case R.id.id_layout_order_note:
                // noteState is 0 for the status-10 cancel note and 1 after updateConfirmingState,
                // which picks which explanation dialog appears.
                if(noteState == 0){
                    String note = getString(R.string.detail_cancel_note);
                    CommonDlg tipDlg = new CommonDlg(this);
                    tipDlg.setTitleText(note)
                            .setConfirmText(getString(R.string.common_know))
                            .show();
                }else if(noteState == 1){
                    //订单待确认
                    String note = getString(R.string.order_state_confirming_note);
                    CommonDlg tipDlg = new CommonDlg(this);
                    tipDlg.setTitleText(note)
                            .setConfirmText(getString(R.string.common_know))
                            .show();
                }
                break;
            case R.id.id_rl_logistics_item:
                // The trail screen opens only after logisticsHandler has stored a non-empty trail.
                if (mTrailList != null && mTrailList.size() > 0) {
                    LogisticsAty.start(this, "", mLogisticsCode, mTrailList);
                }
                break;
        }
    }

    /**
     * Asks the server whether the order can still be paid. 12289 continues to the payment screen,
     * and 12290 closes this screen with RESULT_OK. Any other code only dismisses the progress
     * dialog.
     */
    private void checkBeforePay(final Order order) {
        progressDialog.showProgress(OrderDetailAty.this, getString(R.string.common_loading));
        PayOrderHelper.verifyOrderAsync(this, UserSession.getInstance().getUserId(this).longValue(), order.getOrderId(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                progressDialog.cancelProgress();
                switch (msg.what) {
                    case 12289:
                        goToPayPage(order);
                        break;
                    case 12290:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Copies the order into the OrderFields the payment screen expects. The goods name becomes
     * "name*count" entries joined by "|". For example, A x2 and B x1 give "A*2|B*1", with the
     * trailing "|" trimmed.
     */
    private void goToPayPage(Order order) {
        OrderFields fields = new OrderFields();
        fields.setOrderId(order.getOrderId());
        fields.setOrderCode(order.getOrderCode());
        fields.setPayPlatform(order.getPayPlatform());
        fields.setSalePrice(order.getSalePrice());
        String goodsName = "";
        if (order.getGoods() != null && order.getGoods().size() > 0) {
            // By this point showOrder has removed gift items from order.getGoods(), so only paid
            // items appear in the name.
            for (Goods goods : order.getGoods()) {
                goodsName += goods.getName() + "*" + goods.getCount() + "|";
            }
            if (goodsName.length() > 1) {
                goodsName = goodsName.substring(0, goodsName.length() - 1);
            }
        }
        fields.setGoodsName(goodsName);
        fields.setPreferential(order.getPreferential());
        // The count is the number of distinct paid goods entries, not the sum of their quantities.
        fields.setGoodsCount(goodsList.size());
        String title = VpnUtils.getStringPref(this, "buy_goods_select_way", "");
        PayAty.start(this, title, "SpeedinGoods", fields);
    }

    /**
     * Confirms the cancellation. On yes, PayOrderHelper.cancelOrder runs on a background thread
     * and reports to cancelHandler; the dialog closes either way.
     */
    private void showCancelDialog() {
        final CommonDlg dialog = new CommonDlg(this);
        dialog.setTitleText(getString(R.string.detail_does_cancel))
                .setConfirmText(getString(R.string.order_dlg_yes))
                .setCancelText(getString(R.string.order_detail_no_cancel))
                .setSureClickListener(new CommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String result) {
                        if (order != null) {
                            progressDialog.showProgress(OrderDetailAty.this, getString(R.string.common_loading));
                            AsyncExecutor.execute3(new Runnable() {
                                @Override
                                public void run() {
                                    PayOrderHelper.cancelOrder(OrderDetailAty.this, order, cancelHandler);
                                }
                            });
                        }
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Receives fetchVipCategory's result for a single-item rebuy. arg1 1 opens the VIP page and
     * arg1 2 opens the product's detail page. Other codes show network, server or token errors,
     * and 8193 is ignored.
     */
    private Handler vipGoodsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.arg1 == 1) {
                        Intent intent = new Intent(OrderDetailAty.this, MyVipActivity.class);
                        startActivity(intent);
                    } else if (msg.arg1 == 2) {
                        Goods goods = (Goods) msg.obj;
                        if(goods != null) {
                            GoodsDetailAty.startByGoodsId(OrderDetailAty.this, goods.getGoodsId());
                        }
                    }
                    break;
                case 4097:
                    ToastUtil.show(OrderDetailAty.this, getString(R.string.common_bad_net));
                    break;
                case 4098:
                    ToastUtil.show(OrderDetailAty.this, getString(R.string.common_bad_server));
                    break;
                case 8193:
                    break;
                case -5:
                    showTokenError();
                    break;
                default:
                    ToastUtil.showError(OrderDetailAty.this, (String) msg.obj);
            }
            return true;
        }
    });

    /**
     * Sends a "CancelOrder" event with prices, quantity and outcome. Type 1 records success; any
     * other type records failure with msg.obj as the message. Any exception, for example a price
     * that does not parse, is swallowed so the report never affects cancelHandler.
     */
    private void reportCancelOrder(int type, Object o) {
        try {
            if (order != null) {
                List<Goods> goodsList = order.getGoods();
                if (goodsList != null && goodsList.size() > 0) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    // These price values are parsed from the order's strings; a null or
                    // non-numeric string throws, and the catch below then skips the whole report.
                    data.put("goods_price", Double.valueOf(order.getSalePrice()));
                    data.put("order_code", order.getOrderCode());
                    data.put("discount_price", Double.valueOf(order.getPreferential()));
                    int goodsCount = 0;
                    if (this.goodsList.size() > 0) {
                        // The quantity sums the counts of paid items. For example, counts 2 and 3
                        // give 5.
                        for (Goods goods : this.goodsList) {
                            goodsCount += goods.getCount();
                        }
                    }
                    data.put("goods_quantity", goodsCount);
                    // pay_price is sale price minus preferential. For example, "100" and "20" give
                    // 80.0.
                    data.put("pay_price", Double.valueOf(order.getSalePrice()) - Double.valueOf(order.getPreferential()));
                    if (type == 1) {//成功
                        data.put("status", 1);
                        data.put("msg", "");
                    } else {//失败
                        data.put("status", 0);
                        data.put("msg", (String) o);
                    }
                    forwardEvent("CancelOrder", data);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Adds one row per non-null property, in list order.
     */
    private void showProperties(List<Property> propertyList) {
        if (propertyList != null && propertyList.size() > 0) {
            Iterator it = propertyList.iterator();
            while (it.hasNext()) {
                Property property = (Property) it.next();
                if (property != null) {
                    addPropertyView(property);
                }
            }
        }
    }

    /**
     * Inflates a name/value row for a property, with the value copyable by long press. A 1dp
     * divider is appended after each row, so n properties add 2n child views.
     */
    private void addPropertyView(Property prototypeProperty) {
        if (prototypeProperty != null) {
            View propertyView = LayoutInflater.from(this).inflate(R.layout.layout_property_order_detail, null);
            TextView name = (TextView) propertyView.findViewById(R.id.id_tv_property_order_name);
            TextView value = (TextView) propertyView.findViewById(R.id.id_tv_property_order_value);
            name.setText(prototypeProperty.getPropertyName());
            PropertyValue valueA = prototypeProperty.getPropertyValue();
            if (valueA != null) {
                value.setText(valueA.getValueA());
            }
            value.setOnLongClickListener(copyLongClickListener);
            propertyContainer.addView(propertyView);
            View splitLine = new View(this);
            splitLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    DeviceInfo.dpToPx(this, 1.0F)));
            propertyContainer.addView(splitLine);
        }
    }

    /**
     * Opens a chat with the configured contact id, using the "qq_custom_qq" preference or else
     * defaultQqNumber. It does so only when the package named below is installed, and returns
     * false when that package is absent or no activity handles the URI.
     */
    private boolean openQqChat() {
        boolean success = false;
        if (isAppInstalled(this, "com.tencent.mobileqq")) {
            String qqNumber = VpnUtils.getStringPref(this, "qq_custom_qq", defaultQqNumber);
            if (TextUtils.isEmpty(qqNumber)) {
                qqNumber = defaultQqNumber;
            }
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber + "&version=1";
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(url))));
                success = true;
            } catch (Exception e) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Reports whether a package is known to PackageManager. A null or empty name gives false, and
     * NameNotFoundException is caught and also gives false.
     */
    public boolean isAppInstalled(Context context, String uri) {
        boolean installed = false;
        if (uri != null && !"".equals(uri)) {
            PackageManager pm = context.getPackageManager();
            try {
                // GET_UNINSTALLED_PACKAGES also matches packages whose data remains after removal,
                // so those count as installed here too.
                ApplicationInfo info = pm.getApplicationInfo(uri,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    installed = true;
                } else {
                    installed = false;
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        return installed;
    }

    /**
     * Cancelling the timer stops onTick and onFinish from touching views or calling finish after
     * destruction. The popup is dismissed so its window is not left attached to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payCountDownTimer != null) {
            payCountDownTimer.cancel();
            payCountDownTimer = null;
        }
        if (copyPopup != null && copyPopup.isShowing()) {
            copyPopup.dismiss();
        }
    }

    /**
     * Validates the goods with the server before rebuying. If all are valid they are rebought. If
     * all are invalid, a dialog says so. If some are invalid, their names are listed joined by "、"
     * and confirming rebuys only the valid ones. State 0 shows the error message; other states
     * only close the progress dialog.
     */
    private void rebuyGoods(final List<Goods> goods) {
        progressDialog.showProgress(OrderDetailAty.this, getString(R.string.common_loading));
        GoodsValidator goodsValidator = new GoodsValidator();
        goodsValidator.validate(this, goods, new GoodsValidator.RebuyCallback() {
            @Override
            public void onResult(int state, String errorMessage, final List<Goods> data, List<Goods> bugGoods) {
                progressDialog.cancelProgress();
                if (state == 1) {
                    if (goods.size() == data.size()) {
                        handleRebuyResult(goods);
                    } else if (goods.size() == bugGoods.size()) {
                        new CommonDlg(OrderDetailAty.this)
                                .setTitleText(getString(R.string.order_bug_goods_invalid))
                                .setConfirmText(getString(R.string.common_ok)).show();
                    } else {
                        String bugNames = "";
                        StringBuilder namesBuilder = new StringBuilder();
                        // The names are joined with a trailing separator that is then trimmed. For
                        // example, A and B give "A、B".
                        for (Goods bugGood : bugGoods) {
                            namesBuilder.append(bugGood.getName()).append("、");
                        }
                        if (namesBuilder.length() > 1) {
                            bugNames = namesBuilder.substring(0, namesBuilder.length() - 1);
                        }
                        CommonDlg commonDlg = new CommonDlg(OrderDetailAty.this);
                        commonDlg.setTitleText(getString(R.string.order_bug_goods_invalid_part) + bugNames)
                                .setConfirmText(getString(R.string.common_ok))
                                .setSureClickListener(new CommonDlg.onSureClickListener() {
                                    @Override
                                    public void onSure(String result) {
                                        handleRebuyResult(data);
                                    }
                                }).show();
                    }
                } else if (state == 0) {
                    ToastUtil.show(OrderDetailAty.this, errorMessage);
                }
            }
        });
    }

    /**
     * A single item goes to the VIP page when it is the VIP category, to the cart when it is
     * physical, or to its detail page when it is virtual. If the VIP id is unknown,
     * fetchVipCategory decides instead. Several items always go to the cart.
     */
    private void handleRebuyResult(List<Goods> goodsList) {
        LogUtil.logError(logTag, "在次购买的商品：" + goodsList);
        if (goodsList.size() == 1) {
            Goods goods = goodsList.get(0);
            LogUtil.logError(logTag, "mVipCategoryId:" + vipCategoryId + ",CategoryId:" + goods.getCategoryId());
            if (vipCategoryId > 0) {
                if (vipCategoryId == goods.getCategoryId()) {
                    Intent intent = new Intent(OrderDetailAty.this, MyVipActivity.class);
                    startActivity(intent);
                } else {
                    if (!goods.isVirtual()) {
                        ShopCartAty.start(OrderDetailAty.this, goodsList);
                    } else {
                        GoodsDetailAty.startByGoodsId(OrderDetailAty.this, goods.getGoodsId());
                    }
                }
            } else {
                fetchVipCategory(goods);
            }
        } else {
            ShopCartAty.start(OrderDetailAty.this, goodsList);
        }
    }

    /**
     * Receives the result of PayOrderHelper.cancelOrder. The outcome is reported first, then
     * status 1 closes the screen with RESULT_OK, and other codes show network, token or
     * server-message errors.
     */
    private Handler cancelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressDialog.cancelProgress();
            reportCancelOrder(msg.what, msg.obj);
            switch (msg.what) {
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 4097:
                    ToastUtil.show(OrderDetailAty.this, getString(R.string.common_bad_net));
                    break;
                case -5:
                    showTokenError();
                    break;
                default:
                    ToastUtil.showError(OrderDetailAty.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * Finds the VIP category in the background. It loads the "SpeedinVIP" root category, then the
     * first page of up to 10 child categories. The first child becomes vipCategoryId and is cached
     * as JSON in "vip_goods_category_info". The message then tells vipGoodsHandler whether the
     * rebuy item is VIP (arg1 1) or not (arg1 2).
     */
    private void fetchVipCategory(final Goods vipGoods) {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Message msg = vipGoodsHandler.obtainMessage();
                RepMsg repMsg = new ServiceApi().getRootCategory(getApplicationContext(), "SpeedinVIP");
                LogUtil.logError(logTag, "rootCategory:" + repMsg);
                if (repMsg.getState() == 1) {
                    long id = repMsg.getLongA();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("page", 1);
                    params.put("pageSize", 10);
                    params.put("parentCategoryId", id);
                    params.put("time", TimeUtil.currentTime());
                    params.put("lang", DeviceInfo.getLocale(OrderDetailAty.this));
                    ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(),
                            ServicePath.UrlTypeEnum.CategoryList, params);
                    if (serviceData != null) {
                        if (serviceData.getStatus() == 1) {
                            Fields fields = serviceData.getFields();
                            if (fields != null && fields.getCategorys() != null) {
                                List<Category> categoryList = fields.getCategorys();
                                if (categoryList != null && categoryList.size() > 0) {
                                    VpnUtils.putStringPref(getApplicationContext(), "vip_goods_category_info",
                                            JsonUtils.toJson2(categoryList.get(0)));
                                    // This field is written from the background thread, and it
                                    // also changes how later goods clicks and rebuys are routed.
                                    vipCategoryId = categoryList.get(0).getCategoryId();
                                    msg.what = 1;
                                    msg.obj = vipGoods;
                                    if (vipCategoryId == vipGoods.getCategoryId()) {
                                        msg.arg1 = 1;
                                    } else {
                                        msg.arg1 = 2;
                                    }
                                }
                            } else {
                                // A successful response with no category list is reported as a
                                // server error (4098).
                                msg.what = 4098;
                            }
                        } else {
                            msg.what = serviceData.getStatus();
                            msg.obj = serviceData.getMsg();
                        }
                    } else {
                        msg.what = 4097;
                    }
                    vipGoodsHandler.sendMessage(msg);
                } else {
                    msg.what = repMsg.getState();
                    msg.obj = repMsg.getStrA();
                    vipGoodsHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Returns 0 for an empty or non-numeric price string; otherwise returns its double value, for
     * example "12.5" gives 12.5.
     */
    private double parsePrice(String priceText) {
        double price = 0;
        if (!TextUtils.isEmpty(priceText)) {
            try {
                price = Double.valueOf(priceText);
            } catch (Exception e) {
            }
        }
        return price;
    }

    /**
     * Loads the root category in the background, and vipCategoryHandler continues rendering once
     * it arrives. showOrder calls this when vipCategoryId is not yet positive.
     */
    private void loadVipCategory() {
        progressDialog.showProgress(this , getString(R.string.common_loading));
        AsyncExecutor.execute3(new Runnable() {
            public void run() {
                RepMsg repMsg = CategoryUtils.loadRootCategory(getApplicationContext());
                Message msg = vipCategoryHandler.obtainMessage();
                msg.what = repMsg.getState();
                msg.obj = repMsg;
                vipCategoryHandler.sendMessage(msg);
            }
        });
    }

    /**
     * On success, vipCategoryId is re-read from UserSession and showOrder is re-run only if it is
     * now positive. This keeps showOrder and loadVipCategory from calling each other forever when
     * the id stays unset; in that case a server-error toast is shown instead.
     */
    private Handler vipCategoryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressDialog.cancelProgress();
            switch (msg.what) {
                case 1:
                    vipCategoryId = UserSession.getInstance().getTrafficRemain();
                    if (vipCategoryId > 0) {
                        showOrder(order);
                    } else {
                        ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_server));
                    }
                    break;
                case 4097:
                    ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                case 2:
                default:
                    ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_server));
            }
            return true;
        }
    });
}
