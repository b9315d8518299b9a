package in.eltedor.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.eltedor.StubServerProcess;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.common.util.UserSession;
import in.eltedor.entity.ServiceData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the shop's tests share: log in through the app's own code, wait for replies, find views. */
public final class ShopTests {

    private ShopTests() {
    }

    /**
     * Runs the main looper, its clock going with the wall clock, until the condition holds: the
     * app's loads answer from worker threads, and some screens start them after a delay.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds. Each round advances looper time 50 ms and sleeps 50 ms of wall time,
        // so worker threads get real time to reply: about 5 s in all.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // A last run of the looper handles whatever was posted during the final sleep, before the
        // last check.
        ShadowLooper.idleMainLooper();
        // Fails with this message if the condition never held.
        assertTrue("condition not reached", condition.call());
    }

    public static void logIn(Application app, String email, String password) throws Exception {
        // The login reply must have status 1, or the test stops here.
        assertEquals(1, in.eltedor.AppTests.logIn(app, email, password).getStatus());
    }

    /** A request of the signed-in user, as the app's screens send it. */
    public static ServiceData fetch(Application app, UrlTypeEnum type, Map<String, Object> more) {
        // A copy is made so the caller's map is never changed. This also lets callers pass an
        // immutable map, such as Collections.emptyMap().
        Map<String, Object> params = new HashMap<>(more);
        params.put("userId", UserSession.getInstance().getUserId(app));
        params.put("token", UserSession.getInstance().getToken(app));
        return new ServiceApi().fetchServiceData(app, type, params);
    }

    /** The first view under root showing exactly this text, or null. */
    public static View withText(View root, String text) {
        // contentEquals compares characters, so styled or non-String text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth-first, children in order: the first match wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless a dialog exists and is showing.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }
}
