/*
 * Shows the signed-in user's recharge orders in a pull-to-refresh list that is loaded page by page
 * from the service. Each load runs on a worker thread: it first looks up a root category id, then
 * requests one page of orders under it, and posts the outcome to orderListHandler on the main
 * thread. That handler fills the shared orders list and sets which pull directions stay active.
 * Adapter callbacks open details, verify and pay, confirm and cancel, or buy again. A successful
 * cancel, certain verify results and an OK return from details all reload the first page.
 */
package in.eltedor.ui.recharge;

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
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Category;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.Order;
import in.eltedor.entity.Page;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.AppMessage;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;
import in.eltedor.view.swiperefresh.SwipyRefreshLayoutDirection;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.PayOrderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListAty extends BaseActivity {
    private SwipyRefreshLayout refreshLayout;
    private ListView orderListView;
    private View emptyView;
    private List<Order> orders;
    private RechargeOrderListAdp orderAdapter;
    /**
     * One-based page number of the last requested page; the response handler reads it to decide
     * between replacing and appending.
     */
    private int currentPage;
    /**
     * Sent as pageSize on every order request, so each pull-up asks for ten more orders.
     */
    private int pageSize = 10;
    private AppMessage progressDialog;
    /**
     * Set only by the timeout callback and never cleared; cancelHandler reads it to fill the
     * cancel event with the order's first goods.
     */
    private Order selectedOrder;

    /**
     * Matched in onActivityResult so that only the detail screen's result can trigger a reload.
     */
    private int orderDetailRequestCode = 0x101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_recharge_order_list);
        initViews();
        initList();
        reloadFirstPage();
        // Runs after the first page load has started, passing the current user id from the
        // session.
        PayOrderHelper.verifyPendingOrders(this, UserSession.getInstance().getUserId(this));
    }


    private void initViews(){
        progressDialog = new AppMessage();
        TextView title = (TextView)findViewById(R.id.actionbar_title);

        title.setText(getString(R.string.mine_orders));

        refreshLayout = (SwipyRefreshLayout)findViewById(R.id.id_swipe_refresh_recharge_order);
        orderListView = (ListView)findViewById(R.id.id_lv_recharge_order);
        emptyView = findViewById(R.id.id_view_orders_empty);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initList(){
        orders = new ArrayList<>();
        orderAdapter = new RechargeOrderListAdp(this, orderItemListener, orders);
        orderListView.setAdapter(orderAdapter);
        refreshLayout.setColorSchemeResources(R.color.cl1cba9b);

        refreshLayout.setOnRefreshListener(refreshListener);

        // Only an extra "from" equal to "pay", compared ignoring case, triggers the call below; a
        // missing extra skips it.
        String fromAty = getIntent().getStringExtra("from");
        LogUtil.e(tag, "ondestroy," + fromAty);
        if(fromAty != null && fromAty.equalsIgnoreCase("pay")){
            ((ElteDorApplication)getApplication()).finishOrderActivities(); //结束旧的订单页面
        }
    }





    /**
     * Resets paging to page 1 and loads it. The spinner is turned on 500 ms later, so a screen
     * that is opened or reloaded shows it even when the refresh was started in code rather than by
     * a pull.
     */
    private void reloadFirstPage(){
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 500);
        currentPage = 1;
        loadOrders(currentPage);
    }

    private SwipyRefreshLayout.OnRefreshListener refreshListener = new SwipyRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(SwipyRefreshLayoutDirection direction) {
            if(direction== SwipyRefreshLayoutDirection.TOP){
                currentPage = 1;
                loadOrders(currentPage);
            }
            else if(direction==SwipyRefreshLayoutDirection.BOTTOM){
                // The page number is advanced before the request. The handler uses the new value
                // to decide whether to clear the list and whether more pages remain, and lowers it
                // again if the load fails, so the next pull-up asks for the same page.
                currentPage ++;
                loadOrders(currentPage);
            }
        }
    };

    /**
     * Receives row actions from the adapter, which was given this listener in initList.
     */
    private RechargeOrderListAdp.OrderActionCallback orderItemListener = new RechargeOrderListAdp.OrderActionCallback() {
        @Override
        public void onOrderTimeout(Order vo) {
            // Stored before the dialog appears because the cancel result arrives later in
            // cancelHandler, which has no other reference to the order.
            selectedOrder = vo;
            confirmCancelOrder(vo);
        }

        @Override
        public void onPayClick(Order vo) {
            payOrder(vo);
        }

        @Override
        public void onOrderClick(Order vo) {
            Intent intent = new Intent(OrderListAty.this, OrderDetailAty.class);
            // The order goes in directly under "order_data", while payOrder wraps it in a Bundle
            // under the same key for the pay screen.
            intent.putExtra("order_data", vo);

            startActivityForResult(intent, orderDetailRequestCode);
        }

        /**
         * 再次购买：打开订单中第一个非赠品商品所在分类的充值商品页
         */
        @Override
        public void onBuyAgain(List<Goods> goodsList) {
            // Opens at most one screen, for the first goods whose isPresent() is false. If the
            // list is empty or every item returns true, nothing happens. The Category carries only
            // the category id.
            for (Goods goods : goodsList) {
                if (!goods.isPresent()) {
                    Category category = new Category();
                    category.setCategoryId(goods.getCategoryId());
                    Intent intent = new Intent(OrderListAty.this, GoodsDetailActivity.class);
                    intent.putExtra(GoodsDetailActivity.EXTRA_GOODS_INFO, category);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    private Handler orderListHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs for every message, success or failure. The 1000 ms delay is measured from when
            // the response arrives, so it always fires after the 500 ms turn-on in reloadFirstPage
            // and the spinner cannot be left running.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            },1000);
            // For example, a pull-up from page 2 sets 3; a 4097 reply brings it back to 2. A
            // failed first-page load stays at 1 because of the greater-than-one guard.
            if (msg.what != 1 && currentPage > 1) {
                currentPage--;
            }
            switch (msg.what) {
                case 1:
                    ServiceData serviceData = (ServiceData) msg.obj;
                    Fields fields = serviceData.getFields();
                    // A success reply without fields, page or orders is shown the same way as an
                    // empty list.
                    if (fields == null || fields.getPage() == null || fields.getOrders() == null){
                        orders.clear();
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        break;
                    }
                    Page page = fields.getPage();
                    // If the current page is still below the total reported by Page, pull-up stays
                    // enabled; on the last page only pull-down remains.
                    if (currentPage < page.getTotal()){
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    }else{
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                    List<Order> compolist = fields.getOrders();

                    if (compolist.size() > 0){
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // Page 1 replaces the list, so a top refresh does not duplicate rows;
                        // later pages append.
                        if (currentPage == 1){
                            orders.clear();
                        }
                        orders.addAll(compolist);
                        orderAdapter.notifyDataSetChanged();
                        break;
                    }else{
                        orders.clear();
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Failure codes come either from the service status or from the root-category
                // lookup state; 8193 is dropped without a toast.
                case -5:
                    showTokenError();
                    break;
                case 4097:
                    ToastUtil.show(OrderListAty.this, getString(R.string.common_bad_net));
                    break;
                case 8193:
                    break;
                default:
                    // Every other code expects msg.obj to hold the message text set in loadOrders.
                    ToastUtil.show(OrderListAty.this, (String)msg.obj);
                    break;
            }
            return true;
        }
    });


    /**
     * Makes two blocking service calls in order off the main thread. The order request goes out
     * only when the root-category lookup returns state 1, and the long id from that lookup becomes
     * rootCategoryId. Exactly one message is sent on each path.
     */
    private void loadOrders(final int page){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Message msg = orderListHandler.obtainMessage();

                ServiceApi client_category = new ServiceApi();
                RepMsg repMsg = client_category.getRootCategory(getApplicationContext(), "SpeedinGoods");
                LogUtil.e(tag, "rootCategory:"+repMsg);
                if (repMsg.getState() == 1) {
                    long rootCategory = repMsg.getLongA();
                    final Map<String, Object> params = new HashMap<>();
                    params.put("rootCategoryId", rootCategory);
                    params.put("userId", UserSession.getInstance().getUserId(OrderListAty.this));
                    params.put("token", UserSession.getInstance().getToken(OrderListAty.this));
                    params.put("page", page);
                    params.put("pageSize", pageSize);

                    // Each request carries the current timestamp and the device locale along with
                    // the session's user id and token.
                    params.put("time", DeviceInfo.getTimestamp());
                    params.put("lang", DeviceInfo.getLocale(OrderListAty.this));

                    ServiceApi client = new ServiceApi();

                    ServiceData serviceData = client.fetchServiceDataParsedByC(getApplicationContext(), ServicePath.UrlTypeEnum.OrderList, params);

                    if (serviceData != null) {
                        if (serviceData.getStatus() == 1) {
                            msg.what = 1;
                            msg.obj = serviceData;
                        } else {
                            msg.what = serviceData.getStatus();
                            msg.obj = serviceData.getMsg();
                        }
                    } else {
                        // A null result is reported as 4097, which the handler shows as the
                        // bad-network toast.
                        msg.what = 4097;
                    }
                    orderListHandler.sendMessage(msg);
                } else {
                    // A failed lookup skips the order request and forwards its own state and text.
                    msg.what = repMsg.getState();
                    msg.obj = repMsg.getStrA();
                    orderListHandler.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * Shows progress while the order is checked. On reply 12290 the first page is reloaded, on
     * 12289 the pay-method screen opens, and any other code only closes the progress dialog.
     */
    private void payOrder(final Order order){
        progressDialog.showProgress(this, getString(R.string.common_loading));

        PayOrderHelper.verifyOrderAsync(this, UserSession.getInstance().getUserId(this),order.getOrderId(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                progressDialog.cancelProgress();
                switch (msg.what){
                    case 12290:
                        reloadFirstPage();
                        break;

                    case 12289:
                        Intent intent = new Intent(OrderListAty.this, SelectPayWayAty.class);
                        Bundle bundle = new Bundle();
                        // The pay screen gets the order inside a Bundle under "order_info", not as
                        // a direct extra.
                        bundle.putSerializable("order_info", order);
                        intent.putExtra("order_data",bundle);
                        startActivity(intent);
                        break;
                }
                return true;
            }
        }));
    }

    /**
     * Asks for confirmation before cancelling. On confirm with a non-null order, cancelOrder runs
     * on a new thread and reports to cancelHandler. The dialog closes in both cases.
     */
    private void confirmCancelOrder(final Order order){
        final CommonDlg dialog = new CommonDlg(this);
        dialog.setTitleText(getString(R.string.detail_does_cancel))
                .setConfirmText(getString(R.string.order_dlg_yes))
                .setCancelText(getString(R.string.common_cancel))
                .setSureClickListener(new CommonDlg.onSureClickListener() {
                    @Override
                    public void onSure(String content) {
                        if (order!=null){
                            progressDialog.showProgress(OrderListAty.this, getString(R.string.common_loading));

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    PayOrderHelper.cancelOrder(OrderListAty.this, order, cancelHandler);
                                }
                            }).start();
                        }
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Runs on the main thread with the cancel result: 1 reloads the first page and 4097 shows the
     * network toast. Any other code shows msg.obj as text.
     */
    private Handler cancelHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            progressDialog.cancelProgress();

            switch (msg.what){
                case 1:
                    reloadFirstPage();
                    break;
                case 4097:
                    ToastUtil.show(OrderListAty.this, getString(R.string.common_bad_net));
                    break;
                default:
                    ToastUtil.show(OrderListAty.this, (String)msg.obj);
                    break;
            }

            // Builds the event map after the UI reaction: status 1 with an empty msg on success,
            // otherwise status 0 and the reply text.
            Map<String, Object> map = new HashMap<String, Object>();
            if (msg.what == 1){
                //日志
                map.put("status", 1);
                map.put("msg", "");
            }else{
                //日志
                map.put("status", 0);
                map.put("msg", String.valueOf(msg.obj));
            }
            if(selectedOrder!=null)
            {
                List<Goods> list=selectedOrder.getGoods();
                // The event is forwarded only when the selected order has a non-null first goods;
                // otherwise the map is discarded. Goods after the first are not reported.
                if(list!=null&&list.size()>0&&list.get(0)!=null)
                {
                    Goods goods=list.get(0);
                    map.put("unit_price",Double.valueOf(goods.getDiscountPrice()));
                    map.put("category_id", goods.getCategoryId());
                    map.put("goods_id", goods.getGoodsId());
                    map.put("goods_name", goods.getName());
                    map.put("goods_quantity", goods.getCount());
                    // goods_price and pay_price both take the order's sale price, while unit_price
                    // comes from the first goods' discount price.
                    map.put("goods_price", Double.valueOf(selectedOrder.getSalePrice()));
                    map.put("pay_price", Double.valueOf(selectedOrder.getSalePrice()));
                    forwardEvent("RechargeCancelOrder",map);
                }
            }

            return true;
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.e(tag, "---resultCode=="+resultCode);

        // Both the request code and RESULT_OK must match, so cancelling out of the detail screen
        // leaves the list as it is.
        if (resultCode == RESULT_OK && requestCode == orderDetailRequestCode){
            reloadFirstPage();
        }
    }
}
