/*
 * Runs PayAty against the server for each pay way with a freshly placed VIP order. payWith starts
 * it from a bare host activity, waits for the sum to load and presses confirm; each test then
 * follows the SDK screen or answer that way leads to. The PayPal and WeChat paths end in the order
 * list, while PayPal Credit is driven through its WebView client and JavaScript bridge. hook and
 * next from RechargeOrderTest read or change server state and open the next started screen. The
 * last test calls PayOrderHelper directly and records the codes it posts to a Handler.
 */
package in.eltedor.ui;

import static in.eltedor.ui.recharge.RechargeOrderTest.hook;
import static in.eltedor.AppTests.idleUntil;
import static in.eltedor.ui.recharge.RechargeOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import in.eltedor.R;
import in.eltedor.AppServices;
import in.eltedor.AppTests;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.Order;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.PayData;
import in.eltedor.entity.ServiceData;
import in.eltedor.entity.VerifyData;
import in.eltedor.ui.shop.OrderListAty;
import in.eltedor.ui.shop.StripePayAty;
import in.eltedor.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * PayAty with each pay way: the served SDKs are called and fail or cancel offline (Alipay: see
 * RechargeOrderTest, where its failure opens the order list); verify and cancel of an order.
 */
@RunWith(RobolectricTestRunner.class)
public class PayAtyTest {

    /**
     * Set before each test and used for logout, string lookups and started-activity checks.
     */
    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTests.logIn(app, "paid@example.com", "paid123456");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    /** A VIP order placed as MyVipActivity places it, handed on as it hands it to PayAty. */
    private OrderFields placeVipOrder() {
        // The goods line uses fixed ids for a VIP order, and the params carry the logged-in user's
        // id and token from UserSession, so logIn must have run first.
        Map<String, Object> goods = new HashMap<>();
        goods.put("goodsId", 101);
        goods.put("categoryId", 11);
        goods.put("count", 1);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId(app));
        params.put("token", UserSession.getInstance().getToken(app));
        params.put("rootCategoryId", 1);
        params.put("goods", Collections.singletonList(goods));
        // Places the order on the server; the returned fields carry the order code and id that the
        // tests later use for hooks and cancels.
        ServiceData placed = new ServiceApi().fetchServiceData(app, UrlTypeEnum.PlaceOrder, params);
        OrderFields order = new OrderFields(placed.getFields());
        order.setGoodsName("VIP*1");
        order.setGoodsCount(1);
        return order;
    }

    /** PayAty started for the order with the way chosen, its order data loaded, then confirmed. */
    private PayAty payWith(String way, OrderFields order) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PayAty.start(host, way, PayAty.SOURCE_VIP, order);
        // PayAty.start uses startActivityForResult, so the intent is taken from that queue.
        // Robolectric also records it as a plain started activity, and the next line drains that
        // copy so later getNextStartedActivity checks see only PayAty's own starts.
        PayAty pay = Robolectric.buildActivity(PayAty.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(host).getNextStartedActivity();
        TextView sum = pay.findViewById(R.id.id_tv_sum_price);
        // A sum prefixed USD or CNY shows that the order data has arrived; confirming earlier
        // could act without it.
        idleUntil(() -> sum.getText().toString().startsWith("USD") || sum.getText().toString().startsWith("CNY"));
        pay.findViewById(R.id.id_btn_confirm_buy).performClick();
        return pay;
    }

    @Test
    public void payPalOpensItsPageAndItsCancelLeadsToTheOrderListWithTheOrderUnpaid() throws Exception {
        OrderFields order = placeVipOrder();
        PayAty pay = payWith("PAYPAL", order);
        // The PayPal page is started asynchronously, so the test waits for a recorded start before
        // taking its intent.
        idleUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent paypal = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), paypal.getComponent().getClassName());
        // PayPal's page binds the service PayPalHelper started; offline it cannot pay, and the user cancels
        AppServices.runStarted(app, PayPalService.class);
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, paypal).setup().get();
        ShadowLooper.idleMainLooper();
        // Backing out of the page sets RESULT_CANCELED, which is then passed back into PayAty as
        // the answer to its request.
        page.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        shadowOf(pay).receiveResult(paypal, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(OrderListAty.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
        // After the cancel, the server still holds status 1 for the order, the state the test's
        // name calls unpaid.
        assertEquals(1, hook("__test/order?orderCode=" + order.getOrderCode(), null).get("status").getAsInt());
    }

    @Test
    public void weChatIsNotInstalledAndItsLaterAnswerIsHandedOnThroughTheEntryActivity() throws Exception {
        PayAty pay = payWith("WEIXIN", placeVipOrder());
        String notInstalled = app.getString(R.string.pay_wechat_no_install_or_low_version);
        // With no WeChat app installed, this toast appears and PayAty opens the order list.
        idleUntil(() -> notInstalled.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(OrderListAty.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // WeChat answers "cancelled" to the app's entry activity, as the WeChat app would
        PayResp resp = new PayResp();
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        // send produces an activity intent aimed at the entry activity; it is taken from the
        // application's queue and used to build that activity.
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // The entry activity finishes itself after handing the answer on, and PayAty starts the
        // order list a second time.
        assertTrue(entry.isFinishing());
        assertEquals(OrderListAty.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payPalCreditOpensItsPageAndItsCancelEndsThere() throws Exception {
        PayAty pay = payWith("PAYPAL_CREDIT", placeVipOrder());
        PayPalCreditWebActivity web = next(pay, PayPalCreditWebActivity.class);
        PayData links = (PayData) web.getIntent().getSerializableExtra("web_url");
        WebView view = web.findViewById(R.id.pay_pal_credit_activity_wb);
        assertEquals(links.getApprovalUrl(), shadowOf(view).getLastLoadedUrl());
        // Simulates the WebView beginning to load the cancel URL; the activity answers with the
        // cancel toast and finishes.
        shadowOf(view).getWebViewClient().onPageStarted(view, links.getCancelUrl(), null);
        assertEquals(app.getString(R.string.pay_pal_credit_pay_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }

    @Test
    public void payPalCreditsReturnPageWithoutJsonLeavesThePageOpen() throws Exception {
        PayAty pay = payWith("PAYPAL_CREDIT", placeVipOrder());
        PayPalCreditWebActivity web = next(pay, PayPalCreditWebActivity.class);
        PayData links = (PayData) web.getIntent().getSerializableExtra("web_url");
        Object bridge = shadowOf((WebView) web.findViewById(R.id.pay_pal_credit_activity_wb)).getJavascriptInterface("local_obj");
        // setAccessible lets the reflective call through even when the bridge's class is not
        // public.
        java.lang.reflect.Method showSource = bridge.getClass().getMethod("showSource", String.class, String.class);
        showSource.setAccessible(true);
        // The page source holds no JSON, so on the return URL the activity stays open instead of
        // finishing.
        showSource.invoke(bridge, "<html><body>Thank you</body></html>", links.getReturnUrl());
        assertFalse(web.isFinishing());
    }

    @Test
    public void aPayPayloadWithANullKeyIsParsed() {
        // appId is null in the payload; parsing through the pay-data adapter must not fail and
        // must still keep approvalUrl.
        ServiceData data = JsonUtils.fromJsonWithPayDataAdapter("{\"status\":1,\"fields\":{\"payData\":"
                + "{\"appId\":null,\"approvalUrl\":\"http://pay.example/approve\"}}}", ServiceData.class);
        assertEquals("http://pay.example/approve", data.getFields().getPayData().getApprovalUrl());
    }

    @Test
    public void stripeOpensTheCardPageWithTheServedKey() throws Exception {
        PayAty pay = payWith("STRIPE", placeVipOrder());
        idleUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent card = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(StripePayAty.class.getName(), card.getComponent().getClassName());
        // The publish key passed to the card page must be the one the server served.
        assertEquals("pk_test_standin", card.getStringExtra("param_publish_key"));
        // the ways carry their notes from PayCurrency
        android.widget.ListView ways = pay.findViewById(R.id.id_lv_pay_way);
        // Reads the last way in the list, so the served order of the ways decides which way's note
        // is compared.
        idleUntil(() -> "微信支付".equals(((in.eltedor.entity.PayWay) ways.getAdapter().getItem(ways.getAdapter().getCount() - 1)).getDecs()));
    }

    @Test
    public void verifyAndCancelAnswerFromTheOrdersState() throws Exception {
        OrderFields order = placeVipOrder();
        List<Integer> answers = new ArrayList<>();
        // The callback returns add's true, marking each message handled, and answers keeps the
        // message codes in arrival order.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> answers.add(msg.what));
        VerifyData proof = new VerifyData();
        proof.setPaypalId("PAY-standin");
        PayOrderHelper.verifyOrder(app, proof, order, "PAYPAL", handler, PayAty.SOURCE_VIP);
        ShadowLooper.idleMainLooper();
        // Before any payment, verify answers -1.
        assertEquals(Collections.singletonList(-1), answers);

        // only a test's own call marks it paid; then verify confirms and a cancel is refused
        hook("__test/order/paid", "{\"orderCode\":\"" + order.getOrderCode() + "\"}");
        assertTrue(hook("__test/user?email=paid@example.com", null).get("isVip").getAsBoolean());
        PayOrderHelper.verifyOrder(app, proof, order, "PAYPAL", handler, PayAty.SOURCE_VIP);
        Order paid = new Order();
        paid.setOrderId(order.getOrderId());
        PayOrderHelper.cancelOrder(app, paid, handler);
        // a cancelled order cannot be cancelled again
        Order other = new Order();
        other.setOrderId(placeVipOrder().getOrderId());
        PayOrderHelper.cancelOrder(app, other, handler);
        PayOrderHelper.cancelOrder(app, other, handler);
        ShadowLooper.idleMainLooper();
        // Traced: verify after payment gives 1, cancelling the paid order -1, the first cancel of
        // the second order 1, and its repeat -1; with the earlier -1 the list reads -1, 1, -1, 1,
        // -1.
        assertEquals(java.util.Arrays.asList(-1, 1, -1, 1, -1), answers);
    }
}
