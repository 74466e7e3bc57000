/*
 * Tests 今天领货记录, which lists today's pick-ups from ticketEmpAlloDetailReport and lets a selected
 * record be withdrawn through unSaveEmpAllo. A withdrawal first passes through
 * TicketCheckManagerPasswordActivity: tapRowAndWithdraw selects a row, clicks okBtn and returns
 * that screen's intent. Each test then feeds back a result whose "ren" extra decides whether the
 * request is sent. One test changes the login's dingzhiCo to check that rows hide the lot column.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class TicketEmpAlloRegListActivityTest {
    private TicketServerStub server;
    private TicketEmpAlloRegListActivity act;
    private ListView list;

    /** Opens 今天领货记录 from the home tab and waits for its rows. */
    @Before
    public void open() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.empAlloListBtn).performClick();
        act = Robolectric.buildActivity(TicketEmpAlloRegListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        list = act.findViewById(R.id.pListView);
        // Every test starts with the list already filled from the server's reply.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
    }

    @After
    public void stop() {
        server.stop();
    }

    private Intent tapRowAndWithdraw(int row) {
        // The item click is passed a null view, with the row index as both position and id.
        list.performItemClick(null, row, row);
        act.findViewById(R.id.okBtn).performClick();
        Intent check = shadowOf(act).getNextStartedActivity();
        assertEquals(TicketCheckManagerPasswordActivity.class.getName(), check.getComponent().getClassName());
        return check;
    }

    @Test
    public void todaysPickUpsAreListedAndOneIsWithdrawnBehindThePassword() {
        assertEquals("今天领货记录", ((TextView) act.findViewById(R.id.textview_title_name)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // Row 1's view is built straight from the adapter, without laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("2", ((TextView) row.findViewById(R.id.lotIdTxt)).getText().toString());
        assertEquals("张三", ((TextView) row.findViewById(R.id.empnameTxt)).getText().toString());
        Map<String, String> asked = server.calls("ticketEmpAlloDetailReport").get(0);
        // The list asks for today from 00:00:00, with ZZZ as the open upper bound for worker ids.
        assertTrue(asked.get("fromDate").endsWith(" 00:00:00"));
        assertEquals("ZZZ", asked.get("empIdTo"));

        Intent check = tapRowAndWithdraw(1);
        // With ren "1" the withdrawal request is sent.
        shadowOf(act).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("ren", "1"));
        TestSupport.waitUntil(() -> "撤销成功!".equals(TestSupport.dialogMessage()));
        // The request carries the tapped row's order, lot, process and worker.
        Map<String, String> sent = server.calls("unSaveEmpAllo").get(0);
        assertEquals("M001", sent.get("makeId"));
        assertEquals("2", sent.get("lotId"));
        assertEquals("2", sent.get("proId"));
        assertEquals("1001", sent.get("empId"));
        // Confirming the success dialog finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(act::isFinishing);
    }

    @Test
    public void theCustomisedClientSeesNoLotColumn() {
        // dingzhiCo is changed after the list was filled, and rows built from then on hide the lot
        // column.
        TestSupport.loginAs("1001", "张三", "2").dingzhiCo = "示例客户";
        View row = list.getAdapter().getView(0, null, list);
        View box = row.findViewById(R.id.box_lotTxt);
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.box_lotLbl).getVisibility());
        // The lot views are hidden, not removed: INVISIBLE keeps their space, and lotIdTxt still
        // exists inside the box.
        assertTrue(box.findViewById(R.id.lotIdTxt) != null);
    }

    @Test
    public void nothingIsWithdrawnWithoutARowOrTheManagersConsent() {
        act.findViewById(R.id.okBtn).performClick();
        // With no row selected the withdrawal is refused, and no password screen opens.
        assertEquals("未选择记录!", TestSupport.dialogMessage());
        assertEquals(null, shadowOf(act).getNextStartedActivity());

        Intent check = tapRowAndWithdraw(0);
        shadowOf(act).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("ren", ""));
        // There is no event to wait on when nothing is sent, so the test waits a fixed 500 ms
        // before checking that no request arrived.
        long until = System.currentTimeMillis() + 500;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > until);
        assertTrue(server.calls("unSaveEmpAllo").isEmpty());
    }
}
