/*
 * Drives a NumberButton under Robolectric through its add and subtract views and its text field,
 * checking that one add from the start reaches 2 against an inventory of 2, that the count stays
 * between 1 and that inventory, and that the listeners see changes and the cap. Each test builds
 * its own Activity, so each button starts fresh.
 */
package in.eltedor.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import in.eltedor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The goods quantity stepper: its layout comes from the app's resources, its cap from the stock. */
@RunWith(RobolectricTestRunner.class)
public class NumberButtonTest {

    @Test
    public void stepsWithinStockAndWarnsAtTheCap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberButton button = new NumberButton(activity);
        // Single-element arrays let the lambda and the anonymous listener store what they receive,
        // because captured locals must be effectively final.
        final int[] changed = {0}, warned = {0};
        button.setNumChangeListener(num -> changed[0] = num);
        button.setOnWarnListener(new NumberButton.OnWarnListener() {
            @Override
            public void onWarningForInventory(int inventory) {
                warned[0] = inventory;
            }

            @Override
            public void onWarningForBuyMax(int max) {
            }
        });
        button.setInventory(2);
        button.findViewById(R.id.button_add).performClick();
        assertEquals(2, button.getNumber());
        assertEquals(2, changed[0]);
        button.findViewById(R.id.button_add).performClick();
        assertEquals(2, button.getNumber());
        assertEquals(2, warned[0]);

        ((EditText) button.findViewById(R.id.text_count)).setText("9");
        // Typing 9, above the inventory of 2, does not raise the count.
        assertEquals(2, button.getNumber());
        button.findViewById(R.id.button_sub).performClick();
        button.findViewById(R.id.button_sub).performClick();
        assertEquals(1, button.getNumber());
    }

    @Test
    public void aCountBelowOneShowsOne() {
        NumberButton button = new NumberButton(Robolectric.buildActivity(Activity.class).setup().get());
        button.setCurrentNumber(0);
        assertEquals(1, button.getNumber());
    }
}
