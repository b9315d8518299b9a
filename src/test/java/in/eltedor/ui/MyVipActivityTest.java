/*
 * Drives the VIP page the way a user reaches it, from MainActivity through MineAty, against a
 * server whose __test endpoints, reached through hook, flip module switches and read back user and
 * order records. The same buyer is logged in before each test and out after it. The Play cases
 * register a billing service with Robolectric so the page's bind succeeds, then hand
 * onActivityResult the result a purchase page would return. Other cases go through the coupon
 * dialog and SelectCouponActivity to PayAty, place an order straight through ServiceApi, or show
 * the subscription help dialog.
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
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Base64;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;

import in.eltedor.R;
import in.eltedor.AppTests;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.ui.user.MineAty;
import in.eltedor.view.SelectOrderCouponDialog;
import in.eltedor.view.SweetAlert.VipSubDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The VIP page: plans, Google Play (with and without a Play Store), and the other pay ways with coupons through PayAty. */
@RunWith(RobolectricTestRunner.class)
public class MyVipActivityTest {

    /**
     * Set before each test and used by every helper and test for prefs, strings and shadows.
     */
    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTests.logIn(app, "vipbuyer@example.com", "vipbuyer123");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    /** Launcher -> Me -> My VIP, once the module switches are loaded. */
    private MyVipActivity openVipPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Waits until the module switches have loaded, marked by a nonzero success time, so the
        // switch set by openGooglePlayPage is in effect before the VIP page opens.
        idleUntil(() -> VpnUtils.getLongPref(app, "module_control_success_time", 0L) > 0);
        main.findViewById(R.id.id_nav_item_me).performClick();
        MineAty mine = next(main, MineAty.class);
        mine.findViewById(R.id.id_sv_myvip).performClick();
        MyVipActivity vip = next(mine, MyVipActivity.class);
        ListView plans = vip.findViewById(R.id.id_vip_goods_list);
        // Two plans in the list show that the goods request has answered; the item positions 0 and
        // 1 used by the tests index into these.
        idleUntil(() -> plans.getAdapter().getCount() == 2);
        return vip;
    }

    /** The VIP page with the pay platform switch off: a plan goes to Google Play. */
    private MyVipActivity openGooglePlayPage() throws Exception {
        // The switch is turned back on in finally even when opening fails, so later tests see it
        // on again.
        hook("__test/module", "{\"module\":\"vip.change.pay.platform\",\"open\":false}");
        try {
            return openVipPage();
        } finally {
            hook("__test/module", "{\"module\":\"vip.change.pay.platform\",\"open\":true}");
        }
    }

    @Test
    public void withThePayPlatformSwitchOffThePlansGoToGooglePlayWhichAnswersUnavailable() throws Exception {
        MyVipActivity vip = openGooglePlayPage();
        // With the switch off the payment chooser is hidden, so a plan tap goes to Play.
        assertEquals(View.GONE, vip.findViewById(R.id.id_vip_payment_select).getVisibility());
        ListView plans = vip.findViewById(R.id.id_vip_goods_list);
        // No billing service is installed in this test, so the tap ends in the Play payment error
        // toast and the buyer stays non-VIP.
        plans.performItemClick(null, 0, 0);
        String unavailable = app.getString(R.string.my_vip_google_play_pay_err);
        idleUntil(() -> unavailable.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(hook("__test/user?email=vipbuyer@example.com", null).get("isVip").getAsBoolean());
    }

    /**
     * The host's part when a Play Store is installed: its billing service resolves and the app's
     * bind gets its binder. This one supports billing and hands out a purchase page that pays
     * nothing; what the page returns is the test's own call.
     */
    private void installPlayBilling() {
        // Both the resolve entry and the bind mapping below are keyed on this Intent, action and
        // package together.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // FLAG_IMMUTABLE is given because newer platform levels refuse a PendingIntent without a
        // mutability flag; the page is only recorded as a request, not run.
        PendingIntent page = PendingIntent.getActivity(app, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE);
        // Ties the bind Intent to a component and this binder, so the app's bindService connects
        // to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), new IInAppBillingService.Stub() {
                    @Override
                    public int isBillingSupported(int apiVersion, String packageName, String type) {
                        return 0;
                    }

                    @Override
                    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                        // The page unpacks this Bundle and launches BUY_INTENT for a result, which
                        // buyFirstPlan then finds as the activity's last IntentSender request.
                        Bundle buy = new Bundle();
                        buy.putInt("RESPONSE_CODE", 0);
                        buy.putParcelable("BUY_INTENT", page);
                        return buy;
                    }

                    @Override
                    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                        return 8;
                    }
                });
    }

    /** Picks the first plan on the Google Play page and returns the Play purchase page's request. */
    private ShadowActivity.IntentSenderRequest buyFirstPlan(MyVipActivity vip) throws Exception {
        ((ListView) vip.findViewById(R.id.id_vip_goods_list)).performItemClick(null, 0, 0);
        // idleUntil runs queued work until the page has asked for the purchase page; reading the
        // request right after the click could find null.
        idleUntil(() -> shadowOf(vip).getLastIntentSenderRequest() != null);
        return shadowOf(vip).getLastIntentSenderRequest();
    }

    /**
     * Asks the order list for a one-entry first page and returns that entry's code, which callers
     * take as the order the Play purchase placed.
     */
    private String newestOrderCode() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", in.eltedor.common.util.UserSession.getInstance().getUserId(app));
        params.put("token", in.eltedor.common.util.UserSession.getInstance().getToken(app));
        params.put("page", 1);
        params.put("pageSize", 1);
        return new ServiceApi().fetchServiceDataParsedByC(app, UrlTypeEnum.OrderList, params).getFields().getOrders().get(0).getOrderCode();
    }

    @Test
    public void cancellingThePlayPurchasePageCancelsTheOrder() throws Exception {
        installPlayBilling();
        MyVipActivity vip = openGooglePlayPage();
        ShadowActivity.IntentSenderRequest page = buyFirstPlan(vip);
        // The result is handed straight to the activity with the request code it used for the
        // purchase page, because Robolectric does not run that page.
        vip.onActivityResult(page.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        String code = newestOrderCode();
        // The order record is polled until its status reads 10 instead of being checked once.
        idleUntil(() -> hook("__test/order?orderCode=" + code, null).get("status").getAsInt() == 10);
    }

    @Test
    public void aPlayPurchaseWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
        // the pay keys as the login page stores them, so the page hands the helper the Play key
        PayOrderHelper.loadPayResource(app);
        // Polls until the Play key is stored, so the page has it when it checks the purchase.
        idleUntil(() -> !VpnUtils.getStringPref(app, "key_pay_google_public_key", "").isEmpty());
        installPlayBilling();
        MyVipActivity vip = openGooglePlayPage();
        ShadowActivity.IntentSenderRequest page = buyFirstPlan(vip);
        // RESULT_OK with purchase data for VIP-1M and a signature that the test expects not to
        // verify, so the page must refuse it before any server call.
        vip.onActivityResult(page.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"VIP-1M\",\"purchaseToken\":\"token\"}")
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(new byte[256], Base64.NO_WRAP)));
        // refused at once with the Play payment error: the verify request (PayVerify) is never sent
        assertEquals(app.getString(R.string.my_vip_google_play_pay_err), ShadowToast.getTextOfLatestToast());
        // Status 1 is the same value a freshly placed order shows in the PayAty test, so the order
        // was left untouched.
        assertEquals(1, hook("__test/order?orderCode=" + newestOrderCode(), null).get("status").getAsInt());
    }

    @Test
    public void withTheSwitchOnTheOtherWaysTakeACouponAndGoThroughPayAty() throws Exception {
        MyVipActivity vip = openVipPage();
        // With the switch on, the payment chooser shows and a plan tap opens the coupon dialog
        // instead of Play.
        assertEquals(View.VISIBLE, vip.findViewById(R.id.id_vip_payment_select).getVisibility());
        ListView plans = vip.findViewById(R.id.id_vip_goods_list);
        plans.performItemClick(null, 1, 1);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectOrderCouponDialog);
        Dialog discounts = ShadowDialog.getLatestDialog();
        discounts.findViewById(R.id.id_tv_coupon_discount).performClick();
        // next returns the activity the VIP page started, here the coupon list opened from the
        // dialog's discount row.
        SelectCouponActivity coupons = next(vip, SelectCouponActivity.class);
        ListView list = coupons.findViewById(R.id.id_select_coupon_list_view);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Robolectric does not pass a finished activity's result back by itself, so the picked
        // coupon's result Intent is delivered to the VIP page by hand with request code 1.
        shadowOf(vip).receiveResult(new Intent(vip, SelectCouponActivity.class), 1, shadowOf(coupons).getResultIntent());
        discounts.findViewById(R.id.id_button_confirm).performClick();

        PayAty pay = next(vip, PayAty.class);
        // The placed order reaches PayAty as a Serializable extra, with prices that include the
        // chosen coupon, and the server holds it at status 1.
        OrderFields order = (OrderFields) pay.getIntent().getSerializableExtra("paramsOrderInfo");
        assertEquals("34.99", order.getSalePrice());
        assertEquals("5.00", order.getPreferential());
        assertEquals(1, hook("__test/order?orderCode=" + order.getOrderCode(), null).get("status").getAsInt());
    }

    @Test
    public void aCouponThatDoesNotApplyIsRefused() throws Exception {
        // cash10 ends as the largest id among the buyer's coupons with couponType 2, or 0 if there
        // is none.
        long cash10 = 0;
        for (com.google.gson.JsonElement c : hook("__test/user?email=vipbuyer@example.com", null).getAsJsonArray("coupons")) {
            if (c.getAsJsonObject().get("couponType").getAsInt() == 2 && c.getAsJsonObject().get("id").getAsLong() > cash10) {
                cash10 = c.getAsJsonObject().get("id").getAsLong();
            }
        }
        Map<String, Object> goods = new HashMap<>();
        goods.put("goodsId", 102);
        goods.put("count", 1);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", in.eltedor.common.util.UserSession.getInstance().getUserId(app));
        params.put("token", in.eltedor.common.util.UserSession.getInstance().getToken(app));
        params.put("rootCategoryId", 1);
        params.put("couponId", cash10);
        params.put("goods", java.util.Collections.singletonList(goods));
        // The order goes straight through ServiceApi without the page, so only the server's check
        // of goods 102 against this coupon is exercised; it must answer status -1 with a message
        // naming the coupon.
        ServiceData refused = new ServiceApi().fetchServiceData(app, UrlTypeEnum.PlaceOrder, params);
        assertEquals(-1, refused.getStatus());
        assertTrue(refused.getMsg().contains("coupon"));
    }

    @Test
    public void theSubscriptionCancelHelpShowsTheHelpImageItIsGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VipSubDialog help = new VipSubDialog(activity).setDialogModel(VipSubDialog.DialogType.SubCancel)
                .setUseHelpImage(R.drawable.vip_popup_renewal_top);
        help.show();
        assertEquals(View.VISIBLE, help.findViewById(R.id.main_tab_dlg_explain_image).getVisibility());
    }
}
