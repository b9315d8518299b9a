/*
 * Shows the signed-in user's order history as a paged pull-to-refresh list, and lets the user pay,
 * cancel, open or reorder an order. Network and category work runs on AsyncExecutor background
 * threads, and the results come back as Message codes to three main-thread Handlers: uiHandler,
 * dataHandler and cancelOrderHandler. These handlers update the shared page, orders and userId
 * fields and switch among the content, empty and error views. A page request is made only when
 * userId is above zero; otherwise the root category is loaded first, and uiHandler then requests
 * page 1.
 */
package in.eltedor.ui.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.ElteDorApplication;
import in.eltedor.R;
import in.eltedor.adapter.RechargeOrderListAdp;
import in.eltedor.callback.RespListener;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.CategoryUtils;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Order;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.Page;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.MyVipActivity;
import in.eltedor.ui.PayAty;
import in.eltedor.ui.shop.cart.ShopCartAty;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ElteDorErrViewMain;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表记录activity
 *
 */
public class OrderListAty extends BaseActivity implements View.OnClickListener {

    private ElteDorErrViewMain errorView;
    /**
     * The three STATE values are the only states showState handles; each one shows exactly one of
     * the list, the empty view and the error view.
     */
    private final int STATE_CONTENT = 0;
    private final int STATE_EMPTY = 1;
    private final int STATE_ERROR = 2;

    /**
     * Built over the same orders list that dataHandler clears and refills before calling
     * notifyDataSetChanged.
     */
    private RechargeOrderListAdp orderAdapter;
    private View emptyView;
    private TextView retryTextView;
    private SwipyRefreshLayout refreshLayout;
    private ListView orderListView;

    private List<Order> orders;
    /**
     * Sent as the pageSize parameter with every order-page request.
     */
    private int pageSize = 10;
    /**
     * 1-based index of the last page requested; dataHandler reads it to decide whether to clear
     * the list and which pull directions stay enabled.
     */
    private int page;
    private long userId;
    private AppMessage progressDialog;
    /**
     * Passed to startActivityForResult for the order detail screen, and matched again in
     * onActivityResult.
     */
    private int requestCode = 0x101;
    /**
     * Set when a timed-out order is offered for cancelling; cancelOrderHandler reads it to build
     * the cancel event.
     */
    private Order selectedOrder;

    /**
     * Views must exist before the adapter and listeners are wired, and userId is read in
     * initAdapterAndListeners, so refreshOrders has to come last. Pending orders are then checked
     * separately through PayOrderHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_recharge_order_list);
        initViews();
        initAdapterAndListeners();
        refreshOrders();
        PayOrderHelper.verifyPendingOrders(OrderListAty.this, UserSession.getInstance().getUserId(OrderListAty.this));
    }

    private void initViews() {
        // The same progress dialog is shared by validateGoods, payOrder and confirmCancelOrder,
        // and each of them cancels it in its own callback.
        progressDialog = new AppMessage();
        ((TextView) (findViewById(R.id.actionbar_title))).setText(getString(R.string.mine_orders));
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.id_swipe_refresh_recharge_order);
        orderListView = (ListView) findViewById(R.id.id_lv_recharge_order);
        emptyView = findViewById(R.id.id_view_orders_empty);
        retryTextView = (TextView) findViewById(R.id.id_tv_bug_again);
        errorView = (ElteDorErrViewMain) findViewById(R.id.id_order_list_err_view);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderListAty.this.finish();
            }
        });
    }

    private void initAdapterAndListeners() {
        // The list must exist before the adapter is built on it.
        orders = new ArrayList<Order>();
        orderAdapter = new RechargeOrderListAdp(this, orderActionListener, orders);
        orderListView.setAdapter(orderAdapter);
        orderAdapter.SetOnOrderItemClickListener(orderItemClickListener);
        refreshLayout.setColorSchemeResources(R.color.cl1cba9b);
        refreshLayout.setOnRefreshListener(refreshListener);
        retryTextView.setOnClickListener(OrderListAty.this);
        errorView.setRetryListener(new ElteDorErrViewMain.RetryListener() {
            @Override
            public void onRetry(ElteDorErrViewMain errv) {
                refreshOrders();
            }
        });
        String from = getIntent().getStringExtra("from");
        LogUtil.logError(logTag, "ondestroy," + from);
        // When launched with a "from" extra equal to "pay", ignoring case, the application's
        // finishPaymentActivities is called.
        if (from != null && from.equalsIgnoreCase("pay")) {
            ((ElteDorApplication) getApplication()).finishPaymentActivities();
        }
        // Despite its name, userId holds the VIP goods category id that
        // CategoryUtils.loadRootCategory caches in the session (read back by getTrafficRemain(),
        // as OrderDetailAty and RechargeOrderListAdp do); the page loads wait for it and the VIP
        // check in navigateToGoods compares goods category ids against it.
        userId = UserSession.getInstance().getTrafficRemain();
    }

    /**
     * 刷新记录
     */
    private void refreshOrders() {
        // The spinner appears only after 500 ms, while stopRefreshing hides it 1000 ms after a
        // result arrives. For example, a result at 200 ms hides the spinner at 1200 ms, after it
        // was shown at 500 ms, so it does not stay stuck on.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 500);
        if (userId > 0) {
            // Resetting page to 1 makes dataHandler replace the list instead of appending to it.
            page = 1;
            loadOrderPage(page);
        } else {
            loadUserInfo();
        }
    }

    /**
     * Loads the root category off the main thread and forwards the RepMsg state as the message
     * code to uiHandler.
     */
    private void loadUserInfo() {
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                RepMsg repMsg = CategoryUtils.loadRootCategory(getApplicationContext());
                Message message = uiHandler.obtainMessage();
                message.what = repMsg.getState();
                message.obj = repMsg;
                uiHandler.sendMessage(message);
            }
        });
    }

    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // State 1 means the category load succeeded, so userId is read again from the session.
            // If it is still not positive, only the spinner stops and the views stay as they were.
            // States 2 and any other unknown state show error 256; 4097 shows error 257.
            switch (msg.what) {
                case 1: {
                    userId = UserSession.getInstance().getTrafficRemain();
                    if (userId > 0) {
                        page = 1;
                        loadOrderPage(page);
                    } else {
                        stopRefreshing();
                    }
                }
                break;
                case 2: {
                    stopRefreshing();
                    showState(STATE_ERROR, 256);
                }
                break;
                case 4097: {
                    stopRefreshing();
                    showState(STATE_ERROR, 257);
                }
                break;
                default:
                    stopRefreshing();
                    showState(STATE_ERROR, 256);
                    break;
            }
            return true;
        }
    });

    private RespListener respListener = new RespListener() {

        @Override
        public void onSuccess(int resultCode, String info) {
            userId = UserSession.getInstance().getTrafficRemain();
            if (userId > 0) {
                page = 1;
                loadOrderPage(page);
            } else {
                stopRefreshing();
            }
        }

        @Override
        public void onFailed(int errorCode, String errorInfo) {
            stopRefreshing();
        }

        @Override
        public void onNoUpdate(int resultCode, String info) {
            stopRefreshing();
        }

    };

    private RechargeOrderListAdp.OnOrderItemClickListener orderItemClickListener = new RechargeOrderListAdp.OnOrderItemClickListener() {

        @Override
        public void onItemClick(int position) {
        }
    };

    private SwipyRefreshLayout.OnRefreshListener refreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection direction) {
            // A pull from the top reloads page 1 and a pull from the bottom asks for the next
            // page. Either direction falls back to loadUserInfo while userId is not positive.
            if (direction == SwipyRefreshLayoutDirection.TOP) {
                if (userId > 0) {
                    page = 1;
                    loadOrderPage(page);
                } else {
                    loadUserInfo();
                }
            } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                if (userId > 0) {
                    // page is raised before the request and is lowered again in dataHandler if
                    // the load fails, so the next pull-up asks for the same page.
                    page++;
                    loadOrderPage(page);
                } else {
                    loadUserInfo();
                }
            }
        }
    };

    private RechargeOrderListAdp.OrderActionCallback orderActionListener = new RechargeOrderListAdp.OrderActionCallback() {

        @Override
        public void onPayClick(Order order) {
            payOrder(order);
        }

        @Override
        public void onOrderClick(Order order) {
            // Opened for a result, so coming back with RESULT_OK reloads the list.
            Intent intent = new Intent(OrderListAty.this, OrderDetailAty.class);
            intent.putExtra("order_data", order);
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onOrderTimeout(final Order order) {
            // Remembered before the dialog so the cancel event can describe this order after the
            // background cancel finishes.
            selectedOrder = order;
            confirmCancelOrder(order);
        }

        @Override
        public void onBuyAgain(List<Goods> list) {
            // Only goods whose isPresent() is false are rechecked. If none are left, or the list
            // is null or empty, nothing happens.
            if (list != null && list.size() > 0) {
                List<Goods> newList = new ArrayList<>();
                for (Goods goods : list) {
                    if (!goods.isPresent()) {
                        newList.add(goods);
                    }
                }
                if (newList.size() > 0) {
                    validateGoods(newList);
                }
            }
        }
    };

    /**
     * Delayed by 1000 ms, which is longer than the 500 ms show delay in refreshOrders.
     */
    private void stopRefreshing() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry text on the empty view opens the shop route through UrlRouter instead of
            // reloading.
            case R.id.id_tv_bug_again:
                // 去下单
                UrlRouter.openUrl(this, "speedin://shop");
                break;
        }
    }

    /**
     * The GoodsValidator result decides the next step. With code 1, all goods passing leads
     * straight to navigateToGoods, and all goods failing shows a dialog with only an OK button. A
     * partial failure lists the failed names and offers to continue with the goods that passed.
     * Code 0 shows errMsg as a toast, and any other code only hides the progress dialog.
     */
    private void validateGoods(final List<Goods> goodsList) {
        progressDialog.showProgress(this, getString(R.string.common_loading));
        GoodsValidator goodsValidator = new GoodsValidator();
        goodsValidator.validate(this, goodsList, new GoodsValidator.RebuyCallback() {
            @Override
            public void onResult(int code, String errMsg, List<Goods> successGoods, List<Goods> errGoods) {
                progressDialog.cancelProgress();
                if (code == 1) {
                    if (goodsList.size() == successGoods.size()) {
                        navigateToGoods(goodsList);
                    } else {
                        if (goodsList.size() == errGoods.size()) {
                            // 全部商品下架
                            CommonDlg commonDlg = new CommonDlg(OrderListAty.this);
                            commonDlg.setTitleText(OrderListAty.this.getString(R.string.order_bug_goods_invalid))
                                    .setConfirmText(OrderListAty.this.getString(R.string.common_ok))
                                    .show();
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            // Names are joined with "、" and the last separator is dropped. For
                            // example, failed goods A and B give "A、B、", which becomes "A、B".
                            for (Goods goods : errGoods) {
                                stringBuilder.append(goods.getName()).append("、");
                            }
                            String goodsNames = "";
                            if (stringBuilder.length() > 1) {
                                goodsNames = stringBuilder.substring(0, stringBuilder.length() - 1);
                            }
                            CommonDlg commonDlg = new CommonDlg(OrderListAty.this);
                            commonDlg.setTitleText(OrderListAty.this.getString(R.string.order_bug_goods_invalid_part).concat(goodsNames))
                                    .setConfirmText(OrderListAty.this.getString(R.string.common_ok))
                                    .setSureClickListener(new CommonDlg.onSureClickListener() {
                                        @Override
                                        public void onSure(String content) {
                                            navigateToGoods(successGoods);
                                        }
                                    })
                                    .setCancelText(OrderListAty.this.getString(R.string.common_cancel))
                                    .show();
                        }
                    }
                } else {
                    if (code == 0) {
                        // 商品校验错误
                        ToastUtil.show(OrderListAty.this, errMsg);
                    }
                }
            }
        });
    }

    /**
     * A single item whose category id equals userId opens MyVipActivity. Otherwise a non-virtual
     * item goes to the cart and a virtual one opens its goods detail page by id. Two or more items
     * always go to the cart.
     */
    private void navigateToGoods(List<Goods> successGoods) {
        if (successGoods.size() == 1) {
            Goods goods = successGoods.get(0);
            if (userId == goods.getCategoryId()) {
                Intent intent = new Intent(this, MyVipActivity.class);
                startActivity(intent);
            } else {
                if (!goods.isVirtual()) {
                    ShopCartAty.start(this, successGoods);
                } else {
                    GoodsDetailAty.startByGoodsId(this, goods.getGoodsId());
                }
            }
        } else {
            ShopCartAty.start(this, successGoods);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter may not exist if onCreate failed before initAdapterAndListeners, hence the
        // null check before cancelAllTimers.
        if (orderAdapter != null) {
            orderAdapter.cancelAllTimers();
        }
    }

    /**
     * 订单支付
     *
     * @param order
     */
    private void payOrder(Order order) {
        // The order is checked again on the server before paying. A result of 12289 builds
        // OrderFields and opens PayAty, 12290 reloads the list, and any other code only hides the
        // progress dialog.
        progressDialog.showProgress(this, getString(R.string.common_loading));
        PayOrderHelper.verifyOrderAsync(this, UserSession.getInstance().getUserId(this), order.getOrderId(),
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        progressDialog.cancelProgress();
                        switch (msg.what) {
                            case 12289:
                                OrderFields orderFields = new OrderFields();
                                orderFields.setOrderId(order.getOrderId());
                                orderFields.setOrderCode(order.getOrderCode());
                                orderFields.setPayPlatform(order.getPayPlatform());
                                orderFields.setSalePrice(order.getSalePrice());
                                String goodsName = "";
                                int goodsCount = 0;
                                if (order.getGoods() != null && order.getGoods().size() > 0) {
                                    for (Goods goods : order.getGoods()) {
                                        // Builds name*count entries separated by "|" and trims the
                                        // trailing bar. For example, A with count 2 and B with
                                        // count 1 give "A*2|B*1|", which becomes "A*2|B*1".
                                        goodsName = goodsName + goods.getName() + "*" + goods.getCount() + "|";
                                    }
                                    if (goodsName.length() > 1) {
                                        goodsName = goodsName.substring(0, goodsName.length() - 1);
                                    }
                                    // goodsCount here is the number of goods entries, not the sum
                                    // of their counts. The cancel event in cancelOrderHandler sums
                                    // counts instead.
                                    goodsCount = order.getGoods().size();
                                }
                                orderFields.setGoodsName(goodsName);
                                orderFields.setPreferential(order.getPreferential());
                                orderFields.setGoodsCount(goodsCount);
                                // The payment way comes from a stored preference, with an empty
                                // string as the default.
                                PayAty.start(OrderListAty.this, VpnUtils.getStringPref(OrderListAty.this, "buy_goods_select_way", ""),
                                        "SpeedinGoods", orderFields);
                                break;
                            case 12290:
                                refreshOrders();
                                break;
                        }
                        return true;
                    }
                }));
    }

    /**
     * 请求加载某页的订单记录数据
     *
     * @param p 页码索引
     */
    private void loadOrderPage(final int p) {
        // p is captured as a final parameter, so the request uses the page number at call time
        // even if the page field changes before the task runs.
        AsyncExecutor.execute3(new Runnable() {
            @Override
            public void run() {
                Message msg = dataHandler.obtainMessage();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("userId", UserSession.getInstance().getUserId(OrderListAty.this));
                params.put("token", UserSession.getInstance().getToken(OrderListAty.this));
                params.put("page", p);
                params.put("pageSize", pageSize);
                params.put("time", DeviceInfo.getTimestamp());
                params.put("lang", DeviceInfo.getLocale(OrderListAty.this));
                ServiceApi api = new ServiceApi();
                ServiceData data = api.fetchServiceDataParsedByC(OrderListAty.this.getApplicationContext(), ServicePath.UrlTypeEnum.OrderList, params);
                // Status 1 sends the ServiceData itself. Any other status becomes the message
                // code, with the server message string as obj. A null result is reported as 4097,
                // the same code the handlers treat as a network failure.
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
                dataHandler.sendMessage(msg);
            }
        });
    }

    private Handler dataHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Every result stops the spinner, whatever its code.
            stopRefreshing();
            // Undoes the page++ from a pull-up when the load fails, but never goes below 1. For
            // example, a failed request for page 3 sets page back to 2.
            if (msg.what != 1 && OrderListAty.this.page > 1) {
                OrderListAty.this.page--;
            }
            switch (msg.what) {
                case 1: {
                    Object o = msg.obj;
                    ServiceData serviceData = (ServiceData) o;
                    Fields fields = serviceData.getFields();
                    if (fields != null && fields.getPage() != null && fields.getOrders() != null) {
                        Page page = fields.getPage();
                        // The current page number is compared with the server's total. For
                        // example, page 2 of total 3 keeps both pull directions, while page 3 of
                        // total 3 allows only pull-down.
                        if (OrderListAty.this.page < page.getTotal()) {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                        } else {
                            refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                        }
                        List<Order> newOrders = fields.getOrders();
                        if (newOrders.size() > 0) {
                            showState(STATE_CONTENT, 0);
                            // Page 1 replaces the list and later pages are appended to it.
                            if (OrderListAty.this.page == 1) {
                                orders.clear();
                            }
                            orders.addAll(newOrders);
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            orders.clear();
                            showState(STATE_EMPTY, 0);
                        }
                    } else {
                        // A missing page, missing orders or missing fields are all shown as an
                        // empty list.
                        orders.clear();
                        showState(STATE_EMPTY, 0);
                    }
                }
                break;
                case 8193: {
                }
                break;
                case 4097: {
                    // When orders are already on screen, a network failure only shows a toast, so
                    // the existing list stays visible; with nothing loaded, error view 257 is
                    // shown.
                    if (orders.size() > 0) {
                        ToastUtil.show(OrderListAty.this, getString(R.string.common_bad_net));
                    } else {
                        showState(STATE_ERROR, 257);
                    }
                }
                break;
                case -5: {
                    // Status -5 is passed to showTokenError and does not touch the list or the
                    // views.
                    showTokenError();
                }
                break;
                default:
                    // For other statuses, obj is the server message string set in loadOrderPage.
                    // It is shown as a toast over an existing list; otherwise error view 256 is
                    // shown.
                    if (orders.size() > 0) {
                        ToastUtil.showError(OrderListAty.this, (String) msg.obj);
                    } else {
                        showState(STATE_ERROR, 256);
                    }
                    break;
            }
            return true;
        }
    });

    @SuppressWarnings("ResourceType")
    private void showState(int state, int inState) {
        switch (state) {
            case STATE_CONTENT:
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_EMPTY:
                emptyView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                break;
            case STATE_ERROR:
                errorView.setVisibility(View.VISIBLE);
                errorView.setErrState(inState);
                emptyView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                break;
        }
    }

    private Handler cancelOrderHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Code 1 reloads the list from page 1, 4097 shows the bad-network toast, and any other
            // code shows the server message from obj.
            progressDialog.cancelProgress();
            switch (message.what) {
                case 1:
                    refreshOrders();
                    break;
                case 4097:
                    ToastUtil.show(OrderListAty.this, getString(R.string.common_bad_net));
                    break;
                default:
                    String errMsg = (String) message.obj;
                    ToastUtil.showError(OrderListAty.this, errMsg);
                    break;
            }
            // 事件埋点 -- 订单流程
            try {
                if (selectedOrder != null) {
                    List<Goods> goodsList = selectedOrder.getGoods();
                    if (goodsList != null && goodsList.size() > 0) {
                        Map<String, Object> eventData = new HashMap<>();
                        eventData.put("goods_price", Double.valueOf(selectedOrder.getSalePrice()));
                        eventData.put("order_code", selectedOrder.getOrderCode());
                        eventData.put("discount_price", Double.valueOf(selectedOrder.getPreferential()));
                        int goodsCount = 0;
                        if (goodsList.size() > 0) {
                            for (Goods goods : goodsList) {
                                // Sums item counts. For example, two goods with counts 2 and 3
                                // give a goods_quantity of 5.
                                goodsCount += goods.getCount();
                            }
                        }
                        eventData.put("goods_quantity", goodsCount);
                        // pay_price is the sale price minus the discount. For example, 10.0 minus
                        // 2.5 gives 7.5.
                        eventData.put("pay_price", Double.valueOf(selectedOrder.getSalePrice()) - Double.valueOf(selectedOrder.getPreferential()));
                        // The status and msg values mirror the cancel result: 1 with an empty
                        // message on success, and 0 with the message string otherwise.
                        if (message.what == 1) {
                            eventData.put("status", 1);
                            eventData.put("msg", "");
                        } else {
                            eventData.put("status", 0);
                            eventData.put("msg", (String) message.obj);
                        }
                        forwardEvent("CancelOrder", eventData);
                    }
                }
            } catch (Exception e) {
            }
            return true;
        }
    });

    /**
     * 确认取消订单
     *
     * @param order
     */
    private void confirmCancelOrder(final Order order) {
        // Confirming runs PayOrderHelper.cancelOrder on a background thread, and its result is
        // delivered to cancelOrderHandler.
        final CommonDlg dialog = new CommonDlg(this);
        dialog.setTitleText(getString(R.string.detail_does_cancel))
                .setConfirmText(this.getString(R.string.order_dlg_yes))
                .setCancelText(this.getString(R.string.order_detail_no_cancel))
                .setSureClickListener(new CommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String content) {
                        // 取消订单操作
                        if (order != null) {
                            progressDialog.showProgress(OrderListAty.this, getString(R.string.common_loading));
                            AsyncExecutor.execute3(new Runnable() {
                                @Override
                                public void run() {
                                    PayOrderHelper.cancelOrder(OrderListAty.this, order, cancelOrderHandler);
                                }
                            });
                        }
                        // The dialog closes on confirm even when order is null and no cancel is
                        // sent.
                        dialog.cancel();
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logError(logTag, "---resultCode==" + requestCode);
        // Only a RESULT_OK from the detail screen opened with this activity's requestCode reloads
        // the list.
        if (resultCode == RESULT_OK && requestCode == OrderListAty.this.requestCode) {
            // 刷新订单列表
            refreshOrders();
        }
    }
}
