/*
 * Collects card details for a Stripe payment, turns them into a Stripe token and passes that token
 * to the order verification flow. onCreate first restores a saved card from encrypted preferences,
 * then binds the views and shows the optional name, email, phone and address sections according to
 * boolean preferences. On confirm, submitPayment checks each enabled field in order,
 * createStripeToken validates the card locally and asks Stripe for a token, and submitToken hands
 * the token to PayOrderHelper.verifyOrder, whose result arrives in resultHandler. Expiry month and
 * year, the chosen country and the progress dialog are state shared across these steps, and token
 * and verification outcomes are reported through reportPayEvent.
 */
package in.eltedor.ui.shop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.DeviceInfo;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.Region;
import in.eltedor.entity.StripeCardInfo;
import in.eltedor.entity.VerifyData;
import in.eltedor.view.AppMessage;
import in.eltedor.view.ClearEditText;
import in.eltedor.view.CustomPopWindow;
import in.eltedor.view.EditTextClearErrView;
import in.eltedor.view.StripeEditText;
import com.stripe.android.view.CardNumberEditText;
import com.stripe.android.util.DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stripe支付Activity
 */
public class StripePayAty extends BaseActivity implements View.OnClickListener {
    private static final String TAG = StripePayAty.class.getSimpleName();

    /**
     * Intent extra key for the serializable OrderFields read in initViews.
     */
    public static final String EXTRA_ORDER_PARAMS = "order_params";
    public static final String EXTRA_ORDER_DESC = "order_desc";
    /**
     * Intent extra key for the Stripe publishable key that createStripeToken passes to
     * createToken.
     */
    public static final String EXTRA_PUBLISH_KEY = "param_publish_key";
    public static int REQUEST_CODE_PAY = 0x7b;
    /**
     * Result code set on the result intent when the action bar back button is tapped.
     */
    public static int RESULT_BACK_CODE = 0x1c8;

    // View
    private TextView confirmPayButton;
    private ClearEditText holderNameEdit;
    private ClearEditText cvcEdit;
    private CardNumberEditText cardNumberView;
    private EditTextClearErrView emailView;
    private ClearEditText phoneEdit;
    private ClearEditText addressLine1Edit;
    private ClearEditText addressLine2Edit;
    private ClearEditText regionEdit;
    private ClearEditText zipEdit;
    private TextView countryView;
    private TextView expiryMonthView;
    /**
     * Despite its name, this is the expiry year label: clicking it opens the year picker, and the
     * picker callback writes the chosen year into it.
     */
    private TextView focusViewPlaceholder;
    /**
     * Takes focus when the email check fails, which moves focus off the email field.
     */
    private View focusView;

    // 前一次支付卡信息
    private StripeCardInfo cardInfo;

    // 国家地区，默认为空
    private String country = "";
    // 州/省
    private String state;
    // 邮编
    private String zipCode;
    // 卡号
    private String cardNumber;

    private String emptyText = "";
    private String defaultText = "";
    /**
     * Section switches loaded from preferences in initViews. Each switch shows the matching views
     * and also turns on that section's checks in submitPayment and fillCardDetails.
     */
    private boolean nameEnabled = false;
    private boolean emailEnabled = false;
    private boolean phoneEnabled = false;
    private boolean addressEnabled = false;

    private String holderName;
    private String email;
    private String phone;
    private String addressLine1;
    private String addressLine2;
    private String unusedAddress;
    /**
     * Both values stay 0 until they are chosen in a picker or restored from a saved card, and
     * submitPayment treats 0 as not selected. createStripeToken expects the year to have four
     * digits.
     */
    private int expiryMonth;
    private int expiryYear;
    private OrderFields orderFields;
    private String publishKey;
    /**
     * One progress dialog shared by submitPayment, the token callbacks and resultHandler, which
     * each show or cancel it.
     */
    private AppMessage progressMessage = new AppMessage();

    // 点击错误提示时显示弹框
    private StripeEditText.OnClickErrListener onClickErrListener = new StripeEditText.OnClickErrListener() {
        @Override
        public void onClickErr(View view) {
            // Opens the error popup anchored to the view whose error was tapped.
            showErrorPopup(view);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadCardInfo must run before initViews, because initViews prefills the card number and
        // expiry from the cardInfo that loadCardInfo sets.
        setContentView(R.layout.aty_stripe_pay);

        // 加载卡的信息
        loadCardInfo();

        // 初始化Views
        initViews();
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        Intent intent = getIntent();
        // The order data and publishable key are kept in fields because token creation,
        // verification and event reporting all read them later.
        orderFields = (OrderFields) intent.getSerializableExtra(EXTRA_ORDER_PARAMS);
        publishKey = intent.getStringExtra(EXTRA_PUBLISH_KEY);
        // Without order data or a goods name there is nothing to pay for, so the activity is
        // closed.
        if (orderFields == null || TextUtils.isEmpty(orderFields.getGoodsName())) {
            finish();
        }

        TextView actionTitleView = findViewById(R.id.actionbar_title);
        actionTitleView.setText(getString(R.string.stripe_pay_title));
        findViewById(R.id.actionbar_back_btn).setOnClickListener(this);

        confirmPayButton = findViewById(R.id.id_confirm_pay);
        holderNameEdit = findViewById(R.id.id_spe_holder_name);
        cardNumberView = findViewById(R.id.id_spe_card_id);
        cvcEdit = findViewById(R.id.id_spe_cvc);
        emailView = findViewById(R.id.id_spe_e_mail);
        phoneEdit = findViewById(R.id.id_spe_phone);
        regionEdit = findViewById(R.id.id_spe_region);
        zipEdit = findViewById(R.id.id_spe_zip_code);
        countryView = findViewById(R.id.id_spe_country);
        addressLine1Edit = findViewById(R.id.id_spe_adr_a);
        addressLine2Edit = findViewById(R.id.id_spe_adr_b);
        expiryMonthView = findViewById(R.id.id_tv_valid_month);
        focusViewPlaceholder = findViewById(R.id.id_tv_valid_year);
        focusView = findViewById(R.id.id_et_temp_focus);

        expiryMonthView.setOnClickListener(this);
        focusViewPlaceholder.setOnClickListener(this);
        countryView.setOnClickListener(this);

        // 支付按钮点击事件
        confirmPayButton.setOnClickListener(this);

        // 获取设置的支付模块信息
        nameEnabled = VpnUtils.getBooleanPref(this, "module_stripe_name", false);
        // Each section defaults to off when its preference key is absent.
        phoneEnabled = VpnUtils.getBooleanPref(this, "module_stripe_phone", false);
        addressEnabled = VpnUtils.getBooleanPref(this, "module_stripe_adress", false);
        emailEnabled = VpnUtils.getBooleanPref(this, "module_stripe_emial", false);

        // 如果保存的卡信息与当前登录账号相同，则预填上次填写的卡信息
        if (cardInfo != null && cardInfo.getUserId() == (UserSession.getInstance().getUserId(getApplicationContext())).longValue()) {
            // Only the card number and the expiry integers are restored, and only when the saved
            // userId equals the signed-in user's id; the CVC and contact fields are always entered
            // again.
            cardNumberView.setText(cardInfo.getCardNum());

            // 日期存的是int
            if (cardInfo.getMonthInt() > 0 && cardInfo.getYearInt() > 0) {
                // Both values must be positive. A saved card with either value at 0 leaves the
                // expiry unset, so the user has to pick it. Once restored, the submit checks pass
                // without reopening the pickers.
                expiryMonth = cardInfo.getMonthInt();
                expiryYear = cardInfo.getYearInt();
            }
        }

        // 判断填写模块选项，是否开启
        if (nameEnabled) {
            holderNameEdit.setVisibility(View.VISIBLE);
        }
        if (emailEnabled) {
            emailView.setVisibility(View.VISIBLE);
        }
        if (phoneEnabled) {
            phoneEdit.setVisibility(View.VISIBLE);
        }
        // When the section is off, the address views are made INVISIBLE rather than GONE, so they
        // keep their space in the layout.
        if (addressEnabled) {
            findViewById(R.id.id_address).setVisibility(View.VISIBLE);
            addressLine1Edit.setVisibility(View.VISIBLE);
            addressLine2Edit.setVisibility(View.VISIBLE);
            countryView.setVisibility(View.VISIBLE);
            regionEdit.setVisibility(View.VISIBLE);
            zipEdit.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_address).setVisibility(View.INVISIBLE);
            addressLine1Edit.setVisibility(View.INVISIBLE);
            addressLine2Edit.setVisibility(View.INVISIBLE);
            countryView.setVisibility(View.INVISIBLE);
            regionEdit.setVisibility(View.INVISIBLE);
            zipEdit.setVisibility(View.INVISIBLE);
        }

        // 刷新图标尺寸
        adjustCardIconSize();

    }

    /**
     * 调整图标的大小
     */
    private void adjustCardIconSize() {
        // Sizes are derived from the screen width: icons are square with a side of 16.8% of the
        // width, spaces a and c get 8% and space b gets 4.8%. For example, a width of 1080 gives
        // 181 px icons, 86 px for spaces a and c and 51 px for space b.
        int width = 0;
        int height = 0;
        int space = 0;
        DisplayMetrics displayMetrics = DeviceInfo.getDisplayMetrics(this.getApplicationContext());
        // If no metrics are returned, width stays 0 and the layout keeps its own sizes.
        if (displayMetrics != null) {
            width = displayMetrics.widthPixels;
            LogUtil.logError(TAG, "width:" + width);
        }

        // 判断宽度并等比设置
        if (width > 0) {
            float wWidth = width * 1.0f;
            height = (int) (wWidth * 0.168);
            space = (int) (wWidth * 0.08);
            int space2 = (int) (wWidth * 0.048);
            // Resizing is skipped when truncation yields 0 for any size. For example, a width of
            // 10 gives space and space2 of 0.
            if (height > 0 && space > 0 && space2 > 0) {
                int[] iconIds = new int[]{
                        R.id.id_stripe_visa,
                        R.id.id_stripe_mastercard,
                        R.id.id_stripe_mastercard,
                        R.id.id_stripe_jcb,
                        R.id.id_stripe_americanexpress
                };
                for (int iconId : iconIds) {
                    View view = findViewById(iconId);
                    // The layout params are changed in place with no requestLayout. This takes
                    // effect because it runs from onCreate, before the first layout pass measures
                    // the views.
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.height = height;
                    layoutParams.width = height;
                }

                findViewById(R.id.id_stripe_space_a).getLayoutParams().width = space;
                findViewById(R.id.id_stripe_space_b).getLayoutParams().width = space2;
                findViewById(R.id.id_stripe_space_c).getLayoutParams().width = space;
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_btn:
                // The caller receives RESULT_BACK_CODE rather than a default result.
                Intent intent = new Intent(StripePayAty.this, StripePayAty.class);
                setResult(RESULT_BACK_CODE, intent);
                finish();
                break;

            // 点击选择月份
            case R.id.id_tv_valid_month:
                // 257 and 258 tag the picker so its callback knows whether to update the month or
                // the year; the current value is passed as the starting selection.
                showDatePicker(expiryMonth, 257);
                break;

            // 点击选择年份
            case R.id.id_tv_valid_year:
                showDatePicker(expiryYear, 258);
                break;

            // 选择国家
            case R.id.id_spe_country:
                // The chosen country is applied by the region listener inside showCountryPicker,
                // which sets the country field and its label.
                String[] dataArray = getResources().getStringArray(
                        R.array.stripePayCountryList);
                showCountryPicker(this, dataArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                break;

            // 确定支付提交表单信息
            case R.id.id_confirm_pay:
                // All validation and the token request start here.
                submitPayment();
        }
    }

    /**
     * 显示日期选择对话框
     *
     * @param initData  编辑框中当前展示的数字
     * @param pickType  选择类型
     */
    private void showDatePicker(int initData, int pickType) {
        // Any picker already tagged dataFrag is removed in the same transaction before the new one
        // is shown, and adding the transaction to the back stack lets Back pop it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment preFragment = getSupportFragmentManager().findFragmentByTag("dataFrag");
        if (preFragment != null) { // remove existing dialog with same tag
            ft.remove(preFragment);
        }
        ft.addToBackStack(null);

        DatePickerFragment dateFragment = DatePickerFragment
                .newInstance(initData, pickType);
        dateFragment
                .setOnDateSelectedListener(new DatePickerFragment.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int type, int index) {
                        // Month and year share one listener. The type echoed back from newInstance
                        // selects the field, and the label is the number followed by the unit
                        // string.
                        if (257 == type) {
                            expiryMonth = index;
                            // 设置月份
                            expiryMonthView.setText(String.valueOf(index
                                    + getString(R.string.date_month_unit)));
                        } else if (258 == type) {
                            expiryYear = index;
                            focusViewPlaceholder.setText(String.valueOf(index
                                    + getString(R.string.date_year_unit)));
                        }
                    }
                });
        dateFragment.show(ft, "dataFrag");

    }

    /**
     * 加载卡信息
     */
    private void loadCardInfo() {
        // The saved card is encrypted JSON under key_stripe_card_info, the same key saveCardInfo
        // writes. An empty preference, an empty decryption result or a null parse result each
        // leave cardInfo null, so nothing is prefilled.
        String cardInfoString = VpnUtils.getStringPref(getApplicationContext(), "key_stripe_card_info", "");
        if (!TextUtils.isEmpty(cardInfoString)) {
            String jsonStr = VpnUtils.decryptText(cardInfoString, false);
            if (!TextUtils.isEmpty(jsonStr)) {
                StripeCardInfo cardInfo1 = JsonUtils.fromJson2(jsonStr, StripeCardInfo.class);
                if (cardInfo1 != null) {
                    cardInfo = cardInfo1;
                }
            }
        }
    }

    /**
     * 提交支付
     */
    private void submitPayment() {
        // 下面都是对控件内容的检查

        // 持卡人姓名
        String tmpHolderName = holderNameEdit.getText().toString().trim();
        // cardNumber is kept in a field because submitToken later reads it to fill the pay
        // account.
        cardNumber = cardNumberView.getText().toString().trim();
        String cvc = cvcEdit.getText().toString().trim();
        String tmpEmail = emailView.getEditContent().trim();
        String tmpPhone = phoneEdit.getText().toString().trim();
        // holderName is stored in the field because fillCardDetails reads the field, not the local
        // copy above.
        holderName = holderNameEdit.getText().toString().trim();

        // 核对持卡人姓名
        if (nameEnabled && TextUtils.isEmpty(holderName)) {
            ToastUtil.showError(this, holderNameEdit.getHint() + getString(R.string.stripe_info_empty));
            return;
        }

        // 判断卡号是否为空
        if (TextUtils.isEmpty(cardNumber)) {
            ToastUtil.showError(this, cardNumberView.getHint()
                    + getString(R.string.stripe_info_empty));
            return;
        }

        // 判断月份，主要是判断是否选择了月份
        if (expiryMonth <= 0) {
            ToastUtil.showError(this, getString(R.string.common_pls_select)
                    + getString(R.string.date_month));
            return;
        }

        // 判断年，主要是判断是否选择了年
        if (expiryYear <= 0) {
            ToastUtil.showError(this, getString(R.string.common_pls_select)
                    + getString(R.string.date_year));
            return;
        }

        // 通过月、年判断这个有效期是否合规
        if (!DateUtils.isExpiryDataValid(expiryMonth, expiryYear)) {
            ToastUtil.showError(this, getString(R.string.stripe_valid_date)
                    + getString(R.string.stripe_expiry_date_error));
            return;
        }

        // cvc安全码
        if (TextUtils.isEmpty(cvc)) {
            ToastUtil.showError(this, cvcEdit.getHint()
                    + getString(R.string.stripe_info_empty));
            return;
        }

        // 邮箱
        if (emailEnabled) {
            if (TextUtils.isEmpty(tmpEmail)) {
                focusView.requestFocus();
                emailView.setErrState(2);
                return;
            } else {
                if (!VpnUtils.isValidEmail(tmpEmail)) {
                    focusView.requestFocus();
                    emailView.setErrState(2);
                    return;
                } else {
                    // 验证邮箱格式正确，就赋值Email
                    email = tmpEmail;
                }
            }
        }

        // 电话
        if (phoneEnabled) {
            if (TextUtils.isEmpty(tmpPhone)) {
                ToastUtil.showError(this, phoneEdit.getHint()
                        + getString(R.string.stripe_info_empty));
                return;
            } else {
                // A plus sign is allowed only at the start. '+4412' and '4412' pass, while '44+12'
                // is rejected.
                if (!TextUtils.isEmpty(tmpPhone) && !tmpPhone.startsWith("+")
                        && tmpPhone.contains("+")) {
                    ToastUtil.showError(this, phoneEdit.getHint()
                            + getString(R.string.stripe_expiry_date_error));
                    return;
                } else {
                    phone = tmpPhone;
                }
            }
        }

        // 地址
        if (addressEnabled) {
            // 国家
            if (TextUtils.isEmpty(country)) {
                // country gets a value only from the picker, so an address submission needs a
                // selection there first.
                ToastUtil.showError(this,
                        getString(R.string.stripe_country_empty));
                return;
            }

            // 州/省
            state = regionEdit.getText().toString().trim();
            if (TextUtils.isEmpty(state)) {
                ToastUtil.showError(this,
                        regionEdit.getHint()
                                + getString(R.string.stripe_info_empty));
                return;
            }

            // 地址1
            addressLine1 = addressLine1Edit.getText().toString().trim();
            if (TextUtils.isEmpty(addressLine1)) {
                ToastUtil.showError(this,
                        addressLine1Edit.getHint()
                                + getString(R.string.stripe_info_empty));
                return;
            }

            // 地址2
            addressLine2 = addressLine2Edit.getText().toString().trim();

            // 邮编
            zipCode = zipEdit.getText().toString().trim();
            if (TextUtils.isEmpty(zipCode)) {
                ToastUtil.showError(this,
                        zipEdit.getHint()
                                + getString(R.string.stripe_country_empty));
                return;
            }
        }

        // 到这里，就代表检查完毕，控件信息填写完整
        // 显示进度条
        progressMessage.showProgress(this, getString(R.string.common_loading));

        // 生产Stripe的token
        createStripeToken(tmpHolderName, cardNumber, cvc);
    }

    /**
     * 创建Stripe平台的token
     *
     * @param cardName 持卡人姓名
     * @param cardNo   卡号
     * @param cvc      安全码
     */
    public void createStripeToken(String cardName, String cardNo, String cvc) {
        // The Card takes a two-digit year. For example, 2027 becomes "27" through substring(2, 4),
        // then the integer 27.
        Card card = new Card(cardNo, expiryMonth,
                Integer.parseInt(String.valueOf(expiryYear).substring(2, 4)), cvc);

        // 填充持卡人姓名及地址信息
        fillCardDetails(card);

        // validateCard checks every field at once. Only when it fails do the separate checks below
        // run, to pick a specific message, and each of those branches closes the progress dialog.
        if (card.validateCard()) {
            // 卡上的所有字段都是有效的
            try {
                // 为卡片创建临时令牌，该令牌还处理卡片验证
                new Stripe(this).createToken(card, publishKey, new TokenCallback() {
                    // On success the progress dialog stays up; resultHandler closes it when
                    // verification finishes.
                    @Override
                    public void onSuccess(Token token) {
                        LogUtil.logError(TAG, "onSuccess");
                        // A non-null token is sent for order verification, and the card is then
                        // saved for prefilling next time, before verification has reported back.
                        if (token != null) {
                            // 提交令牌
                            submitToken(token.getId());
                            // 保存卡信息
                            saveCardInfo();
                            LogUtil.logError(TAG, "token created");
                        } else {
                            // A null token is reported as a payment event with status 0.
                            Map<String, Object> params = new HashMap<String, Object>(16);
                            params.put("status", 0);
                            params.put("msg", "获得Tokens失败");
                            reportPayEvent(params);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        LogUtil.logError(TAG, "onError");
                        // Stripe errors close the progress dialog and report status 0 with the
                        // exception message.
                        progressMessage.cancelProgress();
                        LogUtil.logError(TAG, error.toString());

                        Map<String, Object> params = new HashMap<String, Object>(16);
                        params.put("status", 0);
                        params.put("msg", error.getMessage());
                        reportPayEvent(params);
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while starting the request are handled the same way as Stripe
                // errors.
                progressMessage.cancelProgress();
                LogUtil.logError(TAG, "createToken失败");
                Map<String, Object> params = new HashMap<String, Object>(16);
                params.put("status", 0);
                params.put("msg", e.getMessage());
                reportPayEvent(params);
            }
        } else if (!card.validateNumber()) {
            ToastUtil.showError(this, "The card number that you entered is invalid");
            progressMessage.cancelProgress();
        } else if (!card.validateExpiryDate()) {
            ToastUtil.showError(this, "The expiration date that you entered is invalid");
            progressMessage.cancelProgress();
        } else if (!card.validateCVC()) {
            ToastUtil.showError(this, "The CVC code that you entered is invalid");
            progressMessage.cancelProgress();
        } else {
            ToastUtil.showError(this, "The card details that you entered are invalid");
            progressMessage.cancelProgress();
        }
    }

    /**
     * 显示弹框
     *
     * @param anchorView 锚点view
     */
    private void showErrorPopup(View anchorView) {
        // The popup uses layout_stripe_pop_down and appears directly under the anchor with no
        // offset.
        CustomPopWindow customPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(R.layout.layout_stripe_pop_down)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .create();
        customPopWindow.showAsDropDown(anchorView, 0, 0);
    }

    /**
     * Copies the name and address into the card only for enabled sections, leaving the other card
     * fields unset. state is passed as the address city.
     */
    private void fillCardDetails(Card card) {
        if (card != null) {
            if (nameEnabled) {
                card.setName(holderName);
            }
            if (addressEnabled) {
                card.setAddressCountry(country);
                card.setAddressCity(state);
                card.setAddressLine1(addressLine1);
                card.setAddressLine2(addressLine2);
                card.setAddressZip(zipCode);
            }
        }
    }

    /**
     * Builds the verification payload: the token id, the goods name as description, and the card
     * number with all whitespace removed. For example, '4242 4242 4242 4242' becomes
     * '4242424242424242'.
     */
    private void submitToken(String token) {
        VerifyData vData = new VerifyData();
        vData.setToken(token);
        if (orderFields != null) {
            vData.setDescription(orderFields.getGoodsName());
        }

        // 去掉卡号里的空白字符
        if (!TextUtils.isEmpty(cardNumber)) {
            vData.setPayAccount(cardNumber.replaceAll("\\s*", ""));
        }

        // 开始校验后台订单数据，并提交给第三方支付平台，然后处理得出支付结果
        AsyncExecutor.execute3(new Runnable() {
            // verifyOrder runs through AsyncExecutor.execute3 and is given resultHandler to
            // deliver its outcome. Its "STRIPE" platform tag matches pay_platform in
            // reportPayEvent.
            @Override
            public void run() {
                // 开始校验后台订单，并提交给第三方支付平台，然后处理得出支付结果
                PayOrderHelper.verifyOrder(StripePayAty.this, vData, orderFields, "STRIPE",
                        resultHandler, "SpeedinVIP");
            }
        });
    }

    /**
     * The Handler is created without an explicit Looper while the activity is built on the main
     * thread, so this callback runs on the main thread and may touch views. message.what 1 means
     * success; any other value is a failure.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            progressMessage.cancelProgress();
            switch (message.what) {
                case 1:
                    break;

                default:
                    break;
            }

            // 返回到订单列表
            goToOrderList();

            // 上传支付结果
            Map<String, Object> params = new HashMap<String, Object>(16);
            // The user goes to the order list on both success and failure. The event carries
            // status 1 with an empty msg, or status 0 with String.valueOf(message.obj), which is
            // "null" when no object was sent.
            if (message.what == 1) {
                params.put("status", 1);
                params.put("msg", "");
            } else {
                params.put("status", 0);
                params.put("msg", String.valueOf(message.obj));
            }
            reportPayEvent(params);

            // Returning true marks the message as handled.
            return true;
        }
    });

    /**
     * 弹出选择国家地区对话框
     *
     * @param context  上下文
     * @param items    选项项
     * @param listener 按键监听器
     */
    private void showCountryPicker(Context context, String[] items,
                                   final DialogInterface.OnClickListener listener) {
        // Uses the same remove-then-show pattern as showDatePicker, under the dialog tag; the
        // current country is passed to newInstance.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment preFragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (preFragment != null) { // remove existing dialog with same tag
            ft.remove(preFragment);
        }
        ft.addToBackStack(null);

        SelectCountryFrag dialog = SelectCountryFrag.newInstance(country, null);
        dialog.setRegionSelectListener(new SelectCountryFrag.RegionSelectListener() {
            @Override
            public void onRegionSelected(Region region) {
                LogUtil.logError(TAG, "选择的国家：" + region.getRegionName());
                // An empty region name is ignored, leaving the previous country in place.
                if (!TextUtils.isEmpty(region.getRegionName())) {
                    countryView.setText(region.getRegionName());
                    country = region.getRegionName();
                }
            }
        });
        dialog.show(ft, "dialog");
    }

    /**
     * This only turns clicking on; with false the button is left as it is.
     */
    private void setConfirmClickable(boolean enabled) {
        if (enabled) {
            confirmPayButton.setClickable(true);
        }
    }

    /**
     * 跳转到订单列表
     */
    private void goToOrderList() {
        // Marks the launch with from=pay, and finish() keeps Back from returning to this form.
        Intent intent = new Intent(this, OrderListAty.class);
        intent.putExtra("from", "pay");
        startActivity(intent);
        finish();
    }

    /**
     * 保存卡信息
     */
    private void saveCardInfo() {
        // Saves only when the user id is non-negative. It stores the card number as shown in the
        // field, the expiry integers and the user id as encrypted JSON under the key loadCardInfo
        // reads, replacing any earlier card.
        long userId = (UserSession.getInstance().getUserId(getApplicationContext())).longValue();
        if (userId >= 0) {
            StripeCardInfo info = new StripeCardInfo();
            info.setCardNum(cardNumberView.getText().toString().trim());
            info.setMonthInt(expiryMonth);
            info.setYearInt(expiryYear);
            info.setUserId(UserSession.getInstance().getUserId(getApplicationContext()));
            String infostr = JsonUtils.toJson2(info);
            VpnUtils.putStringPref(getApplicationContext(), "key_stripe_card_info", VpnUtils.encryptText(infostr, false));
        }
    }

    /**
     * 上传支付事件
     *
     * @param params 参数
     */
    private void reportPayEvent(Map<String, Object> params) {
        // Adds order context to the params and forwards them as a ConfirmPayment event; nothing is
        // sent when params or orderFields is null. Any exception while building or forwarding the
        // event is caught and logged, so reporting cannot interrupt the payment flow.
        try {
            if (params != null && orderFields != null) {
                params.put("pay_platform", "STRIPE");
                params.put("goods_price", Double.valueOf(orderFields.getSalePrice()));
                params.put("order_code", orderFields.getOrderCode());
                params.put("discount_price", Double.valueOf(orderFields.getPreferential()));
                // discount_way is included only when it is non-negative.
                if (orderFields.getDiscountWay() >= 0) {
                    params.put("discount_way", orderFields.getDiscountWay());
                }
                params.put("goods_quantity", orderFields.getGoodsCount());
                // pay_price is the sale price minus the discount as a double. For example, 9.99
                // and 2.00 give about 7.99.
                params.put("pay_price", Double.valueOf(orderFields.getSalePrice()) - Double.valueOf(orderFields.getPreferential()));
                // 上报支付事件
                forwardEvent("ConfirmPayment", params);
            }
        } catch (Exception e) {
            LogUtil.logError(TAG, "上传事件失败");
        }
    }
}
