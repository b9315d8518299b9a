/*
 * Shows the goods of one recharge category and lets the user pick a goods and a quantity before
 * opening the order screen. The category comes from a deep-link message or a Category extra. A
 * background thread fetches the goods list into goodsList and posts a Message to handler, which
 * dismisses the progress dialog and, on success, refreshes the grid and selects the first item.
 * selectGoods drives the price labels, image, description WebView and quantity reset, and the
 * quantity listener recomputes the total. The recharge button sends selectedGoods and selectedNum
 * to SubmitOrderAty, or opens the login screen when logged out.
 */
package in.eltedor.ui.recharge;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.CategoryGridAdapter;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.UrlUtils;
import in.eltedor.entity.Category;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.WebActivity;
import in.eltedor.ui.user.login.LoginActivity;
import in.eltedor.view.AppMessage;
import in.eltedor.view.GridViewInScroll;
import in.eltedor.view.MyScrollView;
import in.eltedor.view.NumberButton;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * 功能：商品详情、商品提交
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, MyScrollView.ScrollViewLine {
    /**
     * Intent extra key for a serializable Category, read only when the MessageInfo deep link
     * yields no positive category id.
     */
    public static final String EXTRA_GOODS_INFO = "goodsInfo";
    //界面
    private NumberButton numberButton;  //数量选择按钮
    private TextView rechargeButton;    //充值按钮
    private GridViewInScroll categoryGrid;    //类别表格
    private WebView webView;
    private ImageView goodsImageView;  //大图
    private TextView priceText;
    private TextView sumPriceText;
    private TextView titleText;
    private View titleView;
    private MyScrollView scrollView;
    private View extraView;
    private CategoryGridAdapter categoryAdapter;

    //数据
    private Category category;
    /**
     * The same list instance is wrapped by CategoryGridAdapter and filled by the loader thread, so
     * the reference is never replaced, only cleared and appended to.
     */
    private List<Goods> goodsList = new ArrayList<>();
    /**
     * Stays null until selectGoods picks an item; submitOrder still runs with null, sending only
     * status and msg in its event.
     */
    private Goods selectedGoods = null;
    private int currentPage = 1;
    /**
     * Quantity sent with the order: 0 until the first selection, reset to 1 by each selection,
     * then updated by the number button listener.
     */
    private int selectedNum = 0;

    private AppMessage appMessage;
    /**
     * Created during field initialization, so it binds to the constructing thread's looper, the
     * main thread, and its callback may touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every result, including failures, closes the loading dialog opened by loadGoodsList.
            if (appMessage != null) {
                appMessage.cancelProgress();
            }

            switch (msg.what) {
                // 257 carries a string in obj that is shown as a toast. Other server statuses also
                // set obj but match no case, so they only close the dialog.
                case 257:
                    String errorMsg = (String) msg.obj;
                    ToastUtil.show(getApplicationContext(), errorMsg);
                    break;
                case 258:
                    break;
                // Success: redraw the grid from goodsList and preselect the first item; an empty
                // list leaves recharge disabled.
                case 1:
                    categoryAdapter.notifyDataSetChanged();
                    if (goodsList.size() > 0) {
                        selectGoods(0);
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);

        // On false the activity is already finishing, so no views, listeners or loading are set
        // up.
        if (parseIntentCategory()) {
            initViews();
            initListeners();
            loadCategory(category.getCategoryId());
        }
    }

    private void initViews() {
        findViewById(R.id.id_btn_detail_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.id_tv_detail_title_content);
        titleView = findViewById(R.id.id_view_detail_title);
        webView = (WebView) findViewById(R.id.id_wb_show_category_url);
        numberButton = (NumberButton) findViewById(R.id.id_goods_num_btn);
        // Quantity is capped at 99 and starts at 1; editing stays off until a goods is selected.
        numberButton.setBuyMax(99).setCurrentNumber(1);
        rechargeButton = (TextView) findViewById(R.id.id_btn_recharge_now);
        categoryGrid = (GridViewInScroll) findViewById(R.id.id_goods_category);
        goodsImageView = (ImageView) findViewById(R.id.id_iv_goods_pic_info);
        priceText = (TextView) findViewById(R.id.id_tv_price);
        sumPriceText = (TextView) findViewById(R.id.id_tv_sum_price);
        scrollView = (MyScrollView) findViewById(R.id.id_sv_content);
        extraView = findViewById(R.id.id_view_extra);
        appMessage = new AppMessage();

        WebSettings webSettings = webView.getSettings();
        //设置支持javascript
        webSettings.setJavaScriptEnabled(true);
        // Links tapped inside the description open in WebActivity; returning true stops this
        // WebView from navigating itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e(logTag, "client url:" + url);
                WebActivity.start(GoodsDetailActivity.this, "", url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load whenever the certificate check reports an error.
                handler.cancel(); //证书无效时不加载
            }
        });

        titleText.setText("");
        sumPriceText.setTextColor(ContextCompat.getColor(this, R.color.clc8c8c8));
        sumPriceText.setText(getString(R.string.goods_detial_unselect));
        numberButton.setEditState(false);

        applyTranslucentStatus(titleView);
        // mutate keeps the alpha change on this view's drawable rather than on other users of the
        // same resource; the bar starts fully transparent and is faded in by onScrollChanged.
        titleView.getBackground().mutate().setAlpha(0);

        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }

    private void loadCategory(long categoryId) {
        // selectGoods stores the last chosen goods' big image URL under the category id, so that
        // picture shows while the list is still loading.
        String imageUrl = UserSession.getInstance().getIdText(categoryId);
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                Glide.with(this).load(imageUrl).fitCenter().placeholder(R.drawable.pic_pay_big_grey).into(goodsImageView);
            } catch (Exception e) {
            }
        }
        // Recharge stays disabled until selectGoods or a positive quantity enables it.
        rechargeButton.setClickable(false);
        rechargeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.clc8c8c8));

        //请求类别数据
        currentPage = 1;
        // Page 1 makes the worker clear goodsList before adding. The adapter attached just after
        // wraps that same list, and since the fetch is asynchronous the log line usually prints it
        // still empty.
        loadGoodsList(currentPage, categoryId);
        categoryAdapter = new CategoryGridAdapter(this, goodsList);
        categoryGrid.setAdapter(categoryAdapter);
        LogUtil.e(logTag, "类别列表：" + goodsList);
    }

    private void initListeners() {
        rechargeButton.setOnClickListener(this);

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGoods(position);
            }
        });

        numberButton.setNumChangeListener(new NumberButton.OnNumChangeListener() {
            @Override
            public void onNumChange(int num) {
                // A positive count enables recharge; the total is recomputed only once a goods is
                // selected. Example: a discount price of 5 and num 3 give BigDecimal 15, shown as
                // "$15". A count of 0 disables the button.
                if (num > 0) {
                    rechargeButton.setClickable(true);
                    rechargeButton.setBackgroundColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.cl3ebfa6));

                    if (selectedGoods != null) {
                        selectedNum = num;
                        BigDecimal sumPrice = new BigDecimal(selectedGoods.getDiscountPrice()).multiply(new BigDecimal(num));
                        sumPriceText.setText(String.valueOf("$" + sumPrice));
                    }
                }
                if (num == 0) {
                    rechargeButton.setClickable(false);
                    rechargeButton.setBackgroundColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.clc8c8c8));
                }
            }
        });

        scrollView.setScrollViewLine(this);
    }

    /**
     * Null service data gives 257 with the bad-network text. Status 1 with a goods list stores it
     * and gives 1, and status 1 without fields or goods gives 258. Any other status becomes the
     * code itself, with the server msg in obj.
     */
    private void loadGoodsList(final int page, final long categoryId) {
        appMessage.showProgress(this, getString(R.string.common_loading));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("page", page);
                params.put("pageSize", 30);
                params.put("os", "ANDROID");
                params.put("categoryId", categoryId);
                params.put("time", TimeUtil.getCurrentTime());

                ServiceApi client = new ServiceApi();
                ServiceData serviceData = client.fetchServiceDataParsedByC(getApplicationContext(), ServicePath.UrlTypeEnum.GoodsList, params);

                Message msg = handler.obtainMessage();
                if (serviceData != null) {
                    if (serviceData.getStatus() == 1) {
                        Fields fields = serviceData.getFields();
                        if (fields == null || fields.getGoods() == null) {
                            msg.what = 258;
                        } else {
                            List<Goods> list = fields.getGoods();
                            LogUtil.e(logTag, "goods:" + list);
                            if (list != null) {
                                // The first page replaces the list contents; later pages append to
                                // it.
                                if (page == 1) { //第一页
                                    goodsList.clear();
                                    goodsList.addAll(list);
                                } else {
                                    goodsList.addAll(list);
                                }
                                msg.what = 1;
                            } else {
                                msg.what = 258;
                            }
                        }
                    } else {
                        // The server status is reused as the message code, so a status of 257
                        // would be shown as a toast with the server msg, and any other unmatched
                        // code only closes the dialog.
                        msg.what = serviceData.getStatus();
                        msg.obj = serviceData.getMsg();
                    }
                } else {
                    msg.what = 257;
                    msg.obj = GoodsDetailActivity.this.getString(R.string.common_bad_net);
                }
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Empty body without a super call, so nothing runs when the content view changes.
     */
    @Override
    public void onContentChanged() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_detail_back:
                finish();
                break;
            case R.id.id_btn_recharge_now:
                // When logged out only the login screen opens; no order is submitted, and the user
                // must tap recharge again after logging in.
                if(UserSession.getInstance().isLoggedIn(this)){
                    submitOrder();
                }else {
                    Intent i = new Intent(this, LoginActivity.class);
                    startActivity(i);
                }
                break;
            default:
        }
    }

    /**
     * Out-of-range positions are ignored. A valid pick sets title and both price labels to the
     * unit price, since quantity resets to 1. It also caches the image URL, loads the description
     * page, highlights the grid cell, enables quantity editing and forwards a view event.
     */
    private void selectGoods(int position) {
        LogUtil.e(logTag, "select:" + position);
        if (position < 0 || position >= goodsList.size()) {
            return;
        }
        selectedGoods = goodsList.get(position);
        if (selectedGoods != null) {
            titleText.setText(selectedGoods.getCategoryName());
            rechargeButton.setClickable(true);
            rechargeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.cl3ebfa6));

            priceText.setText(String.valueOf("$" + selectedGoods.getDiscountPrice()));
            sumPriceText.setTextColor(ContextCompat.getColor(this, R.color.cl1cba9b));
            sumPriceText.setText(String.valueOf("$" + selectedGoods.getDiscountPrice()));

            // Keyed by the category id resolved from the intent, which loadCategory reads on the
            // next visit.
            UserSession.getInstance().putIdText(category.getCategoryId(), selectedGoods.getBigImageUrl());
            try {
                Glide.with(this).load(selectedGoods.getBigImageUrl()).fitCenter().placeholder(R.drawable.pic_pay_big_grey).into(goodsImageView);
            } catch (Exception e) {
            }
            webView.loadUrl(selectedGoods.getDescUrl());

            categoryAdapter.refershSelected(position);

            // Reset to 1 so the order quantity matches the total label just set to the unit price.
            selectedNum = 1;
            numberButton.setEditState(true);
            numberButton.setCurrentNumber(1);

            Map<String, Object> sensorsParams = new HashMap<>();
            sensorsParams.put("page_title", selectedGoods.getCategoryName());
            sensorsParams.put("webpage_url", selectedGoods.getDescUrl());
            forwardEvent("$AppViewScreen", sensorsParams);
        }
    }

    //提交订单
    private void submitOrder() {
        // Any exception while building the event is discarded, so navigation to the order screen
        // below still runs.
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("status", 1);
            params.put("msg", "");

            if (selectedGoods != null) {
                params.put("category_id", selectedGoods.getCategoryId());
                // unit_price, goods_price and pay_price all receive the single-unit discount
                // price; quantity travels separately as goods_quantity.
                params.put("unit_price", Double.valueOf(selectedGoods.getDiscountPrice()));
                params.put("goods_id", selectedGoods.getGoodsId());
                params.put("goods_name", selectedGoods.getName());
                params.put("goods_quantity", selectedNum);
                params.put("goods_price", Double.valueOf(selectedGoods.getDiscountPrice()));
                params.put("pay_price", Double.valueOf(selectedGoods.getDiscountPrice()));
            }
            forwardEvent("RechargeGoodsPage", params);
        } catch (Exception ex) {
        }

        // SubmitOrderAty reads the "goods_data" bundle holding "select_num" and the serializable
        // "select_goods".
        Bundle goodsBundle = new Bundle();
        goodsBundle.putInt("select_num", selectedNum);
        goodsBundle.putSerializable("select_goods", selectedGoods);

        Intent intent = new Intent(this, SubmitOrderAty.class);
        intent.putExtra("goods_data", goodsBundle);
        startActivity(intent);
    }

    private boolean parseIntentCategory() {
        //sensors messageinfo
        String msgInfo = (String) getIntent().getSerializableExtra("MessageInfo");
        long categoryId = 0;
        // The whole message is lowercased, so both the prefix and the keys match regardless of
        // case.
        if (msgInfo != null && msgInfo.toLowerCase().contains("speedin://goods?")) {
            Map<String, String> map = UrlUtils.parseQueryParams(msgInfo.toLowerCase());
            if (map != null &&
                    !TextUtils.isEmpty(map.get("categoryid")) && !TextUtils.isEmpty(map.get("rootcategoryid"))) {
                categoryId = Long.valueOf(map.get("categoryid"));
            }
        }

        //本地对象
        if (categoryId > 0) {
            category = new Category();
            category.setCategoryId(categoryId);
            return true;
        } else {
            category = (Category) getIntent().getSerializableExtra(EXTRA_GOODS_INFO);
            if (category == null) {
                finish();
                return false;
            }else{
                return true;
            }
        }
    }

    /**
     * On KitKat and later the status bar becomes translucent and extraView is given its height so
     * content sits below it; earlier versions leave the layout unchanged.
     */
    protected void applyTranslucentStatus(View titleView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = DeviceInfo.getStatusBarHeight(getBaseContext());
            extraView.getLayoutParams().height = statusBarHeight;
        }
    }

    int scrollRange = 0;
    int scrollY = 0;

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The range is measured whenever a scroll starts from the top: the distance between the
        // title bar's bottom and the big image's bottom.
        if (oldY == 0) {
            scrollRange = goodsImageView.getBottom() - titleView.getBottom();
        }
        // Example: scrollRange 400 and y 100 give 255*100/400 = 63 with integer division. Past the
        // range, or with a non-positive range, the alpha keeps its last value.
        if (scrollRange > 0 && y <= scrollRange) {
            int alpha = 255 * y / scrollRange;
            titleView.getBackground().mutate().setAlpha(alpha);
        }
        scrollY = y;
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy runs.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
