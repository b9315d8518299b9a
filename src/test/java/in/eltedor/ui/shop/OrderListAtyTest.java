/*
 * Follows shop orders from the Me screen through OrderListAty into OrderDetailAty against the stub
 * server, logged in as an account that holds a shipped order. openOrder walks that route for one
 * order code and returns the detail screen once the code shows on it. status reads an order's
 * state through the same parser the order screens use. One test places an order through the API,
 * then opens it and cancels it from the screen. The other checks a shipped order's logistics and
 * that PayOrderHelper cannot cancel it.
 */
package in.eltedor.ui.shop;

import static in.eltedor.ui.shop.ShopTests.fetch;
import static in.eltedor.ui.shop.ShopTests.idleUntil;
import static in.eltedor.ui.shop.ShopTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.PayOrderHelper;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.GoodsForReq;
import in.eltedor.entity.Order;
import in.eltedor.ui.shop.address.LogisticsAty;
import in.eltedor.ui.user.MineAty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shop orders from Me: listed, shown, cancelled; a shipped order's logistics; it cannot be cancelled. */
@RunWith(RobolectricTestRunner.class)
public class OrderListAtyTest {

    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTests.logIn(app, "shop-shipped@example.com", "shop123456");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Me -> orders, with the row of that order opened. */
    private OrderDetailAty openOrder(String orderCode) throws Exception {
        MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
        mine.findViewById(R.id.id_sv_order).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(OrderListAty.class.getName(), next.getComponent().getClassName());
        OrderListAty list = Robolectric.buildActivity(OrderListAty.class, next).setup().get();
        ListView orders = list.findViewById(R.id.id_lv_recharge_order);
        idleUntil(() -> row(orders, orderCode) != null);
        row(orders, orderCode).findViewById(R.id.id_view_order_list).performClick();
        OrderDetailAty detail = Robolectric.buildActivity(OrderDetailAty.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idleUntil(() -> orderCode.equals(text(detail, R.id.id_detail_order_code)));
        return detail;
    }

    /**
     * Inflates each adapter row afresh and compares its order number text. It returns null while
     * the adapter is unset or has no row with that code, which idleUntil treats as not ready yet.
     */
    private static View row(ListView orders, String orderCode) {
        for (int i = 0; orders.getAdapter() != null && i < orders.getAdapter().getCount(); i++) {
            View row = orders.getAdapter().getView(i, null, orders);
            if (orderCode.equals(((TextView) row.findViewById(R.id.id_tv_order_num)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /**
     * Returns the status field of OrderDetail. The tests expect 10 after a cancel and 2 for the
     * shipped order.
     */
    private int status(long orderId) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("userId", UserSession.getInstance().getUserId(app));
        params.put("token", UserSession.getInstance().getToken(app));
        // read as the order screens read it
        return new ServiceApi().fetchServiceDataParsedByC(app, UrlTypeEnum.OrderDetail, params).getFields().getStatus();
    }

    @Test
    public void placedOrderListedShownAndCancelled() throws Exception {
        // an unpaid order of the white earphones to the user's address, as FillOrderAty sends it
        GoodsForReq earphones = new GoodsForReq();
        earphones.setGoodsId(3101);
        earphones.setCategoryId(311);
        earphones.setCount(1);
        earphones.setPropertyIds(Collections.singletonList(11L));
        earphones.setPropIds("11");
        List<GoodsForReq> goods = new ArrayList<>();
        goods.add(earphones);
        Map<String, Object> params = new HashMap<>();
        params.put("rootCategoryId", 2);
        params.put("goods", goods);
        params.put("receivingAddrId", 1);
        params.put("freightType", 1);
        params.put("remark", "");
        params.put("avaiablePoint", 0);
        // The reply's fields give the order code, used to find the list row, and the order id,
        // used for status.
        in.eltedor.entity.Fields placed = fetch(app, UrlTypeEnum.PlaceOrder, params).getFields();

        OrderDetailAty detail = openOrder(placed.getOrderCode());
        // The total is the currency string, a space, and 107.00 for this single line.
        assertEquals(app.getString(R.string.common_currency) + " 107.00", text(detail, R.id.id_tv_sum_price));
        assertNotNull(withText(detail.findViewById(R.id.id_goods_property_container), "20小时"));
        // Cancel opens the common confirm dialog. Confirming it makes the detail screen finish,
        // after which the server status must be 10.
        detail.findViewById(R.id.id_btn_detail_cancel_order).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.id_common_dlg_confirm).performClick();
        idleUntil(detail::isFinishing);
        assertEquals(10, status(placed.getOrderId()));
    }

    @Test
    public void shippedOrderShowsItsLogisticsAndCannotBeCancelled() throws Exception {
        // SHOP400001 is this account's shipped order. Its logistics row fills in once the trail
        // loads.
        OrderDetailAty detail = openOrder("SHOP400001");
        View logistics = detail.findViewById(R.id.id_rl_logistics_item);
        idleUntil(() -> "已签收，签收人：本人".equals(((TextView) logistics.findViewById(R.id.id_logistics_progress)).getText().toString()));
        // The order control bar is gone for this order, so the screen offers no cancel.
        assertEquals(View.GONE, detail.findViewById(R.id.id_rl_control_order).getVisibility());

        logistics.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(LogisticsAty.class.getName(), next.getComponent().getClassName());
        LogisticsAty trail = Robolectric.buildActivity(LogisticsAty.class, next).setup().get();
        // The tracking number is read straight after setup, with no wait.
        assertEquals("SF1000400001", text(trail, R.id.id_logistics_num));

        // the server refuses to cancel it, the way the order screens ask
        Order shipped = new Order();
        shipped.setOrderId(400001);
        // The handler on the main looper records msg.what of the helper's reply. The value stays 0
        // until a reply arrives, and -1 is the refusal asserted below.
        AtomicInteger answer = new AtomicInteger();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            answer.set(msg.what);
            return true;
        });
        PayOrderHelper.cancelOrder(app, shipped, handler);
        idleUntil(() -> answer.get() != 0);
        assertEquals(-1, answer.get());
        // The status is still 2, so the refused cancel left the order unchanged.
        assertEquals(2, status(400001));
    }
}
