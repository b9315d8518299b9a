/*
 * Opens MainActivity on the Discover tab and checks that the news list loads more news when pulled
 * up past its end, including after a failed first pull. discoveryAtTheEndOfItsFirstPage waits for
 * the first page and scrolls to its last row. pullUp sends a synthetic touch gesture to the
 * SwipyRefreshLayout, and news counts the titled rows that the assertions compare.
 */
package in.eltedor.ui.discovery;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.DiscoveryNews;
import in.eltedor.ui.main.MainActivity;
import in.eltedor.view.swiperefresh.SwipyRefreshLayout;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Discovery: the Discover tab's news list and its next page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
    }

    /**
     * Counts only adapter items that have a title; items without one are left out of the totals
     * the tests wait for.
     */
    private static int news(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            n += ((DiscoveryNews) list.getAdapter().getItem(i)).getTitle() != null ? 1 : 0;
        }
        return n;
    }

    /** The finger pulls the list up past its end. */
    private static void pullUp(SwipyRefreshLayout layout) {
        // One gesture, all at the layout's horizontal centre: down at y 400, then moves to 380,
        // 200 and 0 at 10 ms steps, then up at 50 ms, for 400 pixels upward in total.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float[] ys = {400, 380, 200, 0};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], x, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 0, 0));
    }

    /** The Discover tab, its list of the first page's news scrolled to the end. */
    private MainActivity discoveryAtTheEndOfItsFirstPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("page", "tab_find")).setup().get();
        ListView list = main.findViewById(R.id.discovery_fragment_lv);
        // The first page holds 16 titled news items; the wait also needs the adapter to be set.
        idleUntil(() -> list.getAdapter() != null && news(list) == 16);
        // Scrolling to the last row puts the list at its end, where a pull-up asks for the next
        // page.
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void theNewsListLoadsItsNextPageWhenPulledUp() throws Exception {
        MainActivity main = discoveryAtTheEndOfItsFirstPage();
        ListView list = main.findViewById(R.id.discovery_fragment_lv);
        pullUp(main.findViewById(R.id.id_swipe_news_list));
        // The next page adds one titled item, 17 in all, and the last row carries the served
        // title.
        idleUntil(() -> news(list) == 17);
        assertEquals("省钱购物攻略", ((DiscoveryNews) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getTitle());
    }

    @Test
    public void aPullUpThatFailedAsksForTheSamePageAgain() throws Exception {
        MainActivity main = discoveryAtTheEndOfItsFirstPage();
        ListView list = main.findViewById(R.id.discovery_fragment_lv);
        // the network drops during the first pull-up, then comes back
        UserSession.getInstance().setServerHost(app, "http://127.0.0.1:9/");
        pullUp(main.findViewById(R.id.id_swipe_news_list));
        idleUntil(() -> app.getString(R.string.common_bad_net).equals(ShadowToast.getTextOfLatestToast()));
        StubServerProcess.pointAppAt(app);
        // Advances the main looper by one second, so work delayed after the failure runs before
        // the next pull.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        pullUp(main.findViewById(R.id.id_swipe_news_list));
        // Reaching 17 shows that the page which failed was fetched on the second pull-up.
        idleUntil(() -> news(list) == 17);
    }
}
