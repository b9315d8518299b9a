package in.eltedor.receiver;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.NotificationProxyBroadcastReceiver;

import cn.jpush.android.api.JPushInterface;
import in.eltedor.StubServerProcess;
import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.LoginUtil;
import in.eltedor.ui.MyVipActivity;
import in.eltedor.ui.WebActivity;
import in.eltedor.ui.message.MyMsgActivity;
import in.eltedor.ui.user.MineAty;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Push: JPush registration and messages (the SDK's intents sent as its service would), Umeng clicks. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
    }

    @After
    public void logOut() {
        LoginUtil.clearLoginInfo(app);
    }

    private static JsonObject serverUser(String email) throws Exception {
        try (InputStream in = new URL(StubServerProcess.baseUrl() + "__test/user?email=" + email).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Builds the broadcast as the JPush SDK sends it: a title, a message and a JSON extra whose
     * url field carries the link. setPackage restricts delivery to the app's own receivers.
     */
    private Intent jpush(String action, String extraJson) {
        return new Intent(action).setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.TITLE", "标题").putExtra("cn.jpush.android.MESSAGE", "内容")
                .putExtra("cn.jpush.android.EXTRA", extraJson);
    }

    /** The next screen the app started, once the looper has run the receiver. */
    private Intent nextStarted() throws Exception {
        // Waits up to about ten seconds for a started activity, then takes it off the queue, so
        // the next call does not see it again.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theJPushRegistrationReachesTheServerOnLogin() throws Exception {
        // the application's start registered with JPush: an id of its own, broadcast to the app
        String id = JPushInterface.getRegistrationID(app);
        // The id must be non-empty and must equal the one in the REGISTRATION broadcast the app
        // received at start.
        assertFalse(id.isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "cn.jpush.android.intent.REGISTRATION".equals(i.getAction())
                        && id.equals(i.getStringExtra("cn.jpush.android.REGISTRATION_ID"))));

        new ServiceApi().login(app, "push@example.com", "push123456", 4, new Handler(Looper.getMainLooper()));
        // The test polls the server's record until it holds a JPUSH id, then checks that this is
        // exactly the id registered above.
        idleUntil(() -> serverUser("push@example.com").getAsJsonObject("pushIds").has("JPUSH"));
        assertEquals(id, serverUser("push@example.com").getAsJsonObject("pushIds").get("JPUSH").getAsString());
    }

    @Test
    public void jpushMessagesAndNotificationsRouteTheirLinks() throws Exception {
        // an opened notification goes to the screen of its link
        app.sendBroadcast(jpush("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"url\":\"speedin://mine\"}"));
        assertEquals(MineAty.class.getName(), nextStarted().getComponent().getClassName());

        // a custom message becomes a notification whose click routes its link
        app.sendBroadcast(jpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"url\":\"speedin://myMessage\"}"));
        // Running the looper lets the receiver post its notification before it is read back under
        // id 1000.
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals("标题", shadowOf(notification).getContentTitle().toString());
        // Sending the content intent fires what a tap on the notification would fire.
        notification.contentIntent.send();
        assertEquals(MyMsgActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a web link opens the web page, also from the receiver
        String page = StubServerProcess.baseUrl() + "page/vip";
        app.sendBroadcast(jpush("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"url\":\"" + page + "\"}"));
        assertEquals(page, nextStarted().getStringExtra("web_url"));

        // a link the app does not know opens the default landing page
        app.sendBroadcast(jpush("cn.jpush.android.intent.NOTIFICATION_OPENED", "{\"url\":\"speedin://nowhere\"}"));
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("web_url").endsWith("androidJumpLandingPage.html"));
    }

    @Test
    public void aUmengNotificationClickRoutesThroughUrlRouter() throws Exception {
        // the SDK's click intent for a notification whose custom action carries a link
        String msg = "{\"msg_id\":\"um-1\",\"display_type\":\"notification\",\"body\":{\"title\":\"VIP\","
                + "\"text\":\"升级VIP\",\"after_open\":\"go_custom\",\"custom\":\"\"},"
                + "\"extra\":{\"url\":\"speedin://myVip\"}}";
        // The intent is addressed explicitly to the proxy receiver and carries the message JSON
        // and the click action; the link sits in the message's extra object, not in its body.
        app.sendBroadcast(new Intent(app, NotificationProxyBroadcastReceiver.class)
                .putExtra(NotificationProxyBroadcastReceiver.EXTRA_KEY_MSG, msg)
                .putExtra(NotificationProxyBroadcastReceiver.EXTRA_KEY_ACTION, NotificationProxyBroadcastReceiver.EXTRA_ACTION_CLICK));
        assertEquals(MyVipActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
