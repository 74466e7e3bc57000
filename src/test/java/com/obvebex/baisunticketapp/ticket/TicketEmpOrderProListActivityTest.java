/*
 * Robolectric tests for the dispatched-process list, TicketEmpOrderProListActivity, which is
 * reached from MainActivity's myWorkBtn. openFor logs a worker in with dingzhiCo set, follows the
 * home tab's intent into the list and waits for its adapter. The tests then read the rows and the
 * getEmpOrderProList and unSaveEmpOrderPro calls the server recorded. Each test starts the server
 * itself, and stop() ends it.
 */
package com.obvebex.baisunticketapp.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class TicketEmpOrderProListActivityTest {
    private TicketServerStub server;
    private TicketEmpOrderProListActivity act;

    @After
    public void stop() {
        server.stop();
    }

    /** Opens 派工信息 from the customised home tab for the given worker and waits for the list. */
    private ListView openFor(String empId, String name) {
        // dingzhiCo is set on the login's App before MainActivity is built, so the home tab shows
        // myWorkBtn as asserted below.
        TestSupport.loginAs(empId, name, "1").dingzhiCo = "东莞祥运制衣";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View myWork = main.findViewById(R.id.myWorkBtn);
        assertEquals(View.VISIBLE, myWork.getVisibility());
        myWork.performClick();
        // The list is built from the intent the home tab started, so it gets exactly the extras
        // the home tab passes.
        act = Robolectric.buildActivity(TicketEmpOrderProListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("派工信息", ((TextView) act.findViewById(R.id.textview_title_name)).getText().toString());
        ListView list = act.findViewById(R.id.pListView);
        // An adapter being set marks the server's answer as arrived.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void theWorkersDispatchedProcessesAreListed() {
        server = TestSupport.startServer();
        ListView list = openFor("1001", "张三");
        assertEquals("1001", server.calls("getEmpOrderProList").get(0).get("empId"));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("锁边", ((TextView) row.findViewById(R.id.proNameTxt)).getText().toString());
        assertEquals("M001", ((TextView) row.findViewById(R.id.makeIdTxt)).getText().toString());
        assertEquals("S01", ((TextView) row.findViewById(R.id.styleCodeTxt)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.indexCodeTxt)).getText().toString());

        // Worker 1002 has nothing dispatched; the list still gets an adapter, but it is empty.
        assertEquals(0, openFor("1002", "王五").getAdapter().getCount());
    }

    @Test
    public void aDispatchedProcessIsCancelledBehindTheManagerPassword() {
        server = TestSupport.startServer();
        ListView list = openFor("1001", "张三");
        // With no row chosen, OK only shows a dialog and starts no password screen.
        act.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择工序!", TestSupport.dialogMessage());
        assertNull(shadowOf(act).getNextStartedActivity());

        // Row 1's process, 3, is what the cancel request carries.
        list.performItemClick(null, 1, 1);
        act.findViewById(R.id.okBtn).performClick();
        Intent toPassword = shadowOf(act).getNextStartedActivity();
        assertEquals(TicketCheckManagerPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
        // An OK result with ren "1" stands for the manager's yes.
        shadowOf(act).receiveResult(toPassword, Activity.RESULT_OK, new Intent().putExtra("ren", "1"));
        TestSupport.waitUntil(() -> "取消分配成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> sent = server.calls("unSaveEmpOrderPro").get(0);
        // empId comes from the login; makeId, style and proId come from the chosen row.
        assertEquals("1001 M001 S01 3", sent.get("empId") + " " + sent.get("makeId") + " " + sent.get("style") + " " + sent.get("proId"));
    }
}
