/*
 * Tests the shop's category screens under Robolectric. The first test finds a top-level category
 * and then a subcategory by their visible text, climbs from the matched text view to the parent
 * that takes the click, and follows the started intent into SecondCategoryListAty, whose goods
 * grid must list the expected product first. The second test renders CategoryDetailAdp cells
 * directly from Goods built out of JSON, checking the price that is shown and that a null list
 * entry does not break getView.
 */
package in.eltedor.ui.shop;

import static in.eltedor.ui.shop.ShopTests.idleUntil;
import static in.eltedor.ui.shop.ShopTests.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;

import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.adapter.CategoryDetailAdp;
import in.eltedor.entity.Goods;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shop -> All categories -> Digital accessories -> Earphones: the category's goods. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListAtyTest {

    @Test
    public void digitalAccessoriesShowTheEarphones() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This class has no @Before, so this test points the application at the stub server
        // itself; the adapter test needs no server.
        StubServerProcess.pointAppAt(app);
        CategoryListAty all = Robolectric.buildActivity(CategoryListAty.class).setup().get();
        View root = all.getWindow().getDecorView();
        idleUntil(() -> withText(root, "数码配件") != null);
        ((View) withText(root, "数码配件").getParent()).performClick();
        idleUntil(() -> withText(all.findViewById(R.id.id_category_or_goods), "耳机") != null);
        View cell = withText(all.findViewById(R.id.id_category_or_goods), "耳机");
        // Climbs until it reaches the view with id_item_category, because the text match alone
        // lands on a child of the cell that takes the click.
        while (cell.getId() != R.id.id_item_category) {
            cell = (View) cell.getParent();
        }
        cell.performClick();

        SecondCategoryListAty earphones = Robolectric.buildActivity(SecondCategoryListAty.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        // The grid may not exist before its layout is ready, so both the view and its adapter
        // count are checked inside the poll.
        idleUntil(() -> {
            GridView grid = earphones.findViewById(R.id.id_grid_goods_list);
            return grid != null && grid.getAdapter().getCount() > 0;
        });
        GridView grid = earphones.findViewById(R.id.id_grid_goods_list);
        assertEquals("蓝牙耳机", ((Goods) grid.getAdapter().getItem(0)).getName());
    }

    @Test
    public void aGoodsWhoseFirstSkuHasNoPriceShowsTheLowestOtherPrice() {
        Application app = RuntimeEnvironment.getApplication();
        // The first sku has no fields at all and the second has only a discountPrice of 7.5, so
        // the shown price must come from the second: the currency, then " 7.5".
        Goods goods = new Gson().fromJson("{\"name\":\"蓝牙耳机\",\"skues\":[{},{\"discountPrice\":\"7.5\"}]}", Goods.class);
        GridView grid = new GridView(app);
        CategoryDetailAdp adapter = new CategoryDetailAdp(app, Arrays.asList(goods, null));
        View cell = adapter.getView(0, null, grid);
        assertEquals(app.getString(R.string.common_currency) + " 7.5",
                ((TextView) cell.findViewById(R.id.id_tv_goods_price)).getText().toString());
        adapter.getView(1, cell, grid); // a missing entry in the list
    }
}
