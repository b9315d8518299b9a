/*
 * Covers the shop's order form, FillOrderAty, from the goods page through to payment, plus one
 * JSON parsing case. The main test chains activities by taking each started intent from the
 * previous one and waits on asynchronous server replies with idleUntil. Because the address editor
 * and the form are built as separate activities, it passes the editor's result back to the form by
 * hand with receiveResult. It then checks freight, discount, total and receiver both on the screen
 * and in the server's stored order fetched through ShopTests.fetch. Each test logs in first and
 * clears the login afterwards, so the fetched order list belongs to the test account.
 */
package in.eltedor.ui.shop;

import static in.eltedor.ui.shop.ShopTests.fetch;
import static in.eltedor.ui.shop.ShopTests.idleUntil;
import static in.eltedor.ui.shop.ShopTests.latestDialog;
import static in.eltedor.ui.shop.ShopTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.util.JsonUtils;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.entity.Fields;
import in.eltedor.entity.Order;
import in.eltedor.entity.PayWay;
import in.eltedor.entity.PromotionGoods;
import in.eltedor.entity.ServiceData;
import in.eltedor.ui.PayAty;
import in.eltedor.ui.main.ShopAty;
import in.eltedor.ui.shop.address.DeliveryAddressEditActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Fill order: an address added and used, freight, a coupon, the order placed and paid by card. */
@RunWith(RobolectricTestRunner.class)
public class FillOrderAtyTest {

    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTests.logIn(app, "shop-order@example.com", "shop123456");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    @Test
    public void promotionGiftsWithNullFieldsAreStillRead() {
        // a server that writes absent values as JSON null
        ServiceData reply = JsonUtils.fromJsonWithPromotionAdapter("{\"status\":1,\"fields\":{\"salesPromotions\":[{\"mode\":3,"
                + "\"promotion\":[{\"goodsId\":3301,\"name\":null,\"skuId\":null,\"selected\":null,"
                + "\"props\":[{\"id\":null,\"propertyType\":null}]}]}]}}", ServiceData.class);
        // fromJsonWithPromotionAdapter must accept JSON null for a string, an id, a boolean and
        // the fields of nested props without returning null.
        assertNotNull(reply);
        // The JSON array named promotion is read through getGoodsList as the list of gifts, and
        // index 0 is the only entry.
        PromotionGoods gift = reply.getFields().getSalesPromotions().get(0).getPromotion().getGoodsList().get(0);
        assertEquals(3301, gift.getGoodsId());
        // A JSON null name is read as an empty string, not as null.
        assertEquals("", gift.getName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addressAddedFreightAndCouponUsedOrderPlacedAndPaidByCard() throws Exception {
        // two cups (2 x 39.00) bought at once from their goods page
        ShopAty shop = Robolectric.buildActivity(ShopAty.class).setup().get();
        // startByGoodsId only starts an intent from shop; the detail activity is then built from
        // that intent.
        GoodsDetailAty.startByGoodsId(shop, 3201);
        GoodsDetailAty detail = Robolectric.buildActivity(GoodsDetailAty.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // The title appears once the goods reply arrives, which is the signal the SKU selector can
        // be opened.
        idleUntil(() -> "保温杯 500ml".equals(text(detail.getWindow().getDecorView(), R.id.id_tv_goods_title)));
        detail.findViewById(R.id.id_rl_select_sku_num).performClick();
        ShadowLooper.idleMainLooper();
        Dialog sku = latestDialog();
        // One press of add raises the quantity to the two cups described above.
        sku.findViewById(R.id.button_add).performClick();
        sku.findViewById(R.id.id_tv_sku_confirm).performClick();
        ShadowLooper.idleMainLooper();
        detail.findViewById(R.id.id_buy_goods_now).performClick();
        Intent fillIntent = shadowOf(detail).getNextStartedActivity();
        FillOrderAty fill = Robolectric.buildActivity(FillOrderAty.class, fillIntent).setup().get();

        // the best coupon is taken (10 off from 50); the user has no address yet
        idleUntil(() -> text(fill.getWindow().getDecorView(), R.id.id_tv_preferential_info).contains("10元优惠券")
                && fill.getString(R.string.fill_valid_note).equals(text(fill.getWindow().getDecorView(), R.id.link_name_or_note)));

        // placing the order without an address asks for one
        fill.findViewById(R.id.id_tv_place_order).performClick();
        // Drains the looper so that a dialog posted by the click is the latest one before it is
        // read.
        ShadowLooper.idleMainLooper();
        Dialog ask = latestDialog();
        assertEquals(fill.getString(R.string.fill_pls_add_address), text(ask.getWindow().getDecorView(), R.id.id_common_dlg_title));
        // Confirming the prompt starts the address editor instead of placing the order.
        ask.findViewById(R.id.id_common_dlg_confirm).performClick();
        Intent addIntent = shadowOf(fill).getNextStartedActivity();
        assertEquals(DeliveryAddressEditActivity.class.getName(), addIntent.getComponent().getClassName());

        // the new address: country from the server's regions, the rest typed in
        DeliveryAddressEditActivity edit = Robolectric.buildActivity(DeliveryAddressEditActivity.class, addIntent).setup().get();
        // Each poll clicks again and checks the newest dialog, so the loop ends on the first click
        // made after the country list has loaded.
        idleUntil(() -> {
            // the picker opens once the countries have come
            edit.findViewById(R.id.id_address_select_country).performClick();
            ShadowLooper.idleMainLooper();
            Dialog picker = ShadowDialog.getLatestDialog();
            return picker != null && picker.isShowing() && withText(picker.getWindow().getDecorView(), "中国") != null;
        });
        RecyclerView countries = latestDialog().findViewById(R.id.id_lv_country);
        View row = withText(countries, "中国");
        // Climbs from the matched text to the row with id_item_country, the view that holds the
        // click listener.
        while (row.getId() != R.id.id_item_country) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("中国", text(edit.getWindow().getDecorView(), R.id.id_tv_address_country));
        ((EditText) edit.findViewById(R.id.id_et_address_name)).setText("李四");
        ((EditText) edit.findViewById(R.id.id_et_address_tel)).setText("13900000000");
        ((EditText) edit.findViewById(R.id.id_et_address_province)).setText("上海");
        ((EditText) edit.findViewById(R.id.id_et_address_city)).setText("上海");
        ((EditText) edit.findViewById(R.id.id_et_address_zip_code)).setText("200000");
        ((EditText) edit.findViewById(R.id.id_et_address_detail)).setText("浦东新区世纪大道100号");
        edit.findViewById(R.id.id_tv_save_use).performClick();
        // Saving finishes the editor asynchronously, so the wait is on isFinishing before the
        // result code is read.
        idleUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // back on the order: the address is used and its freight (8.00 + 2.00 for the second cup) added
        shadowOf(fill).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The freight is matched as a suffix because its text carries a currency prefix: 8.00 +
        // 2.00 = 10.00.
        idleUntil(() -> "李四".equals(text(fill.getWindow().getDecorView(), R.id.link_name_or_note))
                && text(fill.getWindow().getDecorView(), R.id.id_tv_fill_carriage_value).endsWith("10.00"));
        // 78.00 minus the 10.00 coupon plus 10.00 freight gives 78.00 due.
        assertEquals(fill.getString(R.string.common_currency) + " 78.00", text(fill.getWindow().getDecorView(), R.id.id_order_discount_price));

        fill.findViewById(R.id.id_tv_place_order).performClick();
        // Placing the order is asynchronous, and the pay page starts only after the server accepts
        // the order.
        idleUntil(() -> shadowOf(fill).peekNextStartedActivity() != null);
        Intent payIntent = shadowOf(fill).getNextStartedActivity();
        assertEquals(PayAty.class.getName(), payIntent.getComponent().getClassName());
        // Only paging parameters are sent; the account's first listed order is taken as the one
        // just placed.
        Map<String, Object> none = new HashMap<>();
        none.put("page", 1);
        none.put("pageSize", 10);
        List<Order> orders = fetch(app, UrlTypeEnum.OrderList, none).getFields().getOrders();
        Order placed = orders.get(0);
        // The server stores amounts as strings with two decimals, matching the screen: freight
        // 10.00, preferential 10.00, sale price 78.00.
        assertEquals("10.00", placed.getFreight());
        assertEquals("10.00", placed.getPreferential());
        assertEquals("78.00", placed.getSalePrice());
        assertEquals("李四", placed.getReceivingAddr().getLinkName());

        // paying by card opens the card page; nothing can be paid from here
        PayAty pay = Robolectric.buildActivity(PayAty.class, payIntent).setup().get();
        ListView ways = pay.findViewById(R.id.id_lv_pay_way);
        // The pay way is found by its name field, STRIPE, and not by its position in the list.
        int stripe = -1;
        for (int i = 0; i < ways.getAdapter().getCount(); i++) {
            if ("STRIPE".equals(((PayWay) ways.getAdapter().getItem(i)).getName())) {
                stripe = i;
            }
        }
        ways.performItemClick(null, stripe, stripe);
        // The sum text fills in only after the chosen pay way is applied, so the buy button is
        // pressed after that.
        idleUntil(() -> text(pay.getWindow().getDecorView(), R.id.id_tv_sum_price).length() > 0);
        pay.findViewById(R.id.id_btn_confirm_buy).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        // Card payment moves on to StripePayAty, and the test goes no further into it.
        assertEquals(StripePayAty.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> byId = new HashMap<>();
        byId.put("orderId", placed.getOrderId());
        Fields stored = fetch(app, UrlTypeEnum.OrderDetail, byId).getFields();
        assertNotNull(stored);
        // Status 1 is the same stored status that a freshly placed recharge order has, so opening
        // the card page leaves the order unchanged on the server.
        assertEquals(1, stored.getStatus());
    }
}
