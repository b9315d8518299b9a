/*
 * Shows one recharge order's details: its code, its times, its price, the first goods item with
 * its properties, and a payment countdown. The order arrives in one of two ways: as an "orderId"
 * query parameter in the "MessageInfo" extra, fetched on a worker thread and delivered to
 * detailHandler, or as a serialized Order extra. Both routes end in showOrder, which stores the
 * order in the field that the pay, cancel and countdown code later read. onCreate must run
 * initViews before bindListeners and loadOrder, because both use the view fields that initViews
 * fills. Replies for loading, cancelling and payment checks come back as Message codes on
 * handlers, and onDestroy releases the countdown timer and the copy popup.
 */
package in.eltedor.ui.recharge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.UrlUtils;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Order;
import in.eltedor.entity.Property;
import in.eltedor.entity.PropertyValue;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.PayOrderHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class OrderDetailAty extends BaseActivity implements View.OnClickListener {

    /**
     * 订单实体
     */
    private Order order;

    /**
     * 订单状态
     */
    private TextView orderStateText;

    /**
     * 剩余时间
     */
    private RelativeLayout remainingTimeLayout;

    /**
     * 剩余时间
     */
    private TextView remainTimeText;

    /**
     * 取消订单
     */
    private View cancelOrderButton;

    /**
     * 商品图片
     */
    private ImageView logoImage;

    /**
     * 商品名称
     */
    private TextView goodsNameText;

    /**
     * 商品数量
     */
    private TextView quantityText;

    /**
     * 商品价格
     */
    private TextView goodsPriceText;

    /**
     * 订单号
     */
    private TextView orderCodeText;

    /**
     * 下单时间
     */
    private TextView makeTimeText;

    /**
     * 联系客服
     */
    private RelativeLayout customerServiceLayout;

    /**
     * Controlling order
     */
    private RelativeLayout controlOrderLayout;

    /**
     * 付款按钮
     */
    private TextView payNowButton;

    /**
     * 实付
     */
    private TextView payWorthText;

    /**
     * 应付
     */
    private TextView shouldPayText;

    /**
     * 更新时间
     */

    private View updateTimeLayout;

    /**
     * 更新时间
     */
    private TextView updateTimeText;

    /**
     * 线程提示类
     */
    private AppMessage appMessage;

    /**
     * 长按复制弹窗
     */
    private PopupWindow copyPopup;

    /**
     * 剩余时间计时器
     */
    private CountDownTimer countDownTimer;

    /**
     * 查看的商品
     */
    private Goods goods;

    /**
     * 属性容器
     */
    private LinearLayout propertyContainer;

    /**
     * Intent key under which an Order can be passed in directly; it is also the key for the Bundle
     * sent on to SelectPayWayAty.
     */
    public static final String EXTRA_ORDER_DATA = "order_data"; // 订单数据

    /**
     * 支付超时时间
     */
    private final long payTimeoutMillis = 1800000L;

    /**
     * 客服QQ
     */
    private final String customerQq = "123456789";

    public OrderDetailAty() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, otherwise each findViewById
        // returns null.
        setContentView(R.layout.aty_order_detail);
        initViews();
        bindListeners();
        // loadOrder runs last because its fallback path calls showOrder at once, and showOrder
        // writes into the view fields found by initViews.
        loadOrder();
    }

    /**
     * 初始化View
     */
    private void initViews() {

        TextView titleTextView = (TextView) findViewById(R.id.actionbar_title);
        titleTextView.setText(getString(R.string.recharge_order_detail_aty));

        // 隐藏分类详情和下单布局
        findViewById(R.id.id_recharge_category_detail).setVisibility(View.GONE);
        // The layout also holds category-detail and order-making sections; this screen hides both
        // and shows the goods price section.
        findViewById(R.id.id_ll_recharge_order_made).setVisibility(View.GONE);

        findViewById(R.id.id_ll_recharge_goods_price).setVisibility(View.VISIBLE);
        orderStateText = (TextView) findViewById(R.id.id_tv_order_state);
        propertyContainer = (LinearLayout) findViewById(R.id.id_goods_property_container);

        remainingTimeLayout = (RelativeLayout) findViewById(R.id.id_rl_time_remaining);

        appMessage = new AppMessage();
        remainTimeText = (TextView) findViewById(R.id.id_tv_remain_time);
        //已付款要gone剩余时间和取消订单
        cancelOrderButton = findViewById(R.id.id_btn_detail_cancel_order);
        logoImage = (ImageView) findViewById(R.id.id_iv_recharge_logo);
        goodsNameText = (TextView) findViewById(R.id.id_recharge_goods_name);
        quantityText = (TextView) findViewById(R.id.id_tv_sum_num);
        goodsPriceText = (TextView) findViewById(R.id.id_tv_goods_price);
        orderCodeText = (TextView) findViewById(R.id.id_detail_order_code);
        makeTimeText = (TextView) findViewById(R.id.id_tv_detail_make_time);
        customerServiceLayout = (RelativeLayout) findViewById(R.id.id_rl_customer_service);
        controlOrderLayout = (RelativeLayout) findViewById(R.id.id_rl_control_order);
        payNowButton = (TextView) findViewById(R.id.id_btn_detail_pay_now);
        payWorthText = (TextView) findViewById(R.id.id_tv_pay_worth);
        shouldPayText = (TextView) findViewById(R.id.id_tv_should_pay);

        updateTimeLayout = findViewById(R.id.id_ll_update_time);
        updateTimeText = (TextView) findViewById(R.id.id_tv_detail_update_time);

        orderStateText.setVisibility(View.VISIBLE);
    }

    //绑定点击事件
    private void bindListeners() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
        customerServiceLayout.setOnClickListener(this);
        payNowButton.setOnClickListener(this);
        // Long-pressing the order code opens the copy popup built by copyLongClickListener, as
        // long-pressing each property value added later also does.
        orderCodeText.setOnLongClickListener(copyLongClickListener);
    }

    private void loadOrder() {

        // Zero means no id; a missing, empty or unparsable id leaves it at zero and sends control
        // to the serialized-order fallback below.
        long orderId = 0;
        final String url = getIntent().getStringExtra("MessageInfo");
        if (!TextUtils.isEmpty(url)) {
            // The extra is treated as a URL and only its orderId query parameter is used; for
            // example, a query of orderId=42 yields 42.
            Map<String, String> dataMap = UrlUtils.parseQueryParams(url);
            if (null != dataMap && !TextUtils.isEmpty(dataMap.get("orderId"))) {
                try {
                    // Long.valueOf throws on text such as "abc", and the catch turns that back
                    // into zero; a negative number parses but then fails the check below.
                    orderId = Long.valueOf(dataMap.get("orderId")).longValue();
                } catch (Exception e) {
                    orderId = 0;
                }
            }
        }

        if (orderId > 0) {
            // detailHandler dismisses this progress dialog whatever code comes back.
            appMessage.showProgress(this, getString(R.string.common_loading));
            final long finalOrderId = orderId;
            // The request runs off the main thread, and its result returns through detailHandler,
            // which was created with the activity on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ServiceApi client = new ServiceApi();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    params.put("time", DeviceInfo.getTimestamp());
                    params.put("orderId", finalOrderId);
                    // Along with the order id, the request carries the signed-in user's id and
                    // token and a timestamp.
                    ServiceData serviceData = client.fetchServiceDataParsedByC(getApplicationContext(), ServicePath.UrlTypeEnum.OrderDetail, params);
                    Message BackMsg = detailHandler.obtainMessage();
                    if (serviceData != null) {
                        // The server status becomes the message code: 1 makes detailHandler
                        // display the order, and other codes show the server's message.
                        BackMsg.what = serviceData.getStatus();
                        BackMsg.obj = serviceData;
                    } else {
                        // 4097 marks that no response came back; detailHandler shows it as a
                        // network-error toast.
                        BackMsg.what = 4097;
                    }
                    detailHandler.sendMessage(BackMsg);
                }
            }).start();
        } else {
            // This extra may be absent; showOrder then stores a null order and fills no order
            // fields.
            Order order = (Order) getIntent().getSerializableExtra(EXTRA_ORDER_DATA);
            showOrder(order);
        }
    }

    /**
     * 显示订单信息
     *
     * @param fields
     */
    private void showOrderFromFields(Fields fields) {
        // A response without a goods list is ignored entirely, so the screen shows no order data.
        if (null != fields && null != fields.getGoods()) {
            // The response fields are copied into an Order so that both loading routes share
            // showOrder; the status copied here drives the countdown and the update-time row.
            Order order = new Order();
            order.setOrderId(fields.getOrderId());
            order.setSalePrice(fields.getSalePrice());
            order.setOrderStatus(fields.getStatus());
            order.setOrderStatusInfo(fields.getStatusInfo());
            order.setUpdateTime(fields.getUpdateTime());
            order.setAvaiablePoint(fields.getAvaiablePoint());
            order.setOrderCode(fields.getOrderCode());
            order.setMakeTime(fields.getMakeTime());
            order.setGoods(fields.getGoods());
            showOrder(order);
        }
    }

    /**
     * 显示订单信息
     *
     * @param order
     */
    private void showOrder(Order order) {
        ServiceApi client = new ServiceApi();
        client.fetchClientConfig(this, null);

        // The order is kept in the field so that the pay, cancel and analytics code act on the
        // order shown.
        this.order = order;

        LogUtil.e(logTag, "order:" + this.order);

        if (this.order != null) {
            orderCodeText.setText(this.order.getOrderCode());
            makeTimeText.setText(TimeUtil.formatTime(this.order.getMakeTime()));
            // The paid and payable amounts both show the order's sale price with a dollar sign; a
            // price of 9.99 reads "$9.99".
            payWorthText.setText(String.valueOf("$" + this.order.getSalePrice()));
            shouldPayText.setText(String.valueOf("$" + this.order.getSalePrice()));
            orderStateText.setText(this.order.getOrderStatusInfo());
            // The countdown setup reads this.order, so it must come after the assignment above.
            updateCountDown();
            // Status 1 hides the update time; any other status shows it, formatted the same way as
            // the make time.
            if (this.order.getOrderStatus() == 1) {
                updateTimeLayout.setVisibility(View.GONE);
            } else {
                updateTimeLayout.setVisibility(View.VISIBLE);
                updateTimeText.setText(TimeUtil.formatTime(this.order.getUpdateTime()));
            }

            // Only the first goods item is displayed; later items in the list are not shown.
            List<Goods> goodses = order.getGoods();
            if (null != goodses && goodses.size() > 0) {
                goods = goodses.get(0);
            }

        }

        // Without a goods item, the name, image, count, price and property rows are left unset.
        if (goods != null) {
            goodsNameText.setText(goods.getName());
            // Glide shows the grey placeholder until the image loads, and the load is tied to this
            // activity.
            Glide.with(this).load(goods.getImageUrl()).placeholder(R.drawable.pic_pay_logo_grey).into(logoImage);
            quantityText.setText(String.valueOf("x" + goods.getCount()));
            goodsPriceText.setText(String.valueOf("$" + goods.getDiscountPrice()));
            // Each call appends rows to propertyContainer; it does not replace rows already there.
            addProperties(goods.getProperties());

        }
    }

    /**
     * 倒计时处理
     */
    private void updateCountDown() {
        // Only status 1 can show the countdown and the order-control area; any other status hides
        // both.
        if (order.getOrderStatus() == 1) {
            // The window runs 1800000 ms (30 minutes) from the make time; an order made 10 minutes
            // ago passes, while one made 31 minutes ago, or one with a future make time, hides the
            // rows.
            if (order.getMakeTime() + payTimeoutMillis > System.currentTimeMillis() && System.currentTimeMillis() > order.getMakeTime()) {
                remainingTimeLayout.setVisibility(View.VISIBLE);
                controlOrderLayout.setVisibility(View.VISIBLE);
                // The timer runs for what remains of the window; in the 10-minute example that is
                // 1800000 - 600000 = 1200000 ms, ticking every 1000 ms.
                countDownTimer = new CountDownTimer(order.getMakeTime() + payTimeoutMillis - System.currentTimeMillis(), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        final Resources resources = getResources();
                        // Ticks that arrive once the activity is finishing are dropped, so no text
                        // is written into a closing screen.
                        if (millisUntilFinished >= 0 && !isFinishing()) {
                            // The day, hour, minute and second labels come from string resources,
                            // so the text follows the device language.
                            remainTimeText.setText(TimeUtil.formatCountdown(millisUntilFinished,
                                    resources.getString(R.string.time_day),
                                    resources.getString(R.string.time_hour),
                                    resources.getString(R.string.time_minute),
                                    resources.getString(R.string.time_second)));
                        }
                    }

                    @Override
                    public void onFinish() {
                        // When time runs out, the activity closes and returns RESULT_OK, unless it
                        // is already finishing.
                        if (!isFinishing()) {
                            remainingTimeLayout.setVisibility(View.GONE);
                            controlOrderLayout.setVisibility(View.GONE);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                };
                countDownTimer.start();
            } else {
                remainingTimeLayout.setVisibility(View.GONE);
                controlOrderLayout.setVisibility(View.GONE);
            }
        } else {
            remainingTimeLayout.setVisibility(View.GONE);
            controlOrderLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Dispatches clicks for the four views registered in bindListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_btn_detail_cancel_order:
                showCancelDialog();
                break;
            case R.id.id_btn_detail_pay_now:
                // Passes the order currently shown; payOrder reads its id directly.
                payOrder(order);
                break;
            case R.id.id_rl_customer_service:
                // If the chat app cannot be opened, the service id is copied to the clipboard
                // instead and a toast tells the user.
                if (!contactCustomerService()) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // A stored "qq_custom_qq" preference overrides the built-in customerQq; an
                    // empty stored value also falls back to customerQq.
                    String customerQq = VpnUtils.getStringPref(this, "qq_custom_qq", this.customerQq);
                    cm.setText(TextUtils.isEmpty(customerQq) ? this.customerQq : customerQq);
                    ToastUtil.show(this, R.string.customer_qq_copied_to_search);
                }
                break;
        }
    }

    /**
     * Receives the outcome of PayOrderHelper.cancelOrder: 1 closes the screen with RESULT_OK, -5
     * calls showTokenError, 4097 shows a network error, and any other code toasts msg.obj as text.
     */
    private Handler cancelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismisses the progress dialog opened in showCancelDialog, whatever the code.
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case -5:
                    showTokenError();
                    break;
                case 4097:
                    ToastUtil.show(OrderDetailAty.this, getString(R.string.common_bad_net));
                    break;
                default:
                    ToastUtil.show(OrderDetailAty.this, (String) msg.obj);
                    break;
            }
            // The cancel analytics event is forwarded after every reply, whatever its code, but
            // only when the order has a non-null first goods item.
            if (order != null) {
                List<Goods> goodsList = order.getGoods();

                if (goodsList != null && goodsList.size() > 0 && goodsList.get(0) != null) {
                    Goods firstGoods = goodsList.get(0);
                    Map<String, Object> map = new HashMap();
                    // Prices are boxed as Double, and both goods_price and pay_price carry the
                    // order's sale price.
                    map.put("unit_price", Double.valueOf(firstGoods.getDiscountPrice()));
                    map.put("category_id", firstGoods.getCategoryId());
                    map.put("goods_id", firstGoods.getGoodsId());
                    map.put("goods_name", firstGoods.getName());
                    map.put("goods_quantity", firstGoods.getCount());
                    map.put("goods_price", Double.valueOf(order.getSalePrice()));
                    map.put("pay_price", Double.valueOf(order.getSalePrice()));
                    forwardEvent("RechargeCancelOrder", map);
                }
            }
            return true;
        }
    });

    /**
     * Receives the order-detail result that loadOrder's worker thread posts.
     */
    private android.os.Handler detailHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply that arrives after the user has left is dropped without touching the views
            // or the progress dialog.
            if (isFinishing()) {
                return true;
            }
            appMessage.cancelProgress();
            // msg.obj is null on the 4097 path, so the cases that read serviceData check it first.
            ServiceData serviceData = (ServiceData) msg.obj;

            switch (msg.what) {
                case 1:
                    if (null != serviceData && null != serviceData.getFields()) {
                        showOrderFromFields(serviceData.getFields());
                    }
                    break;
                case 4097:
                    ToastUtil.show(getApplicationContext(), getString(R.string.common_bad_net));
                    break;
                default:
                    // For other status codes the server's message is shown; nothing is shown when
                    // no data came back.
                    if (null != serviceData) {
                        ToastUtil.show(getApplicationContext(), serviceData.getMsg());
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * 支付
     *
     * @param order
     */
    private void payOrder(final Order order) {
        // The progress dialog stays up until verifyOrderAsync answers on the handler below.
        appMessage.showProgress(this, getString(R.string.common_loading));
        // The handler is created here on the main thread, so its callback can touch views.
        PayOrderHelper.verifyOrderAsync(this, UserSession.getInstance().getUserId(this).longValue(), order.getOrderId(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                appMessage.cancelProgress();

                switch (msg.what) {
                    // 12289 opens SelectPayWayAty with this.order in a Bundle under "order_info",
                    // and puts that Bundle under EXTRA_ORDER_DATA; this screen stays open beneath
                    // it.
                    case 12289:
                        Intent intent = new Intent(OrderDetailAty.this, SelectPayWayAty.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("order_info", OrderDetailAty.this.order);
                        intent.putExtra(EXTRA_ORDER_DATA, bundle);
                        OrderDetailAty.this.startActivity(intent);
                        break;
                    // 12290 closes the screen with RESULT_OK; any other code only dismisses the
                    // progress dialog.
                    case 12290:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }

                return true;

            }
        }));
    }

    private void showCancelDialog() {
        final CommonDlg dialog = new CommonDlg(this);
        dialog.setTitleText(getString(R.string.detail_does_cancel)).setConfirmText(getString(R.string.order_dlg_yes)).setCancelText(getString(R.string.common_cancel)).setSureClickListener(new CommonDlg.onSureClickListener() {
            @Override
            public void onSure(String exChangePwd) {
                // With no order loaded, confirming only closes the dialog.
                if (order != null) {
                    appMessage.showProgress(OrderDetailAty.this, getString(R.string.common_loading));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // cancelOrder runs on this worker thread and reports back through
                            // cancelHandler, which updates the UI on the main thread.
                            PayOrderHelper.cancelOrder(OrderDetailAty.this, order, cancelHandler);
                        }
                    }).start();
                }
                // The dialog closes at once; the progress dialog shown above remains until
                // cancelHandler answers.
                dialog.cancel();
            }
        }).show();
    }

    /**
     * 添加属性列表
     *
     * @param propertyList
     */
    private void addProperties(List<Property> propertyList) {
        // Null entries are skipped, and rows are appended in list order.
        if (propertyList != null && propertyList.size() > 0) {
            for (Property property : propertyList) {
                if (property != null) {
                    addProperty(property);
                }
            }
        }
    }

    /**
     * 添加单个属性的输入框
     *
     * @param property
     */
    private void addProperty(Property property) {
        // Guards direct callers; addProperties already filters out nulls.
        if (property == null) {
            return;
        }
        // The row is inflated without a parent and attached to propertyContainer below.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_property_input, null);
        TextView propertyLabelTextView = (TextView) view.findViewById(R.id.id_tv_property_name);
        TextView propertyEditText = (TextView) view.findViewById(R.id.id_tv_property_value);

        propertyLabelTextView.setText(property.getPropertyName());

        PropertyValue propertyValue = property.getPropertyValue();
        if (propertyValue != null) {
            // When the property has no value object, the value text keeps its layout default.
            propertyEditText.setText(propertyValue.getValueA());
        }

        // Property values can be copied by long press, like the order code.
        propertyEditText.setOnLongClickListener(copyLongClickListener);

        propertyContainer.addView(view);
        View lineView = new View(this);
        // Each property row is followed by a full-width divider one dp high.
        lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(this, 1.0F)));

        propertyContainer.addView(lineView);
    }

    /**
     * QQ 对话
     */
    private boolean contactCustomerService() {
        // Returns true only when the chat intent was started; it returns false when the app is
        // missing or starting the intent throws.
        boolean isCustomerServiceContacted = false;
        // The package check runs first, so no chat intent is sent unless the app is present.
        if (isAppInstalled(this, "com.tencent.mobileqq")) {
            String customerQq = VpnUtils.getStringPref(this, "qq_custom_qq", this.customerQq);
            customerQq = TextUtils.isEmpty(customerQq) ? this.customerQq : customerQq;
            try {
                // The service id goes into the chat URI that the installed app handles.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + customerQq + "&version=1";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                isCustomerServiceContacted = true;
            } catch (Exception e) {
                // Any exception while starting the activity reports failure, so the caller falls
                // back to copying the id.
                isCustomerServiceContacted = false;
            }
        }
        return isCustomerServiceContacted;
    }

    /**
     * 检查应用是否安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return 是否安装
     */
    public boolean isAppInstalled(Context context, String packageName) {
        boolean isAppInstalled = false;
        // A null or empty package name counts as not installed, without asking the PackageManager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, which the
            // catch turns into false; returning without an exception means the package was found.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            isAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
        }
        return isAppInstalled;
    }

    /**
     * 长按粘贴
     */
    private View.OnLongClickListener copyLongClickListener = new View.OnLongClickListener() {
        // Builds a small popup above any long-pressed TextView; tapping the popup copies that
        // view's text.
        @Override
        public boolean onLongClick(final View v) {
            // Other view types are ignored, but the long press is still consumed.
            if (v instanceof TextView) {
                final TextView textView = (TextView) v;
                int height = (int) getResources().getDimension(R.dimen.copy_bg_height);
                int width = (int) getResources().getDimension(R.dimen.copy_bg_width);
                View contentView = View.inflate(OrderDetailAty.this, R.layout.layout_copy, null);

                // Each long press creates a new popup that replaces copyPopup, sized from the
                // copy_bg dimensions.
                copyPopup = new PopupWindow(contentView, width, height);
                copyPopup.setOutsideTouchable(true);
                // The popup gets a transparent background and accepts outside touches, so touching
                // outside it dismisses it.
                copyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // 获取当前View在屏幕上的位置，让pop在上边中间出现！
                int[] location = new int[2];
                // location receives the view's top-left screen coordinates.
                v.getLocationOnScreen(location);
                // The popup is centred over the view and placed just above it; for a view at x 100
                // that is 300 wide and a popup 120 wide, x is 100 + 150 - 60 = 190, and y is the
                // view's top minus the popup height.
                if (!copyPopup.isShowing()) {
                    // 直接指定x,y坐标
                    copyPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - width / 2, location[1] - height);

                    // The click listener is on the popup's content, so tapping anywhere on it
                    // copies.
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // textView is captured when the popup opens, and its current text is
                            // copied at the time of the tap.
                            cm.setPrimaryClip(ClipData.newPlainText(null, textView.getText().toString()));
                            ToastUtil.show(OrderDetailAty.this, getString(R.string.mine_copy_success));

                            // The popup closes after each copy.
                            copyPopup.dismiss();
                        }
                    });
                }

            }
            // Returning true consumes the long press, so no other long-click handling runs.
            return true;
        }
    };

    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from running after destruction, and the reference
        // is cleared.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // A popup that is still showing is dismissed so its window is not left attached to a
        // destroyed activity.
        if (copyPopup != null && copyPopup.isShowing()) {
            copyPopup.dismiss();
        }
    }
}
