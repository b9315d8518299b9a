/*
 * Tests the cart screen against the stub server, each test starting from a known cart. The setup
 * step logs in, waits for the module settings, empties every cart group on the server, and saves
 * two lines, for goods 3101 and goods 3201. openCart reaches ShopCartAty from the shop home and
 * waits for two groups. find, shown and row locate one goods' line in the ExpandableListAdapter,
 * while cart and serverLine read the server's cart. The tests change a count and delete a line,
 * choose a promotion gift through SelectGiftAty and carry it into FillOrderAty, and check a
 * sold-out line's name using the adapter alone.
 */
package in.eltedor.ui.shop.cart;

import static in.eltedor.ui.shop.ShopTests.fetch;
import static in.eltedor.ui.shop.ShopTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;

import in.eltedor.R;
import in.eltedor.adapter.ShopCartAdapter;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.Cart;
import in.eltedor.entity.CartGoods;
import in.eltedor.ui.main.ShopAty;
import in.eltedor.ui.shop.FillOrderAty;
import in.eltedor.ui.shop.ShopTests;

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

/** The cart: count changed, lines removed, a promotion's gift chosen. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartAtyTest {

    private Application app;

    @Before
    public void logInWithAFilledCart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTests.logIn(app, "shop-cart@example.com", "shop123456");
        new ServiceApi().updateModuleControl(app);
        idleUntil(() -> VpnUtils.getBooleanPref(app, "module_mall_cart", false));
        // Removes the lines one cart group at a time, sending all of that group's cart ids in one
        // request, so lines from an earlier run do not remain. The replies are not checked.
        for (Cart cart : cart()) {
            List<Long> ids = new ArrayList<>();
            for (CartGoods g : cart.getGoods()) {
                ids.add(g.getCartId());
            }
            Map<String, Object> params = new HashMap<>();
            params.put("cartIds", ids);
            fetch(app, UrlTypeEnum.CartRemove, params);
        }
        // the earphones (a promotion with gifts from 99.00) and a cup, as the goods page adds them
        List<CartGoods> items = new ArrayList<>();
        // The earphones carry SKU 31011 and prop ids 11. The cup has no properties, so its prop
        // ids are empty.
        items.add(line(3101, 31011, "11"));
        items.add(line(3201, 32011, ""));
        Map<String, Object> params = new HashMap<>();
        params.put("cartItems", items);
        // The save must answer 1 before any test runs.
        assertEquals(1, fetch(app, UrlTypeEnum.CartSave, params).getStatus());
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    /**
     * A cart line of count 1, marked selected, in the form CartSave takes.
     */
    private static CartGoods line(long goodsId, long skuId, String propIds) {
        CartGoods g = new CartGoods();
        g.setGoodsId(goodsId);
        g.setSkuId(skuId);
        g.setCount(1);
        g.setPropIds(propIds);
        g.setSelected(true);
        return g;
    }

    private List<Cart> cart() {
        List<Cart> carts = fetch(app, UrlTypeEnum.CartList, Collections.<String, Object>emptyMap()).getFields().getCart();
        // CartList can return no cart list, so null becomes an empty list for the loops that use
        // it.
        return carts == null ? new ArrayList<Cart>() : carts;
    }

    /**
     * Returns the first server line for that goods, or null once it has been removed.
     */
    private CartGoods serverLine(long goodsId) {
        for (Cart cart : cart()) {
            for (CartGoods g : cart.getGoods()) {
                if (g.getGoodsId() == goodsId) {
                    return g;
                }
            }
        }
        return null;
    }

    /** The cart as a user reaches it: the cart icon of the shop home. */
    private ShopCartAty openCart() throws Exception {
        ShopAty shop = Robolectric.buildActivity(ShopAty.class).setup().get();
        shop.findViewById(R.id.id_rl_cart).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopCartAty.class.getName(), next.getComponent().getClassName());
        ShopCartAty cart = Robolectric.buildActivity(ShopCartAty.class, next).setup().get();
        // Waits until the adapter shows both groups of the saved cart.
        idleUntil(() -> adapter(cart).getGroupCount() == 2);
        return cart;
    }

    private static ExpandableListAdapter adapter(ShopCartAty cart) {
        return ((ExpandableListView) cart.findViewById(R.id.id_listView_cart)).getExpandableListAdapter();
    }

    /** The cart screen's line of the goods (null when not shown) and its row view. */
    private static CartGoods shown(ShopCartAty cart, long goodsId) {
        int[] at = find(cart, goodsId);
        // Reads the adapter's child object on every call, so polling sees the screen's reloaded
        // data.
        return at == null ? null : (CartGoods) adapter(cart).getChild(at[0], at[1]);
    }

    /**
     * Scans groups, then their children, in order. It returns the first {group, child} pair
     * holding that goods, or null.
     */
    private static int[] find(ShopCartAty cart, long goodsId) {
        ExpandableListAdapter adapter = adapter(cart);
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((CartGoods) adapter.getChild(g, c)).getGoodsId() == goodsId) {
                    return new int[]{g, c};
                }
            }
        }
        return null;
    }

    private static View row(ShopCartAty cart, long goodsId) {
        int[] at = find(cart, goodsId);
        // Inflates a fresh row view for that position. The goods must be present, because a null
        // result from find would fail here.
        return adapter(cart).getChildView(at[0], at[1], false, null, cart.findViewById(R.id.id_listView_cart));
    }

    @Test
    public void aSoldOutLineShowsItsOwnName() {
        // A Cart parsed from JSON, with cartGoodsStatus 3 and one named goods, feeds the adapter
        // without any server. Only the name text of its row is checked.
        Cart soldOut = new Gson().fromJson("{\"cartGoodsStatus\":3,\"goods\":[{\"name\":\"陶瓷杯\"}]}", Cart.class);
        View row = new ShopCartAdapter(app, Collections.singletonList(soldOut))
                .getChildView(0, 0, false, null, new ExpandableListView(app));
        assertEquals("陶瓷杯", ((TextView) row.findViewById(R.id.id_tv_goods_name)).getText().toString());
    }

    @Test
    public void countChangedAndLineRemoved() throws Exception {
        ShopCartAty cart = openCart();
        row(cart, 3201).findViewById(R.id.button_add).performClick();
        // The add button sends a count update, and both the server line and the screen line must
        // reach 2.
        idleUntil(() -> serverLine(3201).getCount() == 2 && shown(cart, 3201).getCount() == 2);

        // edit mode: tick the cup and delete it
        cart.findViewById(R.id.action_bar_right).performClick();
        row(cart, 3201).findViewById(R.id.id_check_item_cart).performClick();
        cart.findViewById(R.id.id_cart_make_order).performClick();
        idleUntil(() -> serverLine(3201) == null && shown(cart, 3201) == null);
        // The earphones line must survive the delete.
        assertNotNull(serverLine(3101));
    }

    @Test
    public void giftOfTheTriggeredPromotionChosen() throws Exception {
        ShopCartAty cart = openCart();
        // The earphones' group view carries the promotion button, which must show the change-gifts
        // text.
        View header = adapter(cart).getGroupView(find(cart, 3101)[0], true, null, cart.findViewById(R.id.id_listView_cart));
        TextView change = header.findViewById(R.id.id_tv_promotion_operate_btn);
        assertEquals(cart.getString(R.string.cart_change_gifts), change.getText().toString());
        // the gifts are offered, none chosen yet
        assertEquals(View.GONE, row(cart, 3301).findViewById(R.id.id_layout_gift_goods).getVisibility());

        change.performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(SelectGiftAty.class.getName(), next.getComponent().getClassName());
        SelectGiftAty select = Robolectric.buildActivity(SelectGiftAty.class, next).setup().get();
        RecyclerView gifts = select.findViewById(R.id.id_recycler_gift);
        // The gift list is laid out so that its first row exists. Its check box picks the first
        // gift, and confirming finishes the screen with RESULT_OK.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 1000, 2000);
        gifts.getChildAt(0).findViewById(R.id.id_check_gift).performClick();
        select.findViewById(R.id.id_confirm_gift_select).performClick();
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // The result is handed to the cart's onActivityResult by hand, since Robolectric does not
        // return it on its own.
        shadowOf(cart).receiveResult(next, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Gift 3301 must become selected on the server and on screen, with its gift layout shown,
        // while gift 3302 stays unselected.
        idleUntil(() -> serverLine(3301).isSelected() && shown(cart, 3301).isSelected());
        assertEquals(View.VISIBLE, row(cart, 3301).findViewById(R.id.id_layout_gift_goods).getVisibility());
        assertFalse(serverLine(3302).isSelected());

        // the order of the selected lines takes the chosen gift along
        cart.findViewById(R.id.id_cart_make_order).performClick();
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(FillOrderAty.class.getName(), order.getComponent().getClassName());
        FillOrderAty fill = Robolectric.buildActivity(FillOrderAty.class, order).setup().get();
        RecyclerView lines = fill.findViewById(R.id.id_order_goods_list);
        // The order lines are laid out tall enough for the nested gift list to be created, and
        // that list must hold exactly one gift.
        lines.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lines.layout(0, 0, 1000, 20000);
        RecyclerView giftList = lines.findViewById(R.id.id_gift_goods_list);
        assertEquals(1, giftList.getAdapter().getItemCount());
    }
}
