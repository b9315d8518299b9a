/*
 * Drives the goods detail screen of goods 3101 in Robolectric against the stub server, with one
 * shop account logged in before each test and logged out after it. The open helper builds the shop
 * home, starts the detail screen the way the home's goods rows do, and waits until the title has
 * loaded. The chooseColour helper then works the SKU dialog. Server state is read back through
 * ShopTests.fetch with the signed-in user's id and token, and each wait uses ShopTests.idleUntil,
 * which advances the main looper while worker-thread replies arrive. The favourites tests go on
 * into MyFavorite, one of them with the server host switched away and back.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.UserSession;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.Goods;
import in.eltedor.ui.main.ShopAty;
import in.eltedor.ui.myfavorite.MyFavorite;

import java.util.Collections;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Goods detail: SKU choice into the cart, tag goods, stock reminders, favourites. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailAtyTest {

    /**
     * The Robolectric application, set in logIn and used for preferences, the session and fetch
     * requests. logOut clears its login info.
     */
    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTests.logIn(app, "shop-goods@example.com", "shop123456");
        // updateModuleControl stores the module switches asynchronously, so the wait below lets a
        // test start only once the module_mall_cart preference reads true.
        new ServiceApi().updateModuleControl(app);
        idleUntil(() -> VpnUtils.getBooleanPref(app, "module_mall_cart", false));
    }

    @After
    public void logOut() {
        // Clears the stored login so that the next test's logIn starts with no signed-in user.
        LoginUtil.clearLoginInfo(app);
    }

    /**
     * Builds the detail screen from the intent that startByGoodsId records on a real ShopAty, so
     * it gets exactly the extras the app writes. It returns only once the title shows the
     * earphones' name, which every caller here expects for goods 3101.
     */
    private GoodsDetailAty open(long goodsId) throws Exception {
        // as the shop home's goods rows open it
        ShopAty shop = Robolectric.buildActivity(ShopAty.class).setup().get();
        GoodsDetailAty.startByGoodsId(shop, goodsId);
        // getNextStartedActivity hands back the recorded intent but does not launch anything, so
        // the test builds the activity from it.
        Intent intent = shadowOf(shop).getNextStartedActivity();
        GoodsDetailAty activity = Robolectric.buildActivity(GoodsDetailAty.class, intent).setup().get();
        idleUntil(() -> "蓝牙耳机".equals(text(activity, R.id.id_tv_goods_title)));
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the SKU dialog, picks the colour and confirms. */
    private void chooseColour(GoodsDetailAty activity, String colour) throws Exception {
        activity.findViewById(R.id.id_rl_select_sku_num).performClick();
        // Each click is followed by idling the main looper, so posted work such as showing the
        // dialog or marking the choice runs before the next step. latestDialog also asserts that a
        // dialog is actually showing.
        ShadowLooper.idleMainLooper();
        Dialog dialog = latestDialog();
        // Searches the whole dialog window for a view whose text is exactly the colour. A missing
        // option fails the assert below rather than throwing a NullPointerException on the click.
        View option = withText(dialog.getWindow().getDecorView(), colour);
        assertNotNull(colour + " not offered", option);
        option.performClick();
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.id_tv_sku_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void skuChosenAndAddedToTheCart() throws Exception {
        GoodsDetailAty activity = open(3101);
        chooseColour(activity, "白色");
        // The summary line is the goods_selected string, then the chosen colour, then the count,
        // which starts at x1.
        assertEquals(activity.getString(R.string.goods_selected) + "白色 x1", text(activity, R.id.id_selected_sku));

        activity.findViewById(R.id.id_tv_put_cart).performClick();
        // The cart badge is polled because it changes only after the save reply comes back.
        idleUntil(() -> "1".equals(text(activity, R.id.id_tv_cart_num)));
        Map<String, Object> none = Collections.emptyMap();
        // Reads the server's cart: the first group, then its first line. 31011 is the SKU id
        // expected for goods 3101 with the colour chosen above.
        assertEquals(31011, fetch(app, UrlTypeEnum.CartList, none).getFields().getCart().get(0).getGoods().get(0).getSkuId());
    }

    @Test
    public void tagOfTheGoodsListsItsGoods() throws Exception {
        GoodsDetailAty activity = open(3101);
        // The tag screen is started directly with tag id 1 and the name hot, then built from the
        // intent the detail screen recorded.
        TagGoodsAty.start(activity, 1, "hot");
        TagGoodsAty tag = Robolectric.buildActivity(TagGoodsAty.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView grid = tag.findViewById(R.id.id_grid_tag_goods_list);
        // the tag's header from the server (a row of two cells), then its two goods on sale
        idleUntil(() -> grid.getCount() == 4);
        assertNotNull(withText(tag.getWindow().getDecorView(), "本周热卖好物"));

        // a tap on the first goods cell, the first cell under the header row, opens that goods
        grid.performItemClick(null, 2, 2);
        Intent next = shadowOf(tag).getNextStartedActivity();
        assertNotNull("no goods opened", next);
        // The opened goods is matched to adapter item 2 by name, read from the Goods in the
        // param_goods_info extra.
        assertEquals(((Goods) grid.getAdapter().getItem(2)).getName(),
                ((Goods) next.getSerializableExtra("param_goods_info")).getName());
    }

    @Test
    public void textPropertiesListedOnceAfterAnOrderReloadsTheGoods() throws Exception {
        GoodsDetailAty activity = open(3101);
        ViewGroup rows = activity.findViewById(R.id.id_goods_text_property);
        // Counts the text property rows before any action, so the count after the reload can be
        // compared with it.
        int shown = rows.getChildCount();
        chooseColour(activity, "白色");
        activity.findViewById(R.id.id_buy_goods_now).performClick();
        // the order is placed: the order screen returns OK and the goods are loaded again
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Waits until the latest dialog is no longer showing, taken here as the end of the reload.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Requiring two rows first stops an empty container from passing the equality check below
        // trivially.
        assertEquals(2, shown);
        assertEquals(shown, rows.getChildCount());
    }

    @Test
    public void outOfStockSkuTurnsBuyIntoAStockReminder() throws Exception {
        GoodsDetailAty activity = open(3101);
        chooseColour(activity, "黑色");
        TextView buy = activity.findViewById(R.id.id_buy_goods_now);
        // The buy button's text turns into the reminder text only once the stock of the chosen SKU
        // is known. contentEquals compares it with the CharSequence without converting it.
        idleUntil(() -> activity.getString(R.string.goods_arrival_reminder).contentEquals(buy.getText()));
        // the reminder query of the chosen SKU has answered: its wait dialog no longer covers the page
        idleUntil(() -> !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        // Tapping the reminder registers it. The button then shows the cancel text and a toast
        // shows the note. The server's QueryRemind for goods 3101 with the prop ids sent for the
        // chosen colour must answer 1.
        buy.performClick();
        idleUntil(() -> activity.getString(R.string.goods_arrival_reminder_cancel).contentEquals(buy.getText()));
        assertEquals(activity.getString(R.string.goods_arrival_reminder_note), ShadowToast.getTextOfLatestToast());
        Map<String, Object> params = new HashMap<>();
        params.put("goodsId", 3101L);
        params.put("propIds", "12");
        assertEquals(1, fetch(app, UrlTypeEnum.QueryRemind, params).getStatus());
    }

    @Test
    public void favoriteSavedFromTheDetailListedAndRemoved() throws Exception {
        GoodsDetailAty activity = open(3101);
        activity.findViewById(R.id.id_rl_collect_goods).performClick();
        Map<String, Object> params = new HashMap<>();
        params.put("goodsId", 3101L);
        // The collect tap saves asynchronously, so the server's CheckFavorite is polled until it
        // reports 1.
        idleUntil(() -> fetch(app, UrlTypeEnum.CheckFavorite, params).getStatus() == 1);

        // the shop's heart icon opens the favourites
        ShopAty shop = Robolectric.buildActivity(ShopAty.class).setup().get();
        shop.findViewById(R.id.action_bar_right_img).performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        // The class name of the started intent shows that the heart icon leads to MyFavorite.
        assertEquals(MyFavorite.class.getName(), next.getComponent().getClassName());
        MyFavorite favorites = Robolectric.buildActivity(MyFavorite.class, next).setup().get();
        android.widget.ListView list = favorites.findViewById(R.id.id_favorite_list);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row for position 0, which is enough to
        // read its title and press its delete button without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("蓝牙耳机", ((TextView) row.findViewById(R.id.id_favorite_title)).getText().toString());

        row.findViewById(R.id.favorite_delete).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 0);
        // After the delete, CheckFavorite must answer -1 for the same goods.
        assertEquals(-1, fetch(app, UrlTypeEnum.CheckFavorite, params).getStatus());
    }

    @Test
    public void favouritesARetryLoadsAfterANetworkErrorAreShown() throws Exception {
        Map<String, Object> goods = Collections.singletonMap("goodsId", 3101L);
        // The favourite is saved through the API first, so the list has exactly one entry once a
        // load succeeds.
        assertEquals(1, fetch(app, UrlTypeEnum.SaveFavorite, goods).getStatus());
        // the network is down when the favourites open, and back for the retry
        UserSession.getInstance().setServerHost(app, "http://127.0.0.1:9/");
        // MyFavorite loads during setup against the switched-away host, so its error view is
        // expected to become visible.
        MyFavorite favorites = Robolectric.buildActivity(MyFavorite.class).setup().get();
        View err = favorites.findViewById(R.id.id_favorite_err);
        idleUntil(() -> err.getVisibility() == View.VISIBLE);
        // pointAppAt sets the stub server's host again before retry is pressed.
        StubServerProcess.pointAppAt(app);
        err.findViewById(R.id.id_btn_err_retry).performClick();
        android.widget.ListView list = favorites.findViewById(R.id.id_favorite_list);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // The content view is visible again, so the screen has left its error state.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.id_favorite_view).getVisibility());
        // Removes the favourite saved at the start, and the call must succeed.
        assertEquals(1, fetch(app, UrlTypeEnum.FavoriteRemove, goods).getStatus());
    }
}
