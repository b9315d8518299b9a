package in.eltedor;

import android.content.Context;

import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.common.util.ServicePath.UrlTypeEnum;
import in.eltedor.entity.ServiceData;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** What the tests share: waiting for the app's replies, and logging in through the app's own code. */
public final class AppTests {

    private AppTests() {
    }

    /** Runs the main looper until the condition holds: the app's loads answer from worker threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms, about 10 seconds of waiting.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last run picks up a reply that came in during the final sleep, before the check.
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", condition.call());
    }

    /** Points the app at the stand-in and logs in with the app's login request, saving the session. */
    public static ServiceData logIn(Context app, String email, String password) throws Exception {
        StubServerProcess.pointAppAt(app);
        ServiceData d = new ServiceApi().fetchServiceData(app, UrlTypeEnum.UserLogin,
                LoginUtil.buildLoginParams(app, email, password, "4"));
        // Saved, so the app's later code sees this user as logged in.
        LoginUtil.saveLoginInfo(app, d.getFields(), password);
        return d;
    }
}
