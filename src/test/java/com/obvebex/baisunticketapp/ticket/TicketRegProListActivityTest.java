/*
 * Robolectric tests for the list of a ticket's registered processes, TicketRegProListActivity.
 * setUp reaches it the way a user does: it opens the scanned-ticket screen for card 000100010001,
 * waits for serverData and selects rdetailItem from an inflated menu. The list screen is then
 * built from the started intent, and setUp waits for its adapter. Withdrawing a row goes through
 * the manager password, whose result the tests hand back directly.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.TicketServerStub;

/** 记账信息: a ticket's registered processes, opened from the scanned ticket's menu; one is withdrawn behind the manager password. */
@RunWith(RobolectricTestRunner.class)
public class TicketRegProListActivityTest {
    private TicketServerStub server;
    private TicketRegProListActivity act;
    private ListView list;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        // Way "1" with card 000100010001, the same extras the scanned-ticket tests use.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketEmpAlloScanedActivity.class)
                .putExtra("barcode", "000100010001").putExtra("way", "1");
        TicketEmpAlloScanedActivity scaned = Robolectric.buildActivity(TicketEmpAlloScanedActivity.class, intent).setup().get();
        // The menu item sends the card's order, bed, style and lot, so the lookup must have
        // answered first.
        TestSupport.waitUntil(() -> scaned.serverData != null);
        RoboMenu menu = new RoboMenu(scaned);
        scaned.onCreateOptionsMenu(menu);
        scaned.onOptionsItemSelected(menu.findItem(R.id.rdetailItem));
        act = Robolectric.buildActivity(TicketRegProListActivity.class, shadowOf(scaned).getNextStartedActivity()).setup().get();
        list = act.findViewById(R.id.pListView);
        // An adapter being set marks the list as loaded.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRegisteredProcessesAreListedAndOneIsWithdrawn() {
        assertEquals("制单号:M001,款号:S01,扎号:1,颜色:红", ((TextView) act.findViewById(R.id.styleTxt)).getText().toString());
        // All three of the style's processes are listed, whether registered or not.
        assertEquals(3, list.getAdapter().getCount());
        // Each item is a map of the row's fields.
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("2 车缝 张三 20", row.get("proId") + " " + row.get("proName") + " " + row.get("empName") + " " + row.get("qty"));

        list.performItemClick(null, 1, 1);
        act.findViewById(R.id.okBtn).performClick();
        Intent toPassword = shadowOf(act).getNextStartedActivity();
        assertEquals(TicketCheckManagerPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
        // RESULT_OK with ren "1" counts as the manager's yes and sends the withdrawal.
        shadowOf(act).receiveResult(toPassword, Activity.RESULT_OK, new Intent().putExtra("ren", "1"));
        TestSupport.waitUntil(() -> "撤销计账成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> sent = server.calls("unSaveTicket").get(0);
        // The request carries the card's order, bed, style and lot plus the chosen row's process,
        // 2.
        assertEquals("M001 1 S01 1 2", sent.get("makeId") + " " + sent.get("bedId") + " " + sent.get("style") + " "
                + sent.get("lotId") + " " + sent.get("proId"));
        // Confirming the success dialog finishes the list once the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void nothingIsWithdrawnWithoutAChosenRegisteredProcessOrTheManagersYes() {
        act.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择工序!", TestSupport.dialogMessage());
        list.performItemClick(null, 2, 2);
        act.findViewById(R.id.okBtn).performClick();
        // Row 2 is a process with no registration, and it is refused before any password is asked.
        assertEquals("该工序未记账!", TestSupport.dialogMessage());

        list.performItemClick(null, 0, 0);
        act.findViewById(R.id.okBtn).performClick();
        // ren "" counts as a no, so after the looper runs nothing has been sent.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("ren", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.calls("unSaveTicket").isEmpty());
    }
}
