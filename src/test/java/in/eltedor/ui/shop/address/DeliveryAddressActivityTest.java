/*
 * Exercises the delivery address list, reached through the app's own address link, for an account
 * holding the two addresses the test names. stored reads the saved addresses back from the server.
 * row lays out the RecyclerView so its rows exist, then finds one person's row. The test deletes
 * one address and checks that both the list and the server drop it. It then picks the other,
 * accepts making it the default, and checks the returned result and the server's default flag.
 */
package in.eltedor.ui.shop.address;

import static in.eltedor.ui.shop.ShopTests.idleUntil;
import static in.eltedor.ui.shop.ShopTests.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.UrlRouter;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.ReceivingAddr;
import in.eltedor.entity.ServiceDataA;
import in.eltedor.ui.main.ShopAty;
import in.eltedor.ui.shop.ShopTests;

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

/** The address list: one deleted, another chosen and made the default. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressActivityTest {

    private Application app;

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShopTests.logIn(app, "shop-address@example.com", "shop123456");
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    /**
     * Parses the reply as ServiceDataA, whose fields are the list of addresses.
     */
    private List<ReceivingAddr> stored() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", UserSession.getInstance().getUserId(app));
        params.put("token", UserSession.getInstance().getToken(app));
        return new ServiceApi().fetchAs(app, UrlTypeEnum.QueryAddressList, params, ServiceDataA.class).getFields();
    }

    /** The list's row of the person, laid out as the screen shows it, or null. */
    private static View row(RecyclerView list, String name) {
        // A RecyclerView creates its child views only on layout, so the list is measured and laid
        // out at 1000 by 4000 before each search. The search then climbs from the name's text view
        // to its enclosing swipe row, and returns null when no view shows the name.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        View text = withText(list, name);
        while (text != null && text.getId() != R.id.id_swipe_address_view) {
            text = (View) text.getParent();
        }
        return text;
    }

    @Test
    public void addressDeletedAndAnotherChosenAsTheDefault() throws Exception {
        // the app's own link to the address list
        ShopAty shop = Robolectric.buildActivity(ShopAty.class).setup().get();
        // openUrl starts the screen as the app's links do, and the recorded intent is then built
        // into the activity.
        UrlRouter.openUrl(shop, "speedin://addressList");
        Intent next = shadowOf(shop).getNextStartedActivity();
        DeliveryAddressActivity addresses = Robolectric.buildActivity(DeliveryAddressActivity.class, next).setup().get();
        RecyclerView list = addresses.findViewById(R.id.recycler_delivery_address);
        // Both rows are waited for, since the list loads from the server.
        idleUntil(() -> row(list, "张三") != null && row(list, "赵六") != null);

        // The delete button asks for confirmation first. After confirming, the row must be gone
        // from the screen and the server must hold only one address.
        row(list, "赵六").findViewById(R.id.id__rl_del_address).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.id_common_dlg_confirm).performClick();
        idleUntil(() -> row(list, "赵六") == null && stored().size() == 1);

        // none is the default yet: choosing one offers to make it so
        row(list, "张三").findViewById(R.id.id_address_item_content).performClick();
        ShadowLooper.idleMainLooper();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(addresses.getString(R.string.fill_set_default_note),
                ((TextView) ask.findViewById(R.id.id_common_dlg_title)).getText().toString());
        ask.findViewById(R.id.id_common_dlg_confirm).performClick();
        idleUntil(addresses::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
        // The chosen address comes back as a Serializable extra under EXTRA_RESULT_ADDRESS.
        ReceivingAddr chosen = (ReceivingAddr) shadowOf(addresses).getResultIntent()
                .getSerializableExtra(DeliveryAddressActivity.EXTRA_RESULT_ADDRESS);
        assertEquals("张三", chosen.getLinkName());
        // The single remaining address is now flagged as the default on the server.
        assertTrue(stored().get(0).isDefaultAddr());
    }
}
