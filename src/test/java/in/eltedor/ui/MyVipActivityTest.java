package in.eltedor.ui;

import static in.eltedor.ui.recharge.RechargeOrderTest.hook;
import static in.eltedor.AppTests.idleUntil;
import static in.eltedor.ui.recharge.RechargeOrderTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import in.eltedor.R;
import in.eltedor.AppTests;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.OrderFields;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.ui.user.MineAty;
import in.eltedor.view.SelectOrderCouponDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The VIP page: plans, Google Play (unavailable), and the other pay ways with coupons through PayAty. */
@RunWith(RobolectricTestRunner.class)
public class MyVipActivityTest {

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
        idleUntil(() -> VpnUtils.getLongPref(app, "module_control_success_time", 0L) > 0);
        main.findViewById(R.id.id_nav_item_me).performClick();
        MineAty mine = next(main, MineAty.class);
        mine.findViewById(R.id.id_sv_myvip).performClick();
        MyVipActivity vip = next(mine, MyVipActivity.class);
        ListView plans = vip.findViewById(R.id.id_vip_goods_list);
        idleUntil(() -> plans.getAdapter().getCount() == 2);
        return vip;
    }

    @Test
    public void withThePayPlatformSwitchOffThePlansGoToGooglePlayWhichAnswersUnavailable() throws Exception {
        hook("__test/module", "{\"module\":\"vip.change.pay.platform\",\"open\":false}");
        MyVipActivity vip;
        try {
            vip = openVipPage();
        } finally {
            hook("__test/module", "{\"module\":\"vip.change.pay.platform\",\"open\":true}");
        }
        assertEquals(View.GONE, vip.findViewById(R.id.id_vip_payment_select).getVisibility());
        ListView plans = vip.findViewById(R.id.id_vip_goods_list);
        plans.performItemClick(null, 0, 0);
        String unavailable = app.getString(R.string.my_vip_google_play_pay_err);
        idleUntil(() -> unavailable.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(hook("__test/user?email=vipbuyer@example.com", null).get("isVip").getAsBoolean());
    }

    @Test
    public void withTheSwitchOnTheOtherWaysTakeACouponAndGoThroughPayAty() throws Exception {
        MyVipActivity vip = openVipPage();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.id_vip_payment_select).getVisibility());
        ListView plans = vip.findViewById(R.id.id_vip_goods_list);
        plans.performItemClick(null, 1, 1);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SelectOrderCouponDialog);
        Dialog discounts = ShadowDialog.getLatestDialog();
        discounts.findViewById(R.id.id_tv_coupon_discount).performClick();
        SelectCouponActivity coupons = next(vip, SelectCouponActivity.class);
        ListView list = coupons.findViewById(R.id.id_select_coupon_list_view);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        shadowOf(vip).receiveResult(new Intent(vip, SelectCouponActivity.class), 1, shadowOf(coupons).getResultIntent());
        discounts.findViewById(R.id.id_button_confirm).performClick();

        PayAty pay = next(vip, PayAty.class);
        OrderFields order = (OrderFields) pay.getIntent().getSerializableExtra("paramsOrderInfo");
        assertEquals("34.99", order.getSalePrice());
        assertEquals("5.00", order.getPreferential());
        assertEquals(1, hook("__test/order?orderCode=" + order.getOrderCode(), null).get("status").getAsInt());
    }

    @Test
    public void aCouponThatDoesNotApplyIsRefused() throws Exception {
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
        ServiceData refused = new ServiceApi().fetchServiceData(app, UrlTypeEnum.PlaceOrder, params);
        assertEquals(-1, refused.getStatus());
        assertTrue(refused.getMsg().contains("coupon"));
    }
}
