/*
 * Drives the line chooser from MainActivity's line button with Robolectric and checks the whole
 * round trip. Lines are fetched from the server that StubServerProcess points the app at. A free
 * overseas line is picked from the second tab, and the chooser returns RESULT_OK with that line
 * stored as the selected one. The result is then handed back to MainActivity by hand. MainActivity
 * shows the line and starts the StartVPN activity.
 */
package in.eltedor.ui.vpnline;

import static in.eltedor.AppTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.evtatix.inesdk.StartVPN;

import in.eltedor.AppServices;
import in.eltedor.R;
import in.eltedor.StubServerProcess;
import in.eltedor.common.util.VpnUtils;
import in.eltedor.entity.VpnLine;
import in.eltedor.ui.main.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Choosing a line from the VPN tab. */
@RunWith(RobolectricTestRunner.class)
public class SelectServiceActivityTest {

    /**
     * Finds the list of the fragment whose argument names the given tab, so the test reaches each
     * tab's ListView without knowing the pager's order; it throws an AssertionError with the tab
     * name if no fragment matches.
     */
    private static ListView lines(SelectServiceActivity select, String tab) {
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (tab.equals(f.getArguments().getString(VpnLineFragment.ARGUMENT_KEY))) {
                return (ListView) f.getView().findViewById(R.id.lines_list);
            }
        }
        throw new AssertionError(tab);
    }

    @Test
    public void choosingAnOverseasLineReturnsAndRestartsTheVpn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServerProcess.pointAppAt(app);
        // Binds the app's services before MainActivity starts.
        AppServices.bind(app);
        VpnUtils.putStringPref(app, "dialog_flag", "true"); // the line prompt was seen before
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        main.findViewById(R.id.main_select_service).performClick();
        // The line button starts the chooser for a result; that recorded intent is used to build
        // the chooser.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // Drops the same start from the started-activity queue, so the later wait for the VPN
        // start does not find this intent first.
        shadowOf(main).getNextStartedActivity();
        assertEquals(SelectServiceActivity.class.getName(), open.getComponent().getClassName());

        SelectServiceActivity select = Robolectric.buildActivity(SelectServiceActivity.class, open).setup().get();
        // The overseas tab's list fills only after the server's line list arrives.
        idleUntil(() -> lines(select, VpnLineFragment.FRAGMENT_B).getCount() > 0);
        assertTrue(lines(select, VpnLineFragment.FRAGMENT_A).getCount() > 1); // the auto choice and the lines
        select.findViewById(R.id.tab_btn_b).performClick();
        // The second tab button turns the pager to page 1.
        assertEquals(1, select.linesViewPager.getCurrentItem());

        // the free overseas line: the smart-mode rules are reset for it, then the screen returns
        ListView overseas = lines(select, VpnLineFragment.FRAGMENT_B);
        int free = -1;
        for (int i = 0; i < overseas.getCount(); i++) {
            // Keeps the last line of mode 0, so with two free lines the later one is chosen.
            if (((VpnLine) overseas.getItemAtPosition(i)).getMode() == 0) {
                free = i;
            }
        }
        // getView builds a new row for that position; clicking its item layout runs the adapter's
        // click handling for that line.
        overseas.getAdapter().getView(free, null, overseas).findViewById(R.id.id_item_ll_lines).performClick();
        idleUntil(select::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The chosen line is stored as the selected line before the chooser returns.
        assertEquals(20003, VpnUtils.getSelectedLine(app).getPort());

        // Robolectric does not route the chooser's result back, so it is delivered to MainActivity
        // here with the same intent.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("USA Free", ((TextView) main.findViewById(R.id.main_service_address)).getText().toString());
        assertEquals(app.getString(R.string.connecting_other),
                ((TextView) main.findViewById(R.id.main_launch_txt)).getText().toString());
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(StartVPN.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
