/*
 * Tests three pickers against the stub: the department-limited single-worker picker, the ordered
 * worker picker and the lot picker. start runs before each test, starting a server and logging in
 * as worker 1001 with user type 2. The stub records every request, so calls(name) shows the
 * parameters that were sent. tick clicks a row checkbox built through the adapter, and type,
 * borrowed from TicketDanRenProActivityTest, enters filter text.
 */
package com.obvebex.baisunticketapp.common;

import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TicketServerStub;

/** The worker pickers of the team screens, and the lot picker. */
@RunWith(RobolectricTestRunner.class)
public class CommonChooseDeptEmpSingleActivityTest {
    private TicketServerStub server;
    private App app;

    @Before
    public void start() {
        server = TestSupport.startServer();
        // Kept so a test can change userType or tempPara1 before it builds a picker.
        app = TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void tick(ListView list, int row) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.chooseCheckBox).performClick();
    }

    @Test
    public void aTeamLeaderPicksOneWorkerOfTheirDepartmentsFilteredByDepartmentOrText() {
        CommonChooseDeptEmpSingleActivity picker = Robolectric.buildActivity(CommonChooseDeptEmpSingleActivity.class).setup().get();
        ListView depts = picker.findViewById(R.id.deptListView);
        ListView emps = picker.findViewById(R.id.empListView);
        TestSupport.waitUntil(() -> emps.getAdapter() != null);
        // The department lookup and the worker lookup both send the logged-in id as empId.
        assertEquals("1001", server.calls("getDeptList_zuzhangDept").get(0).get("empId"));
        assertEquals("1001", server.calls("getEmpList_zuzhangDept").get(0).get("empId"));
        assertEquals(3, emps.getAdapter().getCount());

        depts.performItemClick(null, 1, 1);
        assertEquals(1, emps.getAdapter().getCount());
        picker.findViewById(R.id.cancelFilterBtn).performClick();
        // The text filter narrows the list to one worker. Typing an empty string afterwards brings
        // all three back before the ticks.
        type(picker, R.id.inputTxt, "李");
        assertEquals(1, emps.getAdapter().getCount());
        type(picker, R.id.inputTxt, "");

        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择员工.", TestSupport.dialogMessage());
        // Rows 0 and 1 are ticked, yet only 1002 comes back, so in this single picker a later tick
        // replaces an earlier one.
        tick(emps, 0);
        tick(emps, 1);
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("1002,王五;", shadowOf(picker).getResultIntent().getStringExtra("emps"));
    }

    @Test
    public void withNoWorkersOrNoOrderTheFilterAndButtonsDoNothing() {
        // Empties the stub's user rows in place, so the worker query returns none.
        JSONArray users = server.rows("getuser");
        while (users.length() > 0) users.remove(0);
        CommonChooseDeptEmpSingleActivity picker = Robolectric.buildActivity(CommonChooseDeptEmpSingleActivity.class).setup().get();
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(picker, R.id.inputTxt, "李");
        ((ListView) picker.findViewById(R.id.deptListView)).performItemClick(null, 1, 1);
        picker.findViewById(R.id.cancelFilterBtn).performClick();
        picker.findViewById(R.id.okBtn).performClick();
        assertTrue(!picker.isFinishing());

        // Built without setting tempPara1, so no order is chosen, and OK must still leave the
        // picker open.
        CommonChooseLotIdActivity lots = Robolectric.buildActivity(CommonChooseLotIdActivity.class).setup().get();
        lots.findViewById(R.id.okBtn).performClick();
        assertTrue(!lots.isFinishing());
    }

    @Test
    public void workersArePickedInOrderAndAnUntickTakesOneOut() {
        // With userType 1 the ordered picker makes one getEmpList call and no department-limited
        // call.
        app.userType = "1";
        CommonChooseDeptEmpOrderByActivity picker =
                Robolectric.buildActivity(CommonChooseDeptEmpOrderByActivity.class).setup().get();
        ListView emps = picker.findViewById(R.id.empListView);
        TestSupport.waitUntil(() -> emps.getAdapter() != null);
        assertEquals(1, server.calls("getEmpList").size());
        assertTrue(server.calls("getDeptList_zuzhangDept").isEmpty());

        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择员工.", TestSupport.dialogMessage());
        // Ticks rows 2, 0 and 1, then unticks row 0. The result keeps the tick order of the two
        // left, row 2 (9001) then row 1 (1002), and drops row 0.
        tick(emps, 2);
        tick(emps, 0);
        tick(emps, 1);
        tick(emps, 0);
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("9001,李四;1002,王五;", shadowOf(picker).getResultIntent().getStringExtra("emps"));
    }

    @Test
    public void theLotPickerListsAnOrdersLotsAndReturnsTheTickedOnes() {
        // tempPara1 holds the order id that the lot picker sends as makeId.
        app.tempPara1 = "M001";
        CommonChooseLotIdActivity picker = Robolectric.buildActivity(CommonChooseLotIdActivity.class).setup().get();
        ListView lots = picker.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> lots.getAdapter() != null);
        assertEquals("M001", server.calls("getLotList").get(0).get("makeId"));
        assertEquals(3, lots.getAdapter().getCount());
        picker.findViewById(R.id.okBtn).performClick();
        assertEquals("未选择数据.", TestSupport.dialogMessage());
        tick(lots, 2);
        picker.findViewById(R.id.okBtn).performClick();
        // datas holds one entry per ticked lot, as comma-separated fields ended by a semicolon;
        // here it is the third row's entry.
        assertEquals("M001,S01,2,蓝,15;", shadowOf(picker).getResultIntent().getStringExtra("datas"));
    }
}
