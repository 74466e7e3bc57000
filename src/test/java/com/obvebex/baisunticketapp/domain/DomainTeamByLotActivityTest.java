/*
 * Robolectric tests for the team leader counting by lot. A lot's card loads its order and the
 * processes of its style. Workers are then set either on one selected process through a
 * single-choice picker, or on all processes at once through an ordered picker. Saving sends one
 * saveTeamByLot call and stores the process and worker list in Preferences, where the copy button
 * can apply it again. Processes that are already booked stay fixed, and changing the lot's
 * quantity needs a manager password and must stay within the lot's quantity.
 */
package com.obvebex.baisunticketapp.domain;

import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.text;
import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonChooseDeptEmpOrderByActivity;
import com.obvebex.baisunticketapp.common.CommonChooseDeptEmpSingleActivity;
import com.obvebex.baisunticketapp.util.Preferences;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class DomainTeamByLotActivityTest {
    private TicketServerStub server;
    /**
     * Kept from login so a test can change settings on the App before the screen opens.
     */
    private App app;

    @Before
    public void start() {
        server = TestSupport.startServer();
        app = TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The lot's card typed: its order shows and its processes are listed. */
    private DomainTeamByLotActivity processesOfTheLot() {
        DomainTeamByLotActivity act = Robolectric.buildActivity(DomainTeamByLotActivity.class).setup().get();
        type(act, R.id.barcodeTxt, "000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        ListView pros = act.findViewById(R.id.pListView);
        TestSupport.waitUntil(() -> pros.getAdapter() != null);
        // Checks order M001, style S01, bed 1, lot 1 and quantity 20 in one comparison, so a
        // failure shows all five fields together.
        assertEquals("M001 S01 1 1 20", text(act, R.id.makeIdTxt) + " " + text(act, R.id.styleCodeTxt) + " "
                + text(act, R.id.bedIdTxt) + " " + text(act, R.id.lotTxt) + " " + text(act, R.id.qtyTxt));
        assertEquals(3, pros.getAdapter().getCount());
        return act;
    }

    /**
     * Opens the given picker from the screen's own request intent and waits for its employee list.
     * It then ticks the given rows in the given order and presses OK. The caller must pass the
     * picker's result intent back to the screen.
     */
    private static Activity chooseIn(ShadowActivity.IntentForResult request, Class<? extends Activity> picker, int... rows) {
        Activity act = Robolectric.buildActivity(picker, request.intent).setup().get();
        ListView emps = act.findViewById(R.id.empListView);
        TestSupport.waitUntil(() -> emps.getAdapter() != null);
        for (int row : rows) {
            emps.getAdapter().getView(row, null, emps).findViewById(R.id.chooseCheckBox).performClick();
        }
        act.findViewById(R.id.okBtn).performClick();
        return act;
    }

    @Test
    public void aProcessOfTheLotIsCountedForOneChosenWorkerAndSaved() {
        DomainTeamByLotActivity act = processesOfTheLot();
        ((ListView) act.findViewById(R.id.pListView)).performItemClick(null, 2, 2);
        // Position 2 was selected first, so the chosen worker goes to process 3.
        act.findViewById(R.id.chooseBtn).performClick();
        ShadowActivity.IntentForResult toEmp = shadowOf(act).getNextStartedActivityForResult();
        // Row 1 of the single-choice picker is 王五, 1002.
        Activity picker = chooseIn(toEmp, CommonChooseDeptEmpSingleActivity.class, 1);
        shadowOf(act).receiveResult(toEmp.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> saved = server.calls("saveTeamByLot").get(0);
        // The worker is sent as "process,empId;", here "3,1002;", next to the lot's order, bed,
        // style, lot and quantity.
        assertEquals("M001 1 S01 1 20 3,1002;", saved.get("makeId") + " " + saved.get("bedId") + " " + saved.get("style")
                + " " + saved.get("lotId") + " " + saved.get("qty") + " " + saved.get("empId"));
        // The memo records this way of counting together with the operator's name and id.
        assertEquals("[组长按扎记数] 操作员:张三,1001", saved.get("wayMemo"));
        // The remembered list keeps one "position,empId,name;" entry per listed process: the two
        // existing workers and the one just chosen.
        assertEquals("0,1002,王五;1,1001,张三;2,1002,王五;", Preferences.readString("REMBER_TEAMBYLOTEMPS", ""));
        // A successful save clears the screen.
        assertEquals("", text(act, R.id.makeIdTxt));
    }

    @Test
    public void workersChosenInOrderFillTheProcessesWithoutOne() throws Exception {
        JSONArray regs = server.rows("getRegProList");
        // Clears the worker on the first registered process so that it counts as a process without
        // a worker.
        regs.getJSONObject(0).put("empId", "").put("empName", "").put("rdate", "");
        DomainTeamByLotActivity act = processesOfTheLot();
        act.findViewById(R.id.lotChooseBtn).performClick();
        ShadowActivity.IntentForResult toEmps = shadowOf(act).getNextStartedActivityForResult();
        // Rows 1 and 0 are ticked in that order, so 1002 is the first worker chosen.
        Activity picker = chooseIn(toEmps, CommonChooseDeptEmpOrderByActivity.class, 1, 0);
        shadowOf(act).receiveResult(toEmps.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> !server.calls("saveTeamByLot").isEmpty());
        // Only "1,1002;" is sent: process 1 gets the first worker chosen.
        assertEquals("1,1002;", server.calls("saveTeamByLot").get(0).get("empId"));
    }

    @Test
    public void bookedProcessesStayAndTheQuantityChangeIsCheckedAndCapped() {
        // A remembered list is stored before the screen opens, for the copy button to use later.
        Preferences.putString("REMBER_TEAMBYLOTEMPS", "0,1001,张三;1,1001,张三;2,1002,王五;");
        app.appPara9 = "1";
        DomainTeamByLotActivity act = processesOfTheLot();
        act.findViewById(R.id.chooseBtn).performClick();
        // The choose button needs a selected process.
        assertEquals("未选择工序!", TestSupport.dialogMessage());
        ((ListView) act.findViewById(R.id.pListView)).performItemClick(null, 0, 0);
        act.findViewById(R.id.chooseBtn).performClick();
        // The process at position 0 is already booked and cannot be reassigned here.
        assertEquals("该工序已经记账,不能修改!要修改的话，在撤销记账里面操作.", TestSupport.dialogMessage());
        act.findViewById(R.id.saveBtn).performClick();
        // The remembered list is not applied on its own, so saving with no worker entered is
        // refused.
        assertEquals("没有录入员工!", TestSupport.dialogMessage());

        act.findViewById(R.id.changeQtyBtn).performClick();
        // Changing the quantity first opens the manager password screen.
        ShadowActivity.IntentForResult toPassword = shadowOf(act).getNextStartedActivityForResult();
        assertTrue(toPassword.intent.getComponent().getClassName().endsWith("TicketCheckManagerPasswordActivity"));
        // A password result lets the screen go on to ask for the new quantity.
        shadowOf(act).receiveResult(toPassword.intent, Activity.RESULT_OK, new Intent().putExtra("ren", "1"));
        ShadowActivity.IntentForResult toNumber = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(toNumber.intent, Activity.RESULT_OK, new Intent().putExtra("ren", "21"));
        // 21 exceeds the lot's 20 and is refused; the screen keeps waiting for a valid number.
        assertEquals("超出数量范围!", TestSupport.dialogMessage());
        shadowOf(act).receiveResult(toNumber.intent, Activity.RESULT_OK, new Intent().putExtra("ren", "12"));
        // 12 is within the lot's quantity and replaces the shown 20.
        assertEquals("12", text(act, R.id.qtyTxt));

        // Copying applies the remembered list. Only process 3's entry is saved, since the other
        // positions are booked, and it goes with the changed quantity 12.
        act.findViewById(R.id.copyBtn).performClick();
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> !server.calls("saveTeamByLot").isEmpty());
        assertEquals("3,1002; 12", server.calls("saveTeamByLot").get(0).get("empId") + " "
                + server.calls("saveTeamByLot").get(0).get("qty"));
    }
}
