/*
 * Exercises the recharge flow from MainActivity's charge tab through goods detail, the order form
 * and the pay way page, then on to the order list, the order detail and cancellation.
 * placeOrderFromTheStoreTab chains activities through next, which waits for each started intent
 * and builds its target, and it returns the pay way page of the new order. The hook helper queries
 * test endpoints of the stub server so the tests can check an order's stored status, 1 after
 * placing and 10 after cancelling, rather than trusting the screen alone. Each test logs a payer
 * account in first and clears the login afterwards.
 */
package in.eltedor.ui.recharge;

import static in.eltedor.AppTests.idleUntil;
import static in.eltedor.ui.shop.ShopTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.eltedor.R;
import in.eltedor.AppTests;
import in.eltedor.StubServerProcess;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.Order;
import in.eltedor.entity.PayWay;
import in.eltedor.ui.PayWaySelectFrag;
import in.eltedor.ui.main.MainActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Recharge: Store tab, goods detail, submit order, the order list and detail, cancel. */
@RunWith(RobolectricTestRunner.class)
public class RechargeOrderTest {

    /**
     * Typed into the phone field of the top-up form, then expected among the order's properties on
     * its detail page.
     */
    private static final String PHONE = "13800138000";

    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTests.logIn(app, "payer@example.com", "payer123456");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    /** TEST-ONLY hooks of the stand-in (GET, or POST with a JSON body). */
    public static JsonObject hook(String path, String postJson) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServerProcess.baseUrl() + path).openConnection();
        // A non-null body switches the request to POST and writes the body before any reply is
        // read.
        if (postJson != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(postJson.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream sends the request and throws on an HTTP error status, so a failing hook
        // fails the test at this point.
        try (InputStream in = c.getInputStream()) {
            // The reply must be a JSON object; getAsJsonObject throws for any other JSON value.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Starts the activity the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // peek leaves the intent queued so the get that follows can take it; waiting first covers
        // activities that are started only after an asynchronous reply.
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The grid position of the first item (after the header cells), or -1 while none is loaded. */
    static int firstItem(GridView grid) {
        // With no adapter set the loop does not run and -1 is returned; otherwise getItem returns
        // null for the header cells, so the first non-null item is the first goods.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) != null) {
                return i;
            }
        }
        return -1;
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Store tab -> first category -> its goods -> submit: the pay way page of the new order. */
    private SelectPayWayAty placeOrderFromTheStoreTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Waits for the module_shop preference the main screen stores from the server before it
        // opens the charge tab.
        idleUntil(() -> !VpnUtils.getStringPref(app, "module_shop", "").isEmpty());
        main.findViewById(R.id.id_nav_item_charge).performClick();
        GridView grid = main.findViewById(R.id.id_gv_recharge);
        idleUntil(() -> firstItem(grid) >= 0);
        // firstItem is called again rather than cached; once the grid is loaded it returns the
        // same position.
        grid.performItemClick(null, firstItem(grid), 0);
        GoodsDetailActivity detail = next(main, GoodsDetailActivity.class);
        // Waiting for the price of $1.99 ensures the detail has loaded before the recharge button
        // is pressed.
        idleUntil(() -> ((TextView) detail.findViewById(R.id.id_tv_price)).getText().toString().equals("$1.99"));
        detail.findViewById(R.id.id_btn_recharge_now).performClick();

        SubmitOrderAty submit = next(detail, SubmitOrderAty.class);
        // the data top-up's form: submit stays off until the phone number is typed
        android.view.View button = submit.findViewById(R.id.id_btn_submit_order);
        // The form toggles isClickable, not isEnabled, and it flips as soon as the phone field
        // gets text.
        assertFalse(button.isClickable());
        ((EditText) submit.getWindow().getDecorView().findViewWithTag("手机号")).setText(PHONE);
        assertTrue(button.isClickable());
        button.performClick();
        SelectPayWayAty pay = next(submit, SelectPayWayAty.class);
        // The amount to pay equals the goods price, so nothing is added to or taken off this
        // order.
        assertEquals("$1.99", text(pay, R.id.id_tv_should_pay));
        return pay;
    }

    @Test
    public void aRechargeOrderIsPlacedListedShownAndCancelled() throws Exception {
        // Only the order it creates matters here; the returned pay page is left open.
        placeOrderFromTheStoreTab();

        // Built directly instead of being reached from the pay page, so it has to find the order
        // that was just placed on the server.
        OrderListAty list = Robolectric.buildActivity(OrderListAty.class).setup().get();
        ListView orders = list.findViewById(R.id.id_lv_recharge_order);
        idleUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() > 0);
        // Row 0 is read as the order just placed, and its order number keys every later server
        // check.
        android.view.View row = orders.getAdapter().getView(0, null, orders);
        String code = ((TextView) row.findViewById(R.id.id_tv_order_num)).getText().toString();
        // Status 1 is the stored state right after placing, read through the test hook and not
        // from the row text.
        assertEquals(1, hook("__test/order?orderCode=" + code, null).get("status").getAsInt());
        row.findViewById(R.id.id_view_order_list).performClick();

        OrderDetailAty shown = next(list, OrderDetailAty.class);
        assertEquals(code, text(shown, R.id.id_detail_order_code));
        // The phone number typed on the form comes back as an order property, which is found by
        // its text anywhere in the property container.
        idleUntil(() -> withText(shown.findViewById(R.id.id_goods_property_container), PHONE) != null);
        // pay again: an unpaid order goes back to the pay way page
        shown.findViewById(R.id.id_btn_detail_pay_now).performClick();
        // The pay intent carries the Order as a Serializable under order_info inside the
        // order_data bundle, and its code must match the one listed.
        assertEquals(code, ((Order) next(shown, SelectPayWayAty.class).getIntent().getBundleExtra("order_data")
                .getSerializable("order_info")).getOrderCode());
        // shown is still open after it starts the pay page, so its cancel button can still be
        // clicked.
        shown.findViewById(R.id.id_btn_detail_cancel_order).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the dialog sends the cancellation; the detail finishes once it goes through,
        // and the stored status becomes 10.
        confirm.findViewById(R.id.id_common_dlg_confirm).performClick();
        idleUntil(shown::isFinishing);
        assertEquals(10, hook("__test/order?orderCode=" + code, null).get("status").getAsInt());
    }

    @Test
    public void alipayChosenOnThePayWayPageFailsOfflineAndOpensTheOrderList() throws Exception {
        SelectPayWayAty pay = placeOrderFromTheStoreTab();
        // Opens the pay way dialog fragment, which is found by its "pay" tag once the looper has
        // run its commit.
        pay.findViewById(R.id.id_view_select_pay_way).performClick();
        ShadowLooper.idleMainLooper();
        PayWaySelectFrag ways = (PayWaySelectFrag) pay.getSupportFragmentManager().findFragmentByTag("pay");
        ListView list = ways.getDialog().findViewById(R.id.id_lv_pay_way);
        // The entry is found by its name field, ALIPAY, and not by its position; the label shown
        // on the page afterwards is Alipay.
        int alipay = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("ALIPAY".equals(((PayWay) list.getAdapter().getItem(i)).getName())) {
                alipay = i;
            }
        }
        list.performItemClick(null, alipay, alipay);
        assertEquals("Alipay", text(pay, R.id.id_tv_pay_way_name_a));
        // the user stays a minute on the page: the Alipay SDK refuses requests right after start
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        pay.findViewById(R.id.id_btn_confirm_pay).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // A failed payment opens the order list and finishes the pay page, so the unpaid order can
        // be reached from there.
        assertEquals(OrderListAty.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void goodsDetailOpenedWithoutACategoryClosesWithoutACrash() {
        // With no extras the activity has no category to load, so it finishes during setup.
        org.robolectric.android.controller.ActivityController<GoodsDetailActivity> detail =
                Robolectric.buildActivity(GoodsDetailActivity.class).setup();
        assertTrue(detail.get().isFinishing());
        // Running the rest of the lifecycle checks that teardown of an activity finished during
        // creation does not crash either.
        detail.pause().stop().destroy();
    }
}
