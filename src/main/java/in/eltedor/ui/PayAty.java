/*
 * Presents the payment channels allowed for one order, fetches a server-side payment order for the
 * chosen channel, starts that channel's payment flow, and reports the outcome before moving to the
 * order list. start() passes the preselected channel, the source tag and the OrderFields; onCreate
 * builds the channel list from them and prefetches an order. Each network call runs on
 * AsyncExecutor and posts a Message to one of four main-thread handlers: orderHandler stores
 * fieldsData, payHandler retries startPay after credentials are fetched, verifyHandler ends the
 * flow, and currencyHandler fills channel notes. selectedWay, fieldsData, the three credential
 * fields and resultMap are shared by all of these paths.
 */
package in.eltedor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import in.eltedor.BaseActivity;
import in.eltedor.R;
import in.eltedor.adapter.PayWayAdp;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.ServicePath;
import in.eltedor.common.util.pay.AlipayResult;
import in.eltedor.common.util.pay.AlipayTask;
import in.eltedor.common.util.pay.PayPalHelper;
import in.eltedor.common.util.pay.WechatPay;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LogUtil;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.AsyncExecutor;
import in.eltedor.common.util.TimeUtil;
import in.eltedor.common.util.ToastUtil;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.entity.Fields;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.PayInfo;
import in.eltedor.entity.PayMeta;
import in.eltedor.entity.PayWay;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.VerifyData;
import in.eltedor.ui.shop.OrderListAty;
import in.eltedor.ui.shop.StripePayAty;
import in.eltedor.view.AppMessage;
import in.eltedor.common.util.DeviceInfo;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the back and confirm buttons and as the item listener for
 * the channel list.
 */
public class PayAty extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	//<editor-fold defaultstate="collapsed" desc="field & constructor">

	public static final int REQUEST_PAY = 0x331;
	/**
	 * Source tags compared case-insensitively in onItemClick to pick which preference remembers
	 * the last chosen channel.
	 */
	public static final String SOURCE_GOODS = "SpeedinGoods";
	public static final String SOURCE_VIP = "SpeedinVIP";
	private static final String PAY_LIST_TAG = "payListTag";
	/**
	 * Besides being an intent extra key, this key tags each order response's Bundle with the
	 * channel it was requested for.
	 */
	private static final String SELECTED_WAY_KEY = "selectedWay";
	private static final String PARAMS_PLACE_KEY = "paramsPlace";
	private static final String PARAMS_ORDER_INFO_KEY = "paramsOrderInfo";

	// region Views

	private TextView extraFundView, sumPriceView, confirmButton;

	/**
	 * Wraps the same payWays list, so notifyDataSetChanged reflects edits made to those PayWay
	 * objects.
	 */
	private PayWayAdp wayAdapter;

	private AppMessage progressView;

	// endregion
	// region Params

	private final int initialMode = 0, altMode = 1;

	/**
	 * Read from the launching intent; initViews and initPrice dereference it without a check, so
	 * start() must always supply it.
	 */
	private OrderFields orderFields;

	private PayPalHelper payHelper;

	/**
	 * Channels in display order; also read on a background thread by loadCurrencyMeta to build its
	 * request.
	 */
	private List<PayWay> payWays = new ArrayList<>();

	/**
	 * Server order for selectedWay; null means not fetched yet or discarded after a channel
	 * change, in which case confirm fetches it with action 2.
	 */
	private Fields fieldsData;

	/**
	 * getStringExtra returns null when the extra is absent; initViews then treats the way as empty
	 * and picks the first channel.
	 */
	private String paramsPlace = "", selectedWay = "";

	private ArrayList<String> wayNames = new ArrayList<>();

	/**
	 * Filled from stored preferences by loadPayConfig or from the server by fetchPayResource; an
	 * empty value makes the matching startPay branch fetch credentials first.
	 */
	private String paypalId, stripeKey, wechatAppId;

	/**
	 * One map reused for every event; each path clears it, sets status and msg, and reportPayEvent
	 * then adds the order details to it.
	 */
	private HashMap<String, Object> resultMap = new HashMap<>();

	//endregion
	// endregion

	//<editor-fold defaultstate="collapsed" desc="interface">

	public static void start(Activity activity, String selectedWay, String source, OrderFields orderFields){
		
		// The launching activity gets the result under REQUEST_PAY.
		Intent intent = new Intent(activity, PayAty.class);
		intent.putExtra(SELECTED_WAY_KEY, selectedWay);
		intent.putExtra(PARAMS_PLACE_KEY, source);
		intent.putExtra(PARAMS_ORDER_INFO_KEY, orderFields);
		activity.startActivityForResult(intent, REQUEST_PAY);
	}

	//endregion

	//<editor-fold defaultstate="collapsed" desc="override">

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_select_pay);
		Intent intent = getIntent();
		if(intent != null){
			selectedWay = intent.getStringExtra(SELECTED_WAY_KEY);
			paramsPlace = intent.getStringExtra(PARAMS_PLACE_KEY);
			orderFields = (OrderFields) intent.getSerializableExtra(PARAMS_ORDER_INFO_KEY);
		}
		// initViews must run first: initPrice writes to sumPriceView, bindListeners needs
		// confirmButton, and loadCurrencyMeta returns early unless payWays is already filled.
		initViews();
		initPrice();
		bindListeners();
		loadPayConfig();
		// 初始化各币种汇率
		loadCurrencyMeta();
		UserSession session = UserSession.getInstance();
		if (session.isLoggedIn(getApplicationContext())) {
			// Refreshes payment configuration only for a logged-in user whose stored update time
			// is judged stale; a missing time reads as 0. initialMode means a successful refresh
			// posts no message.
			if (VpnUtils.isOver24Hours(VpnUtils.getLongPref(getApplicationContext(), "key_pay_resource_update", 0L))) {
				fetchPayResource(initialMode);
			}
		}
	}

	//重写onActivityResult方法，处理回调
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

		// Every result is logged before being routed by request code.
		LogUtil.logError(logTag, "requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
		// PayPal 支付结果
		if (4097 == requestCode) {
			// Results for request code 4097 go to PayPalHelper, which calls exactly one of the
			// callbacks below.
			payHelper.handleActivityResult(this, requestCode, resultCode, data, new PayPalHelper.PayPalCallback() {
				@Override
				public void onSuccess(String confirmId, String result) {

					// The confirmation id is verified off the main thread; PayOrderHelper reports
					// to verifyHandler, which closes the progress dialog and opens the order list.
					final VerifyData verifyData = new VerifyData();
					verifyData.setPaypalId(confirmId);
					progressView.showProgress(PayAty.this, getString(R.string.common_loading));
					AsyncExecutor.execute3(new Runnable() {

						@Override
						public void run() {

							PayOrderHelper.verifyOrder(PayAty.this, verifyData, orderFields, "PAYPAL", verifyHandler, paramsPlace);
						}
					});

				}

				@Override
				public void onFailure() {

					// Failure, cancel and invalid configuration each report status 0 and leave for
					// the order list; onPending does nothing, so the page stays open.
					resultMap.clear();
					resultMap.put("status", 0);
					resultMap.put("msg", "unlikely failure");
					reportPayEvent(resultMap);
					openOrderList();
				}

				@Override
				public void onCancel() {

					resultMap.clear();
					resultMap.put("status", 0);
					resultMap.put("msg", "用户取消支付");
					reportPayEvent(resultMap);
					openOrderList();
				}

				@Override
				public void onPending() {

				}

				@Override
				public void onInvalidConfiguration() {

					resultMap.clear();
					resultMap.put("status", 0);
					resultMap.put("msg", "invalidPaymentConfiguration");
					reportPayEvent(resultMap);
					openOrderList();
				}
			});
		}

		// Stripe 支付结果
		if (StripePayAty.REQUEST_CODE_PAY == requestCode) {
			// Only the back result code leaves for the order list; any other Stripe result keeps
			// this page.
			if (resultCode == StripePayAty.RESULT_BACK_CODE) {
				// 跳转到订单
				openOrderList();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}

	//endregion

	//<editor-fold defaultstate="collapsed" desc="init view">

	private void initViews(){

		((TextView)findViewById(R.id.actionbar_title)).setText(R.string.select_pay_title);
		findViewById(R.id.actionbar_title_back).setOnClickListener(this);
		ListView payWayList = (ListView) findViewById(R.id.id_lv_pay_way);
		confirmButton = (TextView) findViewById(R.id.id_btn_confirm_buy);
		sumPriceView = (TextView) findViewById(R.id.id_tv_sum_price);
		extraFundView = (TextView) findViewById(R.id.id_tv_extra_fund);
		progressView = new AppMessage();

		payWayList.setOnItemClickListener(this);
		// 解析订单支持的支付方式
		parseWayNames(orderFields.getPayPlatform());
		// Allowlist of channel codes. Names from the order are uppercased and filtered here; for
		// example "alipay|Stripe|CARD" yields ALIPAY, STRIPE.
		List<String> allowPays = Arrays.asList(new String[] {"ALIPAY", "PAYPAL", "WEIXIN", "PAYPAL_CREDIT", "STRIPE" });
		List<String> rawWays = new ArrayList<>();

		if(wayNames.size() > 0){
			for (String way : wayNames) {
				if (TextUtils.isEmpty(way)) {
					continue;
				}
				way = way.toUpperCase();
				if (allowPays.contains(way)) {
					rawWays.add(way);
				}
			}
		}
		// 优先使用本地存储的支付方式顺序
		String config = VpnUtils.getStringPref(this, "pay_way_order", "");
		LogUtil.logError(logTag, "本地存储顺序：" + config);
		List<String> selectWays = null;
		if (!TextUtils.isEmpty(config)) {
			selectWays = JsonUtils.jsonToList(config, String[].class);
		}
		// With no stored order, channels follow the order's own payPlatform sequence. Otherwise
		// the stored sequence wins and is filtered against rawWays: stored ["stripe","ALIPAY"]
		// with rawWays [ALIPAY, STRIPE] gives STRIPE then ALIPAY, and a channel missing from the
		// stored list is not shown.
		if (selectWays == null || selectWays.size() <= 0) {
			for (String rawWay : rawWays) {
				if (!TextUtils.isEmpty(rawWay)) {
					PayWay pay = new PayWay();
					pay.setName(rawWay);
					pay.setDisplayName(VpnUtils.getPayDisplayName(pay.getName()));
					pay.setLogoResId(VpnUtils.getPayLogoRes(pay.getName()));
					payWays.add(pay);
				}
			}
		} else {
			for (String rawWay : selectWays) {
				if (TextUtils.isEmpty(rawWay)) {
					continue;
				}
				rawWay = rawWay.toUpperCase();
				if (rawWays.contains(rawWay)) {
					PayWay pay = new PayWay();
					pay.setName(rawWay);
					pay.setDisplayName(VpnUtils.getPayDisplayName(pay.getName()));
					pay.setLogoResId(VpnUtils.getPayLogoRes(pay.getName()));
					payWays.add(pay);
				}
			}
		}
		LogUtil.logError(logTag, "way List:" + payWays);
		wayAdapter = new PayWayAdp(this, payWays);
		payWayList.setAdapter(wayAdapter);

		// 设置默认选中
		if (!TextUtils.isEmpty(selectedWay)) {
			// The passed-in way is highlighted as given; it is not checked against payWays.
			wayAdapter.setSelectWay(selectedWay);
		} else {
			if (payWays.size() > 0) {
				PayWay way = payWays.get(0);
				if (way != null) {
					wayAdapter.setSelectWay(way.getName());
					selectedWay = way.getName();
				} else {
					wayAdapter.notifyDataSetChanged();
				}
			}
		}
		// Prefetch with action 1 only fills the price labels; payment starts only on confirm.
		if(!TextUtils.isEmpty(selectedWay)) {
			requestPayOrder(selectedWay, 1);
		}
	}

	private void bindListeners(){

		confirmButton.setOnClickListener(this);
	}

	//</editor-fold>

	private void initPrice() {
		// Until an order response arrives, the base sale price is shown with the generic currency
		// label; refreshPriceViews later replaces it with the server's currency and amount.
		payHelper = PayPalHelper.getInstance();
		sumPriceView.setText(getString(R.string.common_currency) + " " + orderFields.getSalePrice());
	}

	/**
	 * Stored credentials are decrypted, and a field is set only when both the stored and decrypted
	 * text are non-empty, so a blank or undecryptable value leaves it null and forces a server
	 * fetch later.
	 */
	private void loadPayConfig() {
		String paypalConfig = VpnUtils.getStringPref(getApplicationContext(), "key_pay_cfg_paypal_id", "");
		String wechatConfig = VpnUtils.getStringPref(getApplicationContext(), "key_pay_we_chat_app_id", "");
		String stripeConfig = VpnUtils.getStringPref(getApplicationContext(), "key_pay_stripe_key", "");
		if (!TextUtils.isEmpty(paypalConfig)) {
			paypalConfig = VpnUtils.decryptText(paypalConfig, false);
			if (!TextUtils.isEmpty(paypalConfig)) {
				paypalId = paypalConfig;
			}
		}
		if (!TextUtils.isEmpty(wechatConfig)) {
			wechatConfig = VpnUtils.decryptText(wechatConfig, false);
			if (!TextUtils.isEmpty(wechatConfig)) {
				wechatAppId = wechatConfig;
			}
		}
		if (!TextUtils.isEmpty(stripeConfig)) {
			stripeConfig = VpnUtils.decryptText(stripeConfig, false);
			if (!TextUtils.isEmpty(stripeConfig)) {
				stripeKey = stripeConfig;
			}
		}
	}

	// ==== 支付方式列表 Start ==== //

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Re-tapping the current channel does nothing once its order has loaded; otherwise the
		// order is fetched again.
		if (position >= 0 && position < payWays.size()) {
			PayWay way = payWays.get(position);
			boolean reGet = selectedWay.equalsIgnoreCase(way.getName());
			if (!reGet || fieldsData == null) {
				// 支付方式改变或尚无订单数据时重新获取
				selectedWay = way.getName();
				wayAdapter.setSelectWay(way.getName());
				// Old order data and labels are cleared before the request, so a confirm tap
				// during loading fetches with action 2 instead of paying with another channel's
				// order.
				fieldsData = null;
				extraFundView.setText("");
				sumPriceView.setText("");
				requestPayOrder(selectedWay, 1);
				wayAdapter.setSelectWay(way.getName());
				// The choice is remembered per source, so goods and VIP purchases keep separate
				// defaults.
				if(SOURCE_GOODS.equalsIgnoreCase(paramsPlace)) {
					VpnUtils.putStringPref(this, "buy_goods_select_way", way.getName());
				} else if(SOURCE_VIP.equalsIgnoreCase(paramsPlace)) {
					VpnUtils.putStringPref(this, "buy_vip_select_way", way.getName());
				}
				confirmButton.setClickable(true);
				confirmButton.setBackgroundColor(ContextCompat.getColor(this, R.color.cl2fc78e));
			}
		}
	}

	// ==== 支付方式列表 End ==== //

	@Override
	public void onClick(View view) {

		// Confirm pays at once when the order is ready; otherwise action 2 makes orderHandler
		// start payment when the order arrives.
		switch (view.getId()) {
			case R.id.actionbar_title_back :
				finish();
				break;
			case R.id.id_btn_confirm_buy :
				if(fieldsData != null){
					startPay(fieldsData);
				} else {
					requestPayOrder(selectedWay, 2);
				}
				break;
		}
	}

	private void validateAmount(String priceText, String currency) {

		if (!TextUtils.isEmpty(priceText)) {
			BigDecimal sumPrice = new BigDecimal(priceText);
		}
	}

	/** 获取支付系统资源配置 */
	private void fetchPayResource(final int mode) {
		// Runs on a background thread. Success stores the three credentials in fields and
		// preferences; in initialMode it returns without a message, while altMode posts to
		// payHandler, which retries startPay. Codes: 1 success, 4098 empty fields, 4097 no
		// response, otherwise the server status with its message.
		AsyncExecutor.execute3(new Runnable() {
			@Override
			public void run() {

				Map<String, Object> params = new HashMap<>(0);
				params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
				params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
				params.put("edition", "MAJOR");
				ServiceData serviceData = new ServiceApi().fetchServiceData(PayAty.this, ServicePath.UrlTypeEnum.PayResource, params);
				Message msg = payHandler.obtainMessage();
				// The mode travels in arg1 so payHandler knows whether a progress dialog was shown
				// and whether to retry payment.
				msg.arg1 = mode;
				if (serviceData != null) {
					if (serviceData.getStatus() == 1) {
						if (serviceData.getFields() != null) {
							paypalId = serviceData.getFields().getClientId();
							stripeKey = serviceData.getFields().getPublishKey();
							wechatAppId = serviceData.getFields().getAppId();
							// 将数据保存
							LoginUtil.savePayConfig(getApplicationContext(), serviceData.getFields());
							msg.what = 1;// 成功
							if (mode == initialMode) {
								return; // 预加载跳过
							}
						} else {
							msg.what = 4098;// 服务端返回为空
						}
					} else {
						msg.what = serviceData.getStatus();
						msg.obj = serviceData.getMsg();// 异常信息
					}
				} else {
					msg.what = 4097;// 网络错误
				}
				payHandler.sendMessage(msg);
			}
		});
	}

	// region 输入值

	private void parseWayNames(String nameText) {

		// Splits on a literal bar (escaped for the regex); "A||B" gives A, empty, B, and the empty
		// entry is skipped in initViews. Empty text adds nothing.
		if (!TextUtils.isEmpty(nameText)) {
			String[] result = nameText.split("\\|");
			if (result != null && result.length > 0) {
				wayNames.addAll(Arrays.asList(result));
			}
		}
	}

	//endregion

	// region 请求网络

	/** 获取 订单 */
	private void requestPayOrder(final String payWay, final int action) {

		// Progress is shown on the main thread before the background request; orderHandler always
		// cancels it.
		progressView.showProgress(this, getString(R.string.common_loading));
		AsyncExecutor.execute3(new Runnable() {
			public void run() {

				// A null goods name is sent as an empty subject.
				String orderName = TextUtils.isEmpty(orderFields.getGoodsName()) ? "" : orderFields.getGoodsName();
				Map<String, Object> params = new HashMap<>();
				params.put("userId", UserSession.getInstance().getUserId(getApplicationContext()));
				params.put("token", UserSession.getInstance().getToken(getApplicationContext()));
				params.put("payPlatform", payWay);
				params.put("orderCode", orderFields.getOrderCode());
				params.put("orderId", orderFields.getOrderId());
				params.put("subject", orderName);
				params.put("time", TimeUtil.currentTime());
				params.put("lang", DeviceInfo.getLocale(getApplicationContext()));
				ServiceData serviceData = new ServiceApi().fetchServiceDataParsedByD(getApplicationContext(), ServicePath.UrlTypeEnum.PayOrder, params);
				// Codes sent to orderHandler: 1 with the order in obj, 258 for empty fields, 257
				// for no response, otherwise the server status and message.
				Message msg = orderHandler.obtainMessage();
				if (serviceData != null) {
					if (serviceData.getStatus() == 1) {
						if (serviceData.getFields() != null) {
							msg.what = 1; // 成功
							msg.arg1 = action;
							msg.obj = serviceData.getFields();
							// Tags the response with its channel so orderHandler can drop a reply
							// that arrives after the user switched channels.
							msg.getData().putString(SELECTED_WAY_KEY, payWay);
						} else {
							msg.what = 258; // 返回为空
						}
					} else {
						msg.what = serviceData.getStatus();
						msg.obj = serviceData.getMsg();// 异常信息
					}
				} else {
					msg.what = 257;// 网络错误
				}
				orderHandler.sendMessage(msg);
			}
		});
	}

	// endregion

	// region 处理结果

	/** 刷新界面上的各"label"信息 */
	private void refreshPriceViews() {

		// Uses the server's currency name: currency "USD" and sale price "9.99" show "USD 9.99"; a
		// missing price or brokage clears its label.
		if (fieldsData != null) {
			// 总金额
			if(!TextUtils.isEmpty(fieldsData.getSalePrice())) {
				sumPriceView.setText(String.valueOf(fieldsData.getCurrencyName() + " " + fieldsData.getSalePrice()));
			} else {
				sumPriceView.setText("");
			}
			// 额外费用
			if (!TextUtils.isEmpty(fieldsData.getBrokage())) {
				extraFundView.setText(String.valueOf(getString(R.string.pay_own_service_charge) + " " + fieldsData.getCurrencyName() + " " + fieldsData.getBrokage()));
			} else {
				extraFundView.setText("");
			}
		}
	}

	/** 开始支付 */
	private void startPay(final Fields fields) {

		if (fields != null) {
			onSalePriceChanged(fields.getSalePrice()); // 商品价格变化
		}
		// Dispatches on selectedWay case-insensitively; a value outside these five channels does
		// nothing.
		if ("PAYPAL".equalsIgnoreCase(selectedWay)) { // Paypal
			startPaypal(fields);
		} else if ("PAYPAL_CREDIT".equalsIgnoreCase(selectedWay)) {
			// Opens the web payment page, passing the payData object as "web_url"; no result is
			// handled for this channel here.
			if (fields.getPayData() != null) {
				LogUtil.logWarn(logTag, "payData url ===" + fields.getPayData().getApprovalUrl());
				Intent intent = new Intent(this, PayPalCreditWebActivity.class);
				intent.putExtra("from", "vip");
				intent.putExtra("web_title", getString(R.string.select_pay_way_pay_pal_credit));
				intent.putExtra("web_url", fields.getPayData());
				startActivity(intent);
			}
		} else if ("WEIXIN".equalsIgnoreCase(selectedWay)) { // WeChat
			startWechat(fields);
		} else if ("ALIPAY".equalsIgnoreCase(selectedWay)) {
			// Requires non-empty strA in payData. A result with a sign is verified against
			// selectedWay; a missing sign sends -1, which verifyHandler handles in its default
			// branch before opening the order list.
			if (fields != null && fields.getPayData() != null) {
				if (!TextUtils.isEmpty(fields.getPayData().getStrA())) {
					new AlipayTask(this, fields.getPayData().getStrA(), new AlipayTask.AlipayCallback() {
						@Override
						public void onSuccess(AlipayResult result) {
							LogUtil.logError(logTag, "onSuccess result:" + result);
							progressView.showProgress(PayAty.this, getString(R.string.common_loading));
							if (result != null && !TextUtils.isEmpty(result.getSign())) {
								final VerifyData verifyData = new VerifyData();
								verifyData.setSign(result.getSign());
								verifyData.setVerification(result.getVerification());
								AsyncExecutor.execute3(new Runnable() {
									@Override
									public void run() {
										PayOrderHelper.verifyOrder(PayAty.this, verifyData, orderFields, selectedWay, verifyHandler, paramsPlace);
									}
								});
							} else {
								verifyHandler.sendEmptyMessage(-1);
							}
						}

						@Override
						public void onCancel() {
							// Cancel, error and pending only report the event; unlike the
							// verification path, the page stays open.
							resultMap.clear();
							resultMap.put("status", 0);
							resultMap.put("msg", "用户取消支付");
							reportPayEvent(resultMap);
						}

						@Override
						public void onError(int status, String msg) {

							resultMap.clear();
							resultMap.put("status", 0);
							resultMap.put("msg", msg);
							reportPayEvent(resultMap);
						}

						@Override
						public void onPending() {

							resultMap.clear();
							resultMap.put("status", 0);
							resultMap.put("msg", "等待支付结果");
							reportPayEvent(resultMap);
						}
					}).pay();
				}
			}
		} else if ("STRIPE".equalsIgnoreCase(selectedWay)) { // Stripe
			// Missing key triggers an altMode fetch; payHandler then calls startPay again and
			// reaches the else branch.
			if (TextUtils.isEmpty(stripeKey)) {
				progressView.showProgress(this, getString(R.string.common_loading));
				fetchPayResource(altMode);
			} else {
				Intent intent = new Intent(this, StripePayAty.class);
				intent.putExtra("order_params", orderFields);
				intent.putExtra("param_publish_key", stripeKey);
				startActivityForResult(intent, StripePayAty.REQUEST_CODE_PAY);
			}
		}
	}

	private void startPaypal(Fields fields) {
		if (TextUtils.isEmpty(paypalId)) {
			progressView.showProgress(this, getString(R.string.common_loading));
			fetchPayResource(altMode);
		} else {
			// The client id is applied and the service started on each payment before building
			// PayInfo; the result returns through onActivityResult.
			payHelper.initialize(paypalId);
			payHelper.startService(this);
			PayInfo order = new PayInfo();
			// Currency comes from payData strA, price from the server order, and code and
			// description from the original OrderFields.
			order.setCurrency(fields.getPayData().getStrA());
			order.setDesc(orderFields.getGoodsName());
			order.setOrderCode(orderFields.getOrderCode());
			order.setOrderId(String.valueOf(fields.getOrderId()));
			order.setPrice(fields.getSalePrice());
			LogUtil.logError(logTag, "payPal order info:" + order);
			payHelper.pay(this, order);
		}
	}

	private void startWechat(final Fields fields) {
		if (TextUtils.isEmpty(wechatAppId)) {
			progressView.showProgress(this, getString(R.string.common_loading));
			fetchPayResource(altMode);
		} else {
			// The app id is applied before every payment, so a refreshed id takes effect
			// immediately.
			WechatPay.init(getApplicationContext(), wechatAppId);
			WechatPay.getInstance().pay(fields, new WechatPay.WeChatCallback() {

				@Override
				public void onSuccess() {

					resultMap.clear();
					resultMap.put("status", 1);
					resultMap.put("msg", "");
					reportPayEvent(resultMap);
					// 跳转到订单
					openOrderList();
				}

				@Override
				public void onError(int errCode) {

					// Error codes 1, 2 and 3 each report status 0 with their own message; any
					// other code reports nothing, but every error still opens the order list.
					switch (errCode) {
						case 1 :
							ToastUtil.show(PayAty.this.getApplication(), getString(R.string.pay_wechat_no_install_or_low_version));
							//未安装微信或微信版本过低
							resultMap.clear();
							resultMap.put("status", 0);
							resultMap.put("msg", "未安装微信或微信版本过低");
							reportPayEvent(resultMap);
							break;
						case 2 :
							//参数错误
							resultMap.clear();
							resultMap.put("status", 0);
							resultMap.put("msg", "参数错误");
							reportPayEvent(resultMap);
							break;
						case 3 :
							//支付失败
							resultMap.clear();
							resultMap.put("status", 0);
							resultMap.put("msg", "支付失败");
							reportPayEvent(resultMap);
							break;
					}
					// 跳转到订单
					openOrderList();
				}

				@Override
				public void onCancel() {

					resultMap.clear();
					resultMap.put("status", 0);
					resultMap.put("msg", "用户取消支付");
					reportPayEvent(resultMap);
					// 跳转到订单
					openOrderList();
				}
			});
		}
	}

	private void showPayError(int errCode, String errMsg) {
		// Only code -1002 produces a toast; any other code is ignored.
		if (errCode == -1002) {
			ToastUtil.show(PayAty.this, getString(R.string.my_vip_google_play_pay_err));
		}
	}

	// endregion

	private void onSalePriceChanged(String price) {

	}

	/**
	 * Progress is cancelled only for altMode, the only mode that shows one; a failed initialMode
	 * refresh still reaches the toasts below.
	 */
	private Handler payHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (msg.arg1 == altMode) {
				progressView.cancelProgress();
			}
			switch (msg.what) {
				case -5 :
					showTokenError();
					break;
				case 1 : // success
					if (msg.arg1 == altMode) {
						// A refresh without a loaded order just ends; confirm will fetch it later.
						if(fieldsData == null){
							break;
						}
						// If the refreshed config still lacks the key for the chosen channel, a
						// server error is shown instead of calling startPay, which would otherwise
						// fetch again and loop.
						boolean isNull = "PAYPAL".equalsIgnoreCase(selectedWay) && TextUtils.isEmpty(paypalId)
								|| "STRIPE".equalsIgnoreCase(selectedWay) && TextUtils.isEmpty(stripeKey)
								|| "WEIXIN".equalsIgnoreCase(selectedWay) && TextUtils.isEmpty(wechatAppId);
						if (isNull) {
							ToastUtil.show(PayAty.this, getString(R.string.common_bad_server));
						} else {
							startPay(fieldsData);
						}
					}
					break;
				case 4097 :
					ToastUtil.show(PayAty.this, getString(R.string.common_bad_net));
					break;
				case 4098 :
					ToastUtil.show(PayAty.this, getString(R.string.common_bad_server));
					break;
				default :
					ToastUtil.showError(PayAty.this, (String) msg.obj);
					break;
			}
			return true;
		}
	});

	/**
	 * Every response closes the progress dialog; every failure branch reports status 0 and shows a
	 * toast.
	 */
	private Handler orderHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			progressView.cancelProgress();
			switch (msg.what) {
				case -5 :
					resultMap.clear();
					resultMap.put("status", 0);
					resultMap.put("msg", msg.obj != null ? String.valueOf(msg.obj) : "");
					reportPayEvent(resultMap);
					showTokenError();
					break;
				case 1 : // success
					// Drops stale replies: choosing ALIPAY then STRIPE quickly leaves an
					// ALIPAY-tagged response that no longer matches selectedWay.
					if (!TextUtils.equals(selectedWay, msg.getData().getString(SELECTED_WAY_KEY))) {
						break;
					}
					fieldsData = (Fields) msg.obj;
					refreshPriceViews();
					// 点击确认购买时获取到订单后直接支付
					if (msg.arg1 == 2) {
						startPay(fieldsData);
					}
					break;
				case 257 :
					resultMap.clear();
					resultMap.put("status", 0);
					resultMap.put("msg", getString(R.string.common_bad_net));
					reportPayEvent(resultMap);
					ToastUtil.show(PayAty.this, getString(R.string.common_bad_net));
					break;
				case 258 :
					resultMap.clear();
					resultMap.put("status", 0);
					resultMap.put("msg", getString(R.string.common_bad_server));
					reportPayEvent(resultMap);
					ToastUtil.show(PayAty.this, getString(R.string.common_bad_server));
					break;
				default :
					resultMap.clear();
					resultMap.put("status", 0);
					resultMap.put("msg", msg.obj != null ? String.valueOf(msg.obj) : "");
					reportPayEvent(resultMap);
					ToastUtil.showError(PayAty.this, (String) msg.obj);
					break;
			}
			return true;
		}
	});

	private Handler verifyHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			progressView.cancelProgress();
			switch (msg.what) {
				case -5 :
					showTokenError();
					break;
				case 1 : // success
					break;
				case 257 :
					ToastUtil.show(PayAty.this, getString(R.string.common_bad_net));
					break;
				default :
					ToastUtil.showError(PayAty.this, (String) msg.obj);
					break;
			}
			// 无论验证结果如何，都进入订单页
			openOrderList();
			// The map is reset before the verification result is reported, so values from earlier
			// reports do not remain in it.
			resultMap.clear();
			// A failure with no obj reports msg as the text "null", since String.valueOf is
			// applied to a null object.
			if (msg.what == 1) { // success
				resultMap.put("status", 1);
				resultMap.put("msg", "");
			} else {
				resultMap.put("status", 0);
				resultMap.put("msg", String.valueOf(msg.obj));
			}
			reportPayEvent(resultMap);
			return true;
		}
	});

	private Handler currencyHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only a success message is acted on; the failure message posted by loadCurrencyMeta
			// keeps what at 0 and is ignored.
			switch (msg.what) {
				case 1 : // 请求成功
					List<PayMeta> payMetas = (List<PayMeta>) msg.obj;
					for (PayWay way: payWays) {
						for (PayMeta meta: payMetas) {
							// Each channel takes the note of the first metadata entry whose
							// platform matches case-insensitively; channels with no match keep
							// their description.
							if (way.getName().equalsIgnoreCase(meta.getPayPlatform())) {
								way.setDecs(meta.getNote());
								break;
							}
						}
					}
					wayAdapter.notifyDataSetChanged();
					break;
			}
			return true;
		}
	});

	/** 获取各币种汇率 */
	private void loadCurrencyMeta() {
		// Skipped when no channels are listed; the handler also needs payWays to be the list the
		// adapter shows.
		if (payWays.size() > 0) {
			AsyncExecutor.execute3(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> params = new HashMap<>();
					List<String> payPlatform = new ArrayList<>();
					for (PayWay way: payWays) {
						if (!TextUtils.isEmpty(way.getName())) {
							payPlatform.add(way.getName());
						}
					}
					if (payPlatform.size() > 0) {
						params.put("payPlatform", payPlatform);
						ServiceData serviceData = new ServiceApi().fetchServiceData(getApplicationContext(), ServicePath.UrlTypeEnum.PayCurrency, params);
						Message msg = currencyHandler.obtainMessage();
						// obtainMessage starts with what 0, so any failure still posts a message
						// that currencyHandler ignores.
						if (serviceData != null) {
							if (serviceData.getStatus() == 1
									&& serviceData.getFields() != null
									&& serviceData.getFields().getPayMetadata() != null
									&& serviceData.getFields().getPayMetadata().size() > 0) {

								List<PayMeta> payMetas = serviceData.getFields().getPayMetadata();
								for (PayMeta meta: payMetas) {
									// Ratios are turned into percentage text before reaching the
									// main thread.
									meta.setRatio(formatRatio(meta.getRatio()));
								}
								msg.what = 1;
								msg.obj = payMetas;
							}
						}
						currencyHandler.sendMessage(msg);
					}
				}
			});
		}
	}

    /**
     * 格式化汇率格式
     */
	private String formatRatio(String ratio) {
		// Empty or unparseable input becomes 0, giving "0%"; "0.1234" gives about "12.34%"
		// depending on locale, since the percent format multiplies by 100 and keeps at most two
		// fraction digits.
		double value = 0;
		try {
			if (!TextUtils.isEmpty(ratio)) {
				value = Double.valueOf(ratio);
			}
		} catch (Exception e) {
		}
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMaximumFractionDigits(2);
		return format.format(value);
	}

	/**
	 * 跳转到订单列表
	 */
	public void openOrderList() {
		// Finishes this activity after launching, so back from the order list does not return to
		// the payment page.
		Intent intent = new Intent(this, OrderListAty.class);
		intent.putExtra("from", "pay");
		startActivity(intent);
		finish();
	}

	/**
	 * 支付结果上传统计事件
	 */
	private void reportPayEvent(Map<String, Object> content) {
		try {
			// Fills the caller's map in place, so it holds order details until the next caller
			// clears it.
			if (content == null || orderFields == null) {
				return;
			}
			content.put("pay_platform", selectedWay != null ? selectedWay : "");
			// Prices are parsed from strings; a null or non-numeric value throws, the catch logs
			// it, and no event is sent.
			content.put("goods_price", Double.valueOf(orderFields.getSalePrice()));
			content.put("order_code", orderFields.getOrderCode());
			content.put("discount_price", Double.valueOf(orderFields.getPreferential()));
			// A negative discount way is left out of the event.
			if (orderFields.getDiscountWay() >= 0) {
				content.put("discount_way", orderFields.getDiscountWay());
			}
			content.put("goods_quantity", orderFields.getGoodsCount());
			// Paid amount is sale price minus discount: "10.0" and "2.5" give 7.5.
			content.put("pay_price", Double.valueOf(orderFields.getSalePrice()) - Double.valueOf(orderFields.getPreferential()));
			forwardEvent("ConfirmPayment", content);
		} catch (Exception e) {
			LogUtil.logError(logTag, "上传事件失败");
		}
	}

}
