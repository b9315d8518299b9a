package dym.unique.com.springinglayoutlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import dym.unique.com.springinglayoutlibrary.effects.SpringEffect;
import dym.unique.com.springinglayoutlibrary.viewgroup.SpringingLinearLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Example of the springing layout library (the app itself does not use it): a layout whose child
 * springs after the finger and returns when it is lifted.
 */
@RunWith(RobolectricTestRunner.class)
public class SpringingLayoutExampleTest {

    /**
     * Each event gets the same down time and event time, now, and no meta state; x and y are
     * layout coordinates.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aChildSpringsAfterTheTouchAndReturns() {
        Context context = RuntimeEnvironment.getApplication();
        SpringingLinearLayout layout = new SpringingLinearLayout(context);
        TextView child = new TextView(context);
        child.setText("spring");
        layout.addView(child);
        SpringEffect spring = new SpringEffect(context, child).setThreshold(20, 20).setDamping(2);
        layout.getSpringingHandlerController().add(spring);
        // Exactly 400 by 400, laid out at the origin, so both touch points fall inside the layout.
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 400);

        // a 100px drag to the right, 20px threshold, damping 2: the child follows by 40px
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 50));
        assertEquals(40f, child.getTranslationX(), 0.01f);
        assertTrue(spring.isMoved());

        // lifting the finger springs it back
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 50));
        // Advances the main looper's clock past the spring-back's default duration, with 100 ms to
        // spare, so the return has finished before the check.
        ShadowLooper.idleMainLooper(SpringEffect.DEFAULT_DURATION + 100, TimeUnit.MILLISECONDS);
        assertEquals(0f, child.getTranslationX(), 0.01f);
    }
}
