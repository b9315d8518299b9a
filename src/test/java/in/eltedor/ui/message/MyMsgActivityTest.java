/*
 * Follows the messages path from MineAty to MyMsgActivity and on to MessageDetailActivity,
 * building each activity from the intent the previous one started so that its extras carry over.
 * With no login, the stub server returns two messages. The unread_count preference is read before
 * and after one message is opened, and it must drop from 2 to 1, which shows that opening a detail
 * both displays the message and updates the stored count.
 */
package in.eltedor.ui.message;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.ui.user.MineAty;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Messages: Me opens the stand-in's messages; one is opened, shown and counted as read. */
@RunWith(RobolectricTestRunner.class)
public class MyMsgActivityTest {

    private Application app;

    @Before
    public void pointAtStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
    }

    @Test
    public void aMessageIsOpenedShownAndCountedAsRead() throws Exception {
        MineAty mine = Robolectric.buildActivity(MineAty.class).setup().get();
        mine.findViewById(R.id.id_sv_msg).performClick();
        // Building MyMsgActivity from the captured intent keeps whatever extras MineAty put on it.
        Intent next = shadowOf(mine).getNextStartedActivity();
        MyMsgActivity messages = Robolectric.buildActivity(MyMsgActivity.class, next).setup().get();
        ListView list = messages.findViewById(R.id.lv);
        // a guest gets the two public messages, both unread
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // The count is stored along with the list reply, so it is read only after the list wait
        // has finished.
        assertEquals(2, VpnUtils.getIntPref(app, "unread_count", 0));

        // The row view is passed as null and the id as 0; the test depends only on position 0
        // being the first message.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        assertEquals("线路维护通知", ((TextView) detail.findViewById(R.id.message_detail_title)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.id_scl_message).getVisibility());
        // Opening the detail lowers the stored unread count by exactly one: 2 before, 1 after.
        assertEquals(1, VpnUtils.getIntPref(app, "unread_count", 0));
    }
}
