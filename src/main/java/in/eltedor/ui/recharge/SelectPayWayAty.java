/*
 * Shows an order passed in by the previous screen, lets the user choose one of the payment
 * platforms its first goods item allows, and starts payment on that platform. initData fills the
 * views and picks a default platform; the pay button then calls requestPayment, which fetches pay
 * data on a worker thread and hands it to callbackHandler on the main thread. handlePayFields then
 * branches by platform: PayPal, PayPal Credit, WeChat or Alipay. PayPal and Alipay successes are
 * verified through PayOrderHelper on another worker thread, and the result arrives in
 * resultHandler. Most end states record a "RechargeConfirmPayment" event and replace this screen
 * with the order list.
 */
package in.eltedor.ui.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.OrderVerifier;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.pay.AlipayResult;
import in.eltedor.common.util.pay.AlipayTask;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Order;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.PayInfo;
import in.eltedor.entity.Property;
import in.eltedor.entity.PropertyValue;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.VerifyData;
import in.eltedor.ui.PayPalCreditWebActivity;
import in.eltedor.ui.PayWaySelectFrag;
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.pay.PayPalHelper;
import in.eltedor.common.util.pay.WechatPay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付方式选择页面
 */
public class SelectPayWayAty extends BaseActivity implements View.OnClickListener {

    /**
     * Rows for the goods properties are added here by addPropertyView; the container starts with
     * whatever the layout gives it.
     */
    private LinearLayout propertiesContainer;
    private ImageView logoImage;
    private TextView goodsNameView, sumNumView, payWayNameView, payWorthView, shouldPayView, goodsPriceView;
    private Button payButton;

    private AppMessage appMessage;

    /**
     * Order read from the launching intent in initData; it may be null, and then no goods or pay
     * platform is set, so the pay button stays disabled.
     */
    private Order order;
    /**
     * Holds the order code and id sent with the pay request and with verification; it is created
     * only when order is non-null.
     */
    private OrderFields orderClient;
    /**
     * Platform code that handlePayFields compares case-insensitively against PAYPAL,
     * PAYPAL_CREDIT, WEIXIN and ALIPAY; it stays null until a default or a user choice with a name
     * is found.
     */
    private String payPlatform;//选择的支付方式,WEIXIN
    private Goods goods;//订单商品列表中的第一条记录
    /**
     * Quantity of the first goods item, shown as "x" plus the count and sent as goods_quantity in
     * tracking.
     */
    private int goodsCount;

    /**
     * Started in initData and stopped in onDestroy, so its service lives exactly as long as this
     * screen; onActivityResult also routes PayPal results through it.
     */
    private PayPalHelper payManager;

    /**
     * Shared event map: trackEnterPayment adds goods fields without clearing it, while each
     * outcome callback clears it before setting status and msg.
     */
    private HashMap<String, Object> trackParams = new HashMap<>();
    /**
     * Filled once in initData by splitting the goods platform string, and passed to the selection
     * dialog; it stays empty when the goods has no platform string.
     */
    private ArrayList<String> payWays = new ArrayList<>();//该商品支持的支付方式

    /**
     * Intent key of the Bundle extra that holds the order; orderInfoKey is the key of the
     * serialized Order inside that bundle.
     */
    public static final String orderDataKey = "order_data";
    public static final String orderInfoKey = "order_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_select_pay_way);

        // Views must be found before initData, because initData writes into them and changes the
        // pay button's state.
        initViews();
        bindClickListeners();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        TextView actionBarTitie = (TextView) findViewById(R.id.actionbar_title);
        actionBarTitie.setText(getString(R.string.select_pay_way_aty));

        findViewById(R.id.id_ll_recharge_goods_price).setVisibility(View.VISIBLE);
        findViewById(R.id.id_recharge_category_detail).setVisibility(View.GONE);

        propertiesContainer = (LinearLayout) findViewById(R.id.id_ll_properties_container_in);

        payButton = (Button) findViewById(R.id.id_btn_confirm_pay);
        logoImage = (ImageView) findViewById(R.id.id_iv_recharge_logo);

        goodsNameView = (TextView) findViewById(R.id.id_recharge_goods_name);
        sumNumView = (TextView) findViewById(R.id.id_tv_sum_num);
        goodsPriceView = (TextView) findViewById(R.id.id_tv_goods_price);
        payWayNameView = (TextView) findViewById(R.id.id_tv_pay_way_name_a);
        payWorthView = (TextView) findViewById(R.id.id_tv_pay_worth);
        shouldPayView = (TextView) findViewById(R.id.id_tv_should_pay);

        appMessage = new AppMessage();
    }

    /**
     * 为视图绑定事件监听器
     */
    private void bindClickListeners() {
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        findViewById(R.id.id_view_select_pay_way).setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    /**
     * 初始化所需数据（获取前个页面传递过来的数据）
     */
    private void initData() {
        // The PayPal client id is applied only when a stored value exists; startService runs
        // either way.
        payManager = PayPalHelper.getInstance();
        // The PayPal client id comes from the stored pay config (see LoginUtil.savePayConfig).
        String paypalId = VpnUtils.getStringPref(this, "key_pay_cfg_paypal_id", "");
        if (!TextUtils.isEmpty(paypalId)) payManager.initialize(VpnUtils.decryptText(paypalId, false));
        payManager.startService(this);

        // Disabled and greyed by default; only a platform with a display name enables it, here or
        // in the selection callback.
        payButton.setClickable(false);
        payButton.setBackgroundColor(ContextCompat.getColor(this, R.color.clc8c8c8));

        // getBundleExtra returns null when the launching intent has no orderDataKey bundle, so
        // callers must always supply it.
        order = (Order) getIntent().getBundleExtra(orderDataKey).getSerializable(orderInfoKey);
        LogUtil.e(logTag, "要支付的订单：" + order);
        if (order != null) {
            orderClient = new OrderFields();
            orderClient.setOrderCode(order.getOrderCode());
            orderClient.setOrderId(order.getOrderId());

            // Both labels show the order total with a dollar prefix, for example a sale price
            // "9.99" becomes "$9.99".
            payWorthView.setText(String.valueOf("$" + order.getSalePrice()));
            shouldPayView.setText(String.valueOf("$" + order.getSalePrice()));

            // Only the first goods entry drives the name, image, properties and allowed platforms;
            // any further entries are ignored.
            List<Goods> goodsList = order.getGoods();
            if (goodsList != null && goodsList.size() > 0) {
                goods = goodsList.get(0);
            }
        }

        // goods is set only inside the order != null branch, so orderClient is non-null whenever
        // this block runs.
        if (goods != null) {
            orderClient.setSalePrice(String.valueOf("$" + goods.getDiscountPrice()));
            goodsCount = goods.getCount();
            Glide.with(this)
                    .load(goods.getImageUrl())
                    .placeholder(R.drawable.pic_pay_logo_grey)
                    .into(logoImage);

            goodsNameView.setText(goods.getName());
            sumNumView.setText(String.valueOf("x" + goodsCount));
            goodsPriceView.setText(String.valueOf("$" + goods.getDiscountPrice()));

            // 添加描述属性
            addProperties(goods.getProperties());

            //支持的支付方式
            String wayStr = goods.getPayPlatform();//这个商品支持的支付方式字符串,WEIXIN|ALIPAY
            LogUtil.e(this.logTag, "way Str:" + wayStr);
            if (!TextUtils.isEmpty(wayStr)) {
                // The pipe is escaped because split takes a regex; "WEIXIN|ALIPAY" becomes
                // ["WEIXIN", "ALIPAY"]. The empty check above keeps an empty string out of the
                // list.
                String[] ways = wayStr.split("\\|");
                if (ways.length > 0) {
                    payWays.addAll(Arrays.asList(ways));
                    LogUtil.e(this.logTag, "way aslist:" + payWays);
                }
            }
            // The default comes from OrderVerifier and the label from VpnUtils; a platform without
            // a display name leaves payPlatform unset and the button disabled.
            String payWay = OrderVerifier.getDefaultPayWay(this, payWays);
            String payWayName = VpnUtils.getPayDisplayName(payWay);

            if (!TextUtils.isEmpty(payWayName)) {
                payPlatform = payWay;
                payWayNameView.setText(payWayName);
                payButton.setClickable(true);
                payButton.setBackgroundColor(ContextCompat.getColor(this, R.color.cl3ebfa6));
            }
        }
    }

    /**
     * 视图的点击事件监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_btn:
                finish();
                break;
            case R.id.id_view_select_pay_way:
                // The dialog gets the allowed platforms and the last saved choice under
                // "buy_goods_select_way", so the previous selection can be shown first.
                PayWaySelectFrag frag = PayWaySelectFrag.newInstance(payWays, VpnUtils.getStringPref(this, "buy_goods_select_way", ""), "place_store");
                frag.setOnWaySelectedListener(new PayWaySelectFrag.OnWaySelectedListener() {
                    @Override
                    public void onWaySelected(String wayNamce, String payPlatform) {
                        // The first argument becomes the saved preference and the payPlatform
                        // field, and the second is shown as the label; an empty first argument
                        // changes nothing.
                        if (!TextUtils.isEmpty(wayNamce)) {
                            payButton.setClickable(true);
                            payButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.cl3ebfa6));
                            VpnUtils.putStringPref(SelectPayWayAty.this, "buy_goods_select_way", wayNamce);
                            payWayNameView.setText(payPlatform);
                            SelectPayWayAty.this.payPlatform = wayNamce;
                        }
                    }
                });
                frag.show(getSupportFragmentManager(), "pay");
                break;
            case R.id.id_btn_confirm_pay:
                // Guards against an order with no usable platform, since the button may still be
                // tapped after being set clickable.
                if (TextUtils.isEmpty(payPlatform)) {
                    ToastUtil.show(this, "请选择支付方式");
                } else {
                    requestPayment(payPlatform, orderClient);
                }
                break;
        }
    }

    /**
     * 请求服务器获取支付数据
     */
    private void requestPayment(final String payMethod, final OrderFields orderClient) {
        // The progress dialog is cancelled as the first step of callbackHandler, so every result
        // code closes it.
        appMessage.showProgress(this, getString(R.string.common_loading));

        new Thread(new Runnable() {
            @Override
            public void run() {
                //1：封装提交的请求参数
                String subject = goods != null && !TextUtils.isEmpty(goods.getName()) ? goods.getName() : "商品";

                Map<String, Object> map = new HashMap<>();
                map.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                map.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                map.put("payPlatform", payMethod);
                map.put("orderCode", orderClient.getOrderCode());
                map.put("orderId", orderClient.getOrderId());
                map.put("subject", subject);//商品主题
                map.put("time", TimeUtil.currentTime());
                map.put("lang", DeviceInfo.getLocale(getApplicationContext()));

                //2：请求服务器获取充值需要的数据
                ServiceApi apiClient = new ServiceApi();
                // Runs on this worker thread because it performs the network request; a null
                // result means no response could be parsed.
                ServiceData data = apiClient.fetchServiceDataParsedByD(getApplicationContext(), ServicePath.UrlTypeEnum.PayOrder, map);

                //3：更新ui
                LogUtil.e(logTag, "data:" + data);
                // Result codes: 1 means status 1 with fields; 258 means status 1 without fields;
                // 257 means no data; any other server status is passed through with its message in
                // obj.
                Message message = callbackHandler.obtainMessage();
                if (data != null) {
                    if (data.getStatus() == 1) {
                        if (data.getFields() != null) {
                            message.what = 1;
                            message.obj = data.getFields();
                        } else {
                            message.what = 258;
                        }
                    } else {
                        message.what = data.getStatus();
                        message.obj = data.getMsg();
                    }
                } else {
                    message.what = 257;
                }
                callbackHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Created with no Looper argument while the activity is constructed on the main thread, so
     * messages from the worker thread are handled on the main thread, where views can be touched.
     */
    private Handler callbackHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 1:
                    Fields fields = (Fields) msg.obj;
                    handlePayFields(fields);
                    break;
                // A server status of -5 shows the token error instead of a toast, and is still
                // recorded as a failure with the server message.
                case -5:
                    showTokenError();

                    trackParams.clear();
                    trackParams.put("status", 0);
                    trackParams.put("msg", msg.obj != null ? String.valueOf(msg.obj) : "");
                    trackRechargeConfirm(trackParams);
                    break;
                case 257:
                    trackParams.clear();
                    trackParams.put("status", 0);
                    trackParams.put("msg", getString(R.string.common_bad_net));
                    trackRechargeConfirm(trackParams);

                    ToastUtil.show(SelectPayWayAty.this, getString(R.string.common_bad_net));
                    break;
                case 258:
                    trackParams.clear();
                    trackParams.put("status", 0);
                    trackParams.put("msg",getString(R.string.common_bad_server));
                    trackRechargeConfirm(trackParams);

                    ToastUtil.show(SelectPayWayAty.this, getString(R.string.common_bad_server));
                    break;
                // Covers every other server status, for example 0 with a message; the message is
                // both tracked and shown as a toast.
                default:
                    trackParams.clear();
                    trackParams.put("status", 0);
                    trackParams.put("msg", msg.obj != null ? String.valueOf(msg.obj) : "");
                    trackRechargeConfirm(trackParams);

                    ToastUtil.show(SelectPayWayAty.this, (String) msg.obj);
                    break;
            }
            return true;
        }
    });

    /**
     * 处理服务器返回来的数据，并发起支付（PAYPAL, PAYPAL_CREDIT, WEIXIN, ALIPAY）
     */
    private void handlePayFields(Fields fields) {
        // Tracks entry to payment with the server's sale price before branching; this adds to
        // trackParams without clearing it.
        if (fields != null) {
            trackEnterPayment(fields.getSalePrice());
        }

        if ("PAYPAL".equalsIgnoreCase(payPlatform)) {
            LogUtil.e(logTag, "strA:" + fields.getPayData().getStrA());
            // PayPal starts only with a non-empty order code; the currency comes from strA of the
            // pay data and the price from the server fields.
            if (orderClient != null && !TextUtils.isEmpty(orderClient.getOrderCode())) {
                PayInfo payInfo = new PayInfo();
                payInfo.setCurrency(fields.getPayData().getStrA());
                payInfo.setDesc(goods.getName());
                payInfo.setOrderId(String.valueOf(fields.getOrderId()));
                payInfo.setOrderCode(orderClient.getOrderCode());
                payInfo.setPrice(fields.getSalePrice());

                payManager.pay(this, payInfo);
            }
        } else if ("PAYPAL_CREDIT".equalsIgnoreCase(payPlatform)) {
            // The pay data object itself goes to the web screen under "web_url"; this screen then
            // finishes, so the web flow does not return here.
            if (fields.getPayData() != null) {
                LogUtil.d(logTag, "payData url ===" + fields.getPayData().getApprovalUrl());

                Intent paypalWebIntent = new Intent(this, PayPalCreditWebActivity.class);
                paypalWebIntent.putExtra("from", "goods");
                paypalWebIntent.putExtra("web_title", getString(R.string.select_pay_way_pay_pal_credit));
                paypalWebIntent.putExtra("web_url", fields.getPayData());
                startActivity(paypalWebIntent);
                finish();
            }
        } else if ("WEIXIN".equalsIgnoreCase(payPlatform)) {
            // WeChat is initialised with the stored app id each time before paying, so a changed
            // stored id is picked up on the next payment.
            WechatPay.init(getApplicationContext(), VpnUtils.decryptText(VpnUtils.getStringPref(this, "key_pay_we_chat_app_id", ""), false));
            WechatPay.getInstance().pay(fields, new WechatPay.WeChatCallback() {
                @Override
                public void onSuccess() {
                    trackParams.clear();
                    trackParams.put("status", 1);
                    trackParams.put("msg", "");
                    trackRechargeConfirm(trackParams);
                    openOrderList();
                }

                @Override
                public void onCancel() {
                    trackParams.clear();
                    trackParams.put("status", 0);
                    trackParams.put("msg", "用户取消支付");
                    trackRechargeConfirm(trackParams);
                    openOrderList();
                }

                @Override
                public void onError(int errorCode) {
                    // Codes 1 to 3 each record a distinct failure message and open the order list;
                    // only code 1 also shows a toast. Any other code does nothing, and the screen
                    // stays open.
                    switch (errorCode) {
                        case 1:
                            ToastUtil.show(getApplication(), getString(R.string.pay_wechat_no_install_or_low_version));

                            trackParams.clear();
                            trackParams.put("status", 0);
                            trackParams.put("msg", "未安装微信或微信版本过低");
                            trackRechargeConfirm(trackParams);
                            openOrderList();
                            break;
                        case 2:
                            trackParams.clear();
                            trackParams.put("status", 0);
                            trackParams.put("msg", "参数错误");
                            trackRechargeConfirm(trackParams);
                            openOrderList();
                            break;
                        case 3:
                            trackParams.clear();
                            trackParams.put("status", 0);
                            trackParams.put("msg", "支付失败");
                            trackRechargeConfirm(trackParams);
                            openOrderList();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if ("ALIPAY".equalsIgnoreCase(payPlatform) &&
                fields != null && fields.getPayData() != null &&
                !TextUtils.isEmpty(fields.getPayData().getStrA())) {
            //调用支付宝进行支付
            new AlipayTask(this, fields.getPayData().getStrA(), new AlipayTask.AlipayCallback() {
                // Alipay runs only when pay data carries a non-empty strA, which is passed to
                // AlipayTask as the order string.
                @Override
                public void onSuccess(AlipayResult result) {
                    LogUtil.e(logTag, "onSuccess result:" + result);
                    // A result without a sign skips verification and sends -1 to resultHandler,
                    // which falls into its default branch; String.valueOf of the null obj then
                    // tracks the msg as "null".
                    if (result != null && !TextUtils.isEmpty(result.getSign())) {
                        final VerifyData verifyData = new VerifyData();
                        verifyData.setSign(result.getSign());
                        verifyData.setVerification(result.getVerification());

                        appMessage.showProgress(SelectPayWayAty.this, getString(R.string.common_loading));
                        // Verification runs off the main thread; PayOrderHelper reports back
                        // through resultHandler, which closes the screen.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PayOrderHelper.verifyOrder(SelectPayWayAty.this, verifyData, orderClient, payPlatform, resultHandler, "SpeedinGoods");
                            }
                        }).start();
                    } else {
                        resultHandler.sendEmptyMessage(-1);
                    }
                }

                @Override
                public void onPending() {
                    // A pending Alipay result counts as failure (status 0) for tracking, but the
                    // user is still sent to the order list to see the final state.
                    trackParams.clear();
                    trackParams.put("status", 0);
                    trackParams.put("msg", "等待支付结果");
                    trackRechargeConfirm(trackParams);
                    openOrderList();
                }

                @Override
                public void onCancel() {
                    trackParams.clear();
                    trackParams.put("status", 0);
                    trackParams.put("msg", "用户取消支付");
                    trackRechargeConfirm(trackParams);
                    openOrderList();
                }

                @Override
                public void onError(int code, String message) {
                    // The SDK's error message is tracked as-is; no toast is shown for Alipay
                    // errors.
                    trackParams.clear();
                    trackParams.put("status", 0);
                    trackParams.put("msg", message);
                    trackRechargeConfirm(trackParams);
                    openOrderList();
                }
            }).pay();
        }
    }

    private void addProperties(List<Property> properties) {
        // Only "INPUT" properties get a row; null lists, empty types and any other type are
        // skipped.
        if (properties != null) {
            for (Property itemProperty : properties) {
                String type = itemProperty.getPropertyType();
                if (!TextUtils.isEmpty(type)) {
                    switch (type) {
                        case "INPUT":
                            addPropertyView(itemProperty);
                            break;
                    }
                }
            }
        }
    }

    private void addPropertyView(Property property) {
        // Inflated with a null parent, so the root layout parameters from the XML are not applied
        // and the container's defaults are used.
        View itemPropertyView = LayoutInflater.from(this).inflate(R.layout.layout_property_input, null);
        TextView propertyName = (TextView) itemPropertyView.findViewById(R.id.id_tv_property_name);
        TextView propertyValue = (TextView) itemPropertyView.findViewById(R.id.id_tv_property_value);
        propertyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        propertyName.setTextColor(ContextCompat.getColor(this, R.color.cl6c7676));
        propertyValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        propertyValue.setTextColor(ContextCompat.getColor(this, R.color.cl6c7676));

        propertyName.setText(property.getPropertyName());
        PropertyValue value = property.getPropertyValue();
        // A property without a value keeps the value text from the layout and shows only its name.
        if (value != null) {
            propertyValue.setText(value.getValueA());
        }
        propertiesContainer.addView(itemPropertyView);

        // A 1dp, full-width divider is added after each property row; it has no background of its
        // own, so how it looks depends on the container.
        View line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceInfo.dpToPx(this, 1)));
        propertiesContainer.addView(line);
    }

    /**
     * This receives PayOrderHelper results. Every code, including 1 and -5, ends by tracking the
     * outcome and leaving for the order list, so this page never stays open after verification.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Success and -5 show nothing here, 257 shows the network error, and any other code
            // shows msg.obj as the toast text.
            switch (msg.what) {
                case 1:
                case -5:
                    break;
                case 257:
                    ToastUtil.show(SelectPayWayAty.this, getString(R.string.common_bad_net));
                    break;
                default:
                    ToastUtil.show(SelectPayWayAty.this, (String) msg.obj);
                    break;
            }

            // A local map shadows the shared trackParams field, so goods fields added earlier by
            // trackEnterPayment are not carried into this event.
            Map<String, Object> trackParams = new HashMap<>();
            if (msg.what == 1) {
                trackParams.put("status", 1);
                trackParams.put("msg", "");
            } else {
                trackParams.put("status", 0);
                trackParams.put("msg", String.valueOf(msg.obj));
            }
            trackRechargeConfirm(trackParams);
            openOrderList();
            return true;
        }
    });

    /**
     * Marks the launch with from=pay and finishes this screen, so Back from the order list does
     * not return to a paid or failed order.
     */
    private void openOrderList() {
        Intent intent = new Intent(this, OrderListAty.class);
        intent.putExtra("from", "pay");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that PayPalHelper recognises reach these callbacks. Every outcome except
        // onPending tracks the result and leaves for the order list.
        payManager.handleActivityResult(this, requestCode, resultCode, data, new PayPalHelper.PayPalCallback() {
            @Override
            public void onSuccess(String paymentId, String proof) {
                // Only the PayPal payment id is sent for verification; the proof argument is not
                // used.
                final VerifyData verifyData = new VerifyData();
                verifyData.setPaypalId(paymentId);

                appMessage.showProgress(SelectPayWayAty.this, getString(R.string.common_loading));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PayOrderHelper.verifyOrder(SelectPayWayAty.this, verifyData, orderClient, payPlatform, resultHandler, "SpeedinGoods");
                    }
                }).start();
            }

            @Override
            public void onFailure() {
                trackParams.clear();
                trackParams.put("status", 0);
                trackParams.put("msg", "unlikely failure");
                trackRechargeConfirm(trackParams);
                openOrderList();
            }

            @Override
            public void onCancel() {
                trackParams.clear();
                trackParams.put("status", 0);
                trackParams.put("msg", "用户取消支付");
                trackRechargeConfirm(trackParams);
                openOrderList();
            }

            // Pending PayPal results leave the screen open and record nothing.
            @Override
            public void onPending() {

            }

            @Override
            public void onInvalidConfiguration() {
                trackParams.clear();
                trackParams.put("status", 0);
                trackParams.put("msg", "invalidPaymentConfiguration");
                trackRechargeConfirm(trackParams);
                openOrderList();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the PayPal service before the activity is torn down, pairing with startService in
        // initData.
        payManager.stopService(this);
        super.onDestroy();
    }

    /**
     * Any exception, for example a price that Double.valueOf cannot parse, skips the whole event,
     * because forwardEvent is inside the same try block.
     */
    private void trackEnterPayment(String payPrice) {
        try {
            if (goods != null) {
                // Prices are sent as numbers, so "9.99" becomes 9.99; a null payPrice throws and
                // drops the event.
                trackParams.put("pay_price", Double.valueOf(payPrice));
                trackParams.put("unit_price", Double.valueOf(goods.getDiscountPrice()));
                trackParams.put("category_id", goods.getCategoryId());
                trackParams.put("goods_id", goods.getGoodsId());
                trackParams.put("goods_name", goods.getName());
                trackParams.put("goods_price", Double.valueOf(goods.getDiscountPrice()));
                trackParams.put("pay_platform", payPlatform != null ? payPlatform : "");
            }
            forwardEvent("EnterPaymentPage", trackParams);
        } catch (Exception e) {

        }
    }

    /**
     * Adds goods and order fields to the map the caller passes in; an unparsable price drops the
     * event silently, as in trackEnterPayment.
     */
    private void trackRechargeConfirm(Map<String, Object> trackParams) {
        try {
            if (trackParams != null) {
                if (goods != null) {
                    trackParams.put("unit_price", Double.valueOf(goods.getDiscountPrice()));
                    trackParams.put("category_id", goods.getCategoryId());
                    trackParams.put("goods_id", goods.getGoodsId());
                    trackParams.put("goods_name", goods.getName());
                    trackParams.put("goods_quantity", goodsCount);
                }
                if (order != null) {
                    // goods_price and pay_price both use the order total rather than the unit
                    // price, so they are equal in every confirmation event.
                    trackParams.put("goods_price", Double.valueOf(order.getSalePrice()));
                    trackParams.put("pay_price", Double.valueOf(order.getSalePrice()));
                    trackParams.put("pay_platform", payPlatform != null ? payPlatform : "");
                }
                // Sent only when the map is non-null and no field conversion threw.
                forwardEvent("RechargeConfirmPayment", trackParams);
            }
        } catch (Exception e) {

        }
    }
}
