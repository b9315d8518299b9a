/*
 * Builds the order confirmation screen for one goods item. It reads the item and quantity from the
 * launching intent, shows the item's name, image, unit price and total, and creates one text field
 * per INPUT property and one choice group per SINGLE_SELECT property name. Every edit or choice
 * reruns updateSubmitState, which makes the submit button clickable only when each field has text
 * and each group has a positive checked id. Submitting collects those values, and a background
 * thread first looks up the root category and then places the order. It posts a Message that the
 * main-thread handler turns into the payment screen, a toast or a dialog, plus an analytics event.
 */
package in.eltedor.ui.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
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
import in.eltedor.common.util.ToastUtil;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Goods;
import in.eltedor.entity.GoodsForReq;
import in.eltedor.entity.Order;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.Property;
import in.eltedor.entity.PropertyForReq;
import in.eltedor.entity.RepMsg;
import in.eltedor.entity.ServiceData;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ClearEditText;
import in.eltedor.view.SingleSelectProperty;
import in.eltedor.view.SweetAlert.CommonDlg;
import in.eltedor.common.util.UserSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成订单
 */
public class SubmitOrderAty extends BaseActivity implements View.OnClickListener {
    /**
     * The caller puts a bundle under EXTRA_GOODS_DATA, with the quantity under EXTRA_SELECT_NUM
     * and a serializable Goods under EXTRA_SELECT_GOODS inside it; bindGoodsData reads all three.
     */
    public static final String EXTRA_SELECT_NUM = "select_num";
    public static final String EXTRA_SELECT_GOODS = "select_goods";
    public static final String EXTRA_GOODS_DATA = "goods_data";
    private ImageView logoImage;
    private TextView goodsNameText;
    private TextView sumNumText;
    private TextView categoryDetailText;
    private TextView goodsPriceText;
    private TextView subSumPriceText;
    private TextView submitButton;
    private LinearLayout dynamicContainer;
    private LinearLayout singlePropertyContainer;
    private int selectNum = 0;
    private AppMessage appMessage;
    private Goods goods;
    /**
     * Keyed by property name in insertion order, so submitOrder sends values in the order the
     * fields were built; a later INPUT property with the same name replaces the earlier map entry.
     */
    private Map<String, EditText> inputViews = new LinkedHashMap<>();
    /**
     * Holds one choice group per distinct SINGLE_SELECT property name, in the order each name
     * first appeared.
     */
    private Map<String, SingleSelectProperty> singleSelectViews = new LinkedHashMap<>();
    /**
     * The worker thread fills this from the place-order response, and the handler adds the goods
     * list on the main thread before passing it to the payment screen.
     */
    private Order order = new Order();
    /**
     * Discount price times quantity, set once in bindGoodsData; for example, a price of 2.5 and a
     * quantity of 3 give 7.5, which is shown and later reported as goods_price.
     */
    private BigDecimal totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initListeners runs before bindGoodsData, so the button starts unclickable and grey. The
        // updateSubmitState call at the end of bindGoodsData can then enable it once the property
        // views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sub_order);
        initViews();
        initListeners();
        bindGoodsData();
    }

    private void initViews() {
        TextView topTitle = findViewById(R.id.actionbar_title);
        topTitle.setText(R.string.sub_goods_info_title);
        dynamicContainer = findViewById(R.id.id_view_dyn_container);
        singlePropertyContainer = findViewById(R.id.id_ll_properties_container_single);
        submitButton = findViewById(R.id.id_btn_submit_order);
        logoImage = findViewById(R.id.id_iv_recharge_logo);
        goodsNameText = findViewById(R.id.id_recharge_goods_name);
        sumNumText = findViewById(R.id.id_tv_sum_num);
        categoryDetailText = findViewById(R.id.id_recharge_category_detail);
        goodsPriceText = findViewById(R.id.id_tv_goods_price);
        subSumPriceText = findViewById(R.id.id_tv_sub_sum_price);
        appMessage = new AppMessage();
    }

    /**
     * Needs the launching intent to carry the goods bundle and a Goods entry, because both are
     * dereferenced with no null check.
     */
    private void bindGoodsData() {
        Bundle bundle = getIntent().getBundleExtra(EXTRA_GOODS_DATA);
        selectNum = bundle.getInt(EXTRA_SELECT_NUM);
        goods = (Goods) bundle.getSerializable(EXTRA_SELECT_GOODS);
        LogUtil.e(tag, "num" + selectNum + ",goods:" + goods);
        /**构建界面*/
        sumNumText.setText(String.valueOf("x" + selectNum));

        goodsNameText.setText(goods.getName());
        categoryDetailText.setText(goods.getDesc());
        // Glide shows the grey logo placeholder until the remote image loads into logoImage.
        Glide.with(this).load(goods.getImageUrl()).placeholder(R.drawable.pic_pay_logo_grey).into(logoImage);
        buildPropertyViews(goods.getProperties());
        // The description set a few lines above is hidden again, along with the order-made row, so
        // only the price row stays visible.
        findViewById(R.id.id_recharge_category_detail).setVisibility(View.GONE);
        findViewById(R.id.id_ll_recharge_order_made).setVisibility(View.GONE);
        findViewById(R.id.id_ll_recharge_goods_price).setVisibility(View.VISIBLE);
        goodsPriceText.setText(String.valueOf("$" + goods.getDiscountPrice()));
        totalPrice = new BigDecimal(goods.getDiscountPrice()).multiply(new BigDecimal(selectNum));
        subSumPriceText.setText(String.valueOf("$" + totalPrice));
        // When the goods have no INPUT or SINGLE_SELECT properties, both maps are empty and this
        // call enables submit at once.
        updateSubmitState();
    }


    private void initListeners() {
        submitButton.setOnClickListener(this);
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);
        // The button stays unclickable until updateSubmitState finds every dynamic field
        // satisfied.
        setSubmitEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // The dynamic input fields also register this listener, but their ids match neither case,
        // so their clicks do nothing here.
        switch (v.getId()) {
            case R.id.id_btn_submit_order:
                submitOrder();
                break;
            case R.id.actionbar_back_btn:
                finish();
                break;
        }
    }


    /**
     * Sorts properties by type. Each INPUT property becomes a field at once, while SINGLE_SELECT
     * properties are grouped by property name in an ordered map so that each name yields one
     * choice group. Null entries, empty types and any other type are skipped, and a property
     * already in its group's list (by equals) is not added twice.
     */
    private void buildPropertyViews(List<Property> properties) {
        if (properties != null && properties.size() > 0) {
            Map<String, List<Property>> singleMap = new LinkedHashMap<>();
            for (Property p : properties) {
                if (p != null) {
                    String propertyType = p.getPropertyType();
                    if (TextUtils.isEmpty(propertyType)) continue;
                    if (propertyType.equalsIgnoreCase("INPUT")) {
                        addInputField(p);
                    } else if (propertyType.equalsIgnoreCase("SINGLE_SELECT")) {
                        if (singleMap.containsKey(p.getPropertyName())) {
                            List<Property> singleList = singleMap.get(p.getPropertyName());
                            if (singleList != null) {
                                if (!singleList.contains(p))
                                    singleList.add(p);
                            } else {
                                ArrayList<Property> newList = new ArrayList<>();
                                newList.add(p);
                            }
                        } else {
                            List<Property> singleList = new ArrayList<>();
                            singleList.add(p);
                            singleMap.put(p.getPropertyName(), singleList);
                        }
                    }
                }
            }
            // Choice groups are built only after the loop, because a group needs all options
            // sharing its name.
            LogUtil.e(tag, "singleMap" + singleMap);
            if (singleMap.size() > 0) {
                addSingleSelectViews(singleMap);
            }
        }
    }

    /**
     * 添加输入框
     *
     * @param property 输入类属性
     */
    private void addInputField(Property property) {
        ClearEditText editText = new ClearEditText(this);
        // The hint uses the property's show value and falls back to its name. The name also
        // becomes the view tag and the map key, which submitOrder sends back as propertyName.
        if (!TextUtils.isEmpty(property.getShowValue())) {
            editText.setHint(property.getShowValue());
        } else {
            editText.setHint(property.getPropertyName());
        }
        editText.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        editText.setHintTextColor(ContextCompat.getColor(this, R.color.cla6a7a6));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(ContextCompat.getColor(this, R.color.cl6c7676));
        // Each field is a fixed 44dp high and is followed by a 1dp view indented 5dp that
        // separates it from the next one.
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(this, 44)));
        editText.setSingleLine(true);
        editText.setTag(property.getPropertyName());
        editText.setOnClickListener(this);
        // The shared watcher rechecks the submit state on every edit of any field.
        editText.addTextChangedListener(textWatcher);
        dynamicContainer.addView(editText);
        inputViews.put(property.getPropertyName(), editText);
        View v = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(this, 1));
        lp.setMargins(DeviceInfo.dpToPx(this, 5), 0, 0, 0);
        v.setLayoutParams(lp);
        dynamicContainer.addView(v);
    }


    /**
     * index counts keys so that only the last group gets true as setData's second argument; for
     * example, with three property names only the third group is flagged.
     */
    private void addSingleSelectViews(Map<String, List<Property>> map) {
        if (map != null && map.size() > 0) {
            Iterator<String> iterator = map.keySet().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                String key = iterator.next();
                index++;
                SingleSelectProperty selectProperty = new SingleSelectProperty(this);
                selectProperty.setData(map.get(key), index == map.size());
                // Each group reports a pick through singleCheckedListener, which reruns the submit
                // check.
                selectProperty.setCheckedListener(singleCheckedListener);
                singleSelectViews.put(key, selectProperty);
                singlePropertyContainer.addView(selectProperty);
            }
        }
    }

    /**
     * Only onTextChanged reacts. It reruns the check after every keystroke, so clearing a field
     * disables submit again.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.e(tag, "onTextChanged s:" + s);
            updateSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Stops at the first failure: the first empty field, or the first group whose checked id is
     * not above zero, disables submit and returns, and submit is enabled only when every check
     * passes. Null map entries are skipped rather than counted as missing. For example, with two
     * fields where one is filled and one is blank, submit stays disabled whatever the groups hold.
     */
    private void updateSubmitState() {
        if (inputViews.size() > 0) {
            Iterator<String> iterator = inputViews.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                EditText editText = inputViews.get(key);
                if (editText != null) {
                    String content = editText.getText().toString();
                    if (!TextUtils.isEmpty(content))
                        continue;
                    else {
                        setSubmitEnabled(false);
                        return;
                    }
                }
            }
        }
        if (singleSelectViews.size() > 0) {
            Iterator<String> iterator = singleSelectViews.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SingleSelectProperty singleSelectProperty = singleSelectViews.get(key);
                if (singleSelectProperty != null) {
                    // A checked id of 0 or less means no option has been picked in this group.
                    if (singleSelectProperty.getCheckedPropertyId() > 0)
                        continue;
                    else {
                        setSubmitEnabled(false);
                        return;
                    }
                }
            }
        }
        setSubmitEnabled(true);
    }


    private SingleSelectProperty.OnSingleChecked singleCheckedListener = new SingleSelectProperty.OnSingleChecked() {

        @Override
        public void onChecked() {
            updateSubmitState();
        }
    };

    /**
     * Uses setClickable rather than setEnabled, so onClick is never reached while disabled; the
     * colour change from grey to green is the only visual cue.
     */
    private void setSubmitEnabled(boolean isEnabled) {
        submitButton.setClickable(isEnabled);
        submitButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), isEnabled ? R.color.cl3ebfa6 : R.color.clc8c8c8));
    }

    /**
     * Collects each field's name and current text and each group's checked id, in the maps'
     * insertion order, then passes both lists to requestOrder. Under the gating, each text is
     * non-empty and each id is positive.
     */
    private void submitOrder() {
        final List<PropertyForReq> inputList = new ArrayList<>();
        if (inputViews.size() > 0) {
            Iterator<String> iterator = inputViews.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                EditText editText = inputViews.get(key);
                if (editText != null) {
                    String content = editText.getText().toString();
                    PropertyForReq property = new PropertyForReq();
                    property.setPropertyName(key);
                    property.setPropertyValue(content);
                    inputList.add(property);
                }
            }
        }
        final List<Long> singleIdList = new ArrayList<>();
        if (singleSelectViews.size() > 0) {
            Iterator<String> iterator = singleSelectViews.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SingleSelectProperty singleSelectProperty = singleSelectViews.get(key);
                if (singleSelectProperty != null) {
                    singleIdList.add(singleSelectProperty.getCheckedPropertyId());
                }
            }
        }
        requestOrder(inputList, singleIdList);
    }

    /**
     * Shows a progress dialog and runs both network calls on a new thread. The place-order call
     * runs only when the root-category lookup returns state 1, and both branches end by posting a
     * Message to handler.
     */
    private void requestOrder(final List<PropertyForReq> inputList, final List<Long> singleIdList) {
        appMessage.showProgress(this, getString(R.string.common_loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                /**构造商品对象*/
                final GoodsForReq goodsForReq = new GoodsForReq();
                goodsForReq.setGoodsId(goods.getGoodsId());
                goodsForReq.setCount(selectNum);
                goodsForReq.setCategoryId(goods.getCategoryId());
                goodsForReq.setRemark("");
                goodsForReq.setProperties(inputList);
                goodsForReq.setPropertyIds(singleIdList);
                final List<GoodsForReq> goodsForReqList = new ArrayList<>();
                goodsForReqList.add(goodsForReq);
                // The Message is taken from handler, so sendMessage delivers it to the callback on
                // the thread that created the activity.
                final Message message = handler.obtainMessage();
                ServiceApi client = new ServiceApi();
                RepMsg repMsg = client.getRootCategory(getApplicationContext(), "SpeedinGoods");
                LogUtil.e(tag, "rootCategory:" + repMsg);
                // Any other state becomes the message code with getStrA as its text, so the
                // handler either matches it to a known case or shows it through showError.
                if (repMsg.getState() == 1) {
                    long rootCategoryId = repMsg.getLongA();
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
                    params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
                    params.put("avaiablePoint", 0);
                    params.put("rootCategoryId", rootCategoryId);
                    params.put("goods", goodsForReqList);
                    LogUtil.e(tag, "goods:" + goodsForReq);
                    ServiceApi client2 = new ServiceApi();
                    ServiceData serviceData = client2.fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.PlaceOrder, params);
                    if (serviceData != null) {
                        // what encodes the outcome. It is 1 with an OrderFields object on success,
                        // 258 when the status is 1 but fields are missing, 4097 when no response
                        // came back, and otherwise the server status with its message as obj.
                        if (serviceData.getStatus() == 1) {
                            if (serviceData.getFields() != null) {
                                Fields fields = serviceData.getFields();
                                OrderFields orderClient = new OrderFields();
                                orderClient.setOrderCode(fields.getOrderCode());
                                orderClient.setOrderId(fields.getOrderId());
                                orderClient.setSalePrice(fields.getSalePrice());
                                orderClient.setShortage(fields.getShortage());
                                // order is written here on the worker thread and read by the
                                // handler only after this message arrives.
                                order.setOrderCode(fields.getOrderCode());
                                order.setOrderId(fields.getOrderId());
                                order.setSalePrice(fields.getSalePrice());
                                message.obj = orderClient;
                                message.what = 1;
                            } else {
                                message.what = 258;
                            }
                        } else {
                            message.what = serviceData.getStatus();
                            message.obj = serviceData.getMsg();
                        }
                    } else {
                        message.what = 4097;
                    }
                    handler.sendMessage(message);
                } else {
                    message.what = repMsg.getState();
                    message.obj = repMsg.getStrA();
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Runs on the activity's thread. It first dismisses the progress dialog that requestOrder
     * showed, then reacts to the result code, then reports an event for every outcome.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            appMessage.cancelProgress();
            switch (msg.what) {
                case 258:
                    ToastUtil.show(SubmitOrderAty.this, getString(R.string.common_bad_server));
                    break;
                case 4097:
                    ToastUtil.show(SubmitOrderAty.this, getString(R.string.common_bad_net));
                    break;
                // Code 8193 gets no feedback beyond closing the progress dialog.
                case 8193:
                    break;
                case -5:
                    showTokenError();
                    break;
                // On success, the goods with the chosen count are attached to order, and
                // SelectPayWayAty is opened with the order under "order_info" inside an
                // "order_data" bundle.
                case 1:
                    goods.setCount(selectNum);
                    List<Goods> goodsList = new ArrayList<>();
                    goodsList.add(goods);
                    order.setGoods(goodsList);
                    /**付款*/
                    Intent intent = new Intent(SubmitOrderAty.this, SelectPayWayAty.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order_info", order);
                    intent.putExtra("order_data", bundle);
                    startActivity(intent);
                    break;
                default:
                    // The remaining codes, including server statuses passed through by the worker,
                    // are expected to carry a String or null in msg.obj.
                    showError((String) msg.obj);
                    break;
            }
            // On success, the event has status 1 and an empty msg. Otherwise status is 0 and msg
            // is msg.obj as text, which becomes the string "null" when obj is absent, as with
            // codes 258 and 4097.
            Map<String, Object> params = new HashMap<>();
            if (msg.what == 1) {
                params.put("status", 1);
                params.put("msg", "");
            } else {
                params.put("status", 0);
                params.put("msg", String.valueOf(msg.obj));
            }
            // Double.valueOf throws on a non-numeric price. Because forwardEvent sits in the same
            // try, such a failure means no event is sent, while the catch keeps the handler from
            // crashing.
            try {
                if (goods != null) {
                    params.put("unit_price", Double.valueOf(goods.getDiscountPrice()));//价格（折后）
                    params.put("category_id", goods.getCategoryId());//分类id
                    params.put("goods_id", goods.getGoodsId());//商品id
                    params.put("goods_name", goods.getName());//商品名称
                    if (totalPrice != null) {
                        params.put("goods_price", totalPrice.doubleValue());//总价
                    }
                    params.put("goods_quantity", selectNum);//购买数量
                    // pay_price is added only once order holds a sale price from a successful
                    // place-order response.
                    if (!TextUtils.isEmpty(order.getSalePrice())) {
                        params.put("pay_price", Double.valueOf(order.getSalePrice()));
                    }
                }
                forwardEvent("RechargeGenerateOrder", params);
            } catch (Exception e) {
            }
            return true;
        }
    });

    /**
     * A non-empty message appears in a dialog with a single acknowledge button; a null or empty
     * one falls back to the generic server-error toast.
     */
    private void showError(String error) {
        if (!TextUtils.isEmpty(error))
            new CommonDlg(this).setTitleText(error)
                    .setConfirmText(getString(R.string.common_know)).show();
        else {
            ToastUtil.show(this, getString(R.string.common_bad_server));
        }
    }


}
