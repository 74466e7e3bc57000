/*
 * Robolectric tests for counting one ticket's quantity for several workers. Reading the ticket
 * fills the order and quantity, and the process comes from getEmpAlloPro for the logged-in leader.
 * Workers come from the employee picker or are typed into a focused row and looked up, and the
 * allocation button splits the quantity among them. Saving sends one saveTeamDuoren call, which is
 * refused for an unchecked worker or a total above the ticket's quantity. The server is started
 * inside the tests, so the @After hook allows for it being null.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonChooseDeptEmpActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TicketServerStub;

/** 组长多人记数: a ticket's quantity is counted for several workers and saved (saveTeamDuoren). */
@RunWith(RobolectricTestRunner.class)
public class DomainTeamDuoRenProActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        // Null when a test fails before it starts the server.
        if (server != null) server.stop();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static void type(Activity act, int id, String s) {
        ((EditText) act.findViewById(id)).setText(s);
    }

    /** The screen with ticket 000100010001 (qty 20) read; its process comes from getEmpAlloPro. */
    private DomainTeamDuoRenProActivity withTicket() {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        DomainTeamDuoRenProActivity act = Robolectric.buildActivity(DomainTeamDuoRenProActivity.class).setup().get();
        type(act, R.id.barcodeTxt, "000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        // The process name comes from a later request than the ticket, so the helper waits for it.
        TestSupport.waitUntil(() -> "车缝".equals(text(act, R.id.proNameTxt)));
        return act;
    }

    @Test
    public void aTicketIsCountedForSeveralChosenWorkers() {
        DomainTeamDuoRenProActivity act = withTicket();
        assertEquals("20", text(act, R.id.qtyTxt));
        assertEquals("2", text(act, R.id.proIdTxt));
        // The process lookup uses the logged-in leader's id, 9001, not a worker's.
        assertEquals("9001", server.calls("getEmpAlloPro").get(0).get("empId"));

        act.findViewById(R.id.chooseEmpBtn).performClick();
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(CommonChooseDeptEmpActivity.class.getName(), started.getComponent().getClassName());
        // Each "id,name;" pair fills the next worker row in order, so 王五 lands in row 2.
        shadowOf(act).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("emps", "1001,张三;1002,王五;"));
        assertEquals("王五", text(act, R.id.empName2Txt));
        act.findViewById(R.id.alloQtyBtn).performClick();
        // 20 split between two workers gives 10 each.
        assertEquals("10", text(act, R.id.qty1Txt));
        assertEquals("10", text(act, R.id.qty2Txt));
        act.findViewById(R.id.saveBtn).performClick();
        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));

        Map<String, String> saved = server.calls("saveTeamDuoren").get(0);
        // Each worker is sent as "empId,qty;", with the ticket's full quantity of 20 sent
        // separately.
        assertEquals("1001,10;1002,10;", saved.get("empId"));
        assertEquals("M001", saved.get("makeId"));
        assertEquals("1", saved.get("lotId"));
        assertEquals("2", saved.get("proId"));
        assertEquals("20", saved.get("qty"));
        // A successful save clears the worker rows.
        assertEquals("", text(act, R.id.empId1Txt));
    }

    @Test
    public void aWorkerIsTypedIntoTheChosenRow() {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        DomainTeamDuoRenProActivity act = Robolectric.buildActivity(DomainTeamDuoRenProActivity.class).setup().get();
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        // With no worker row focused, the screen does not know which row the lookup should fill.
        assertEquals("请先选择员工栏目!", TestSupport.dialogMessage());

        // Focusing row 3's id field makes it the row that the confirm button fills.
        act.findViewById(R.id.empId3Txt).requestFocus();
        type(act, R.id.empId3Txt, "1002");
        act.findViewById(R.id.inputEmpOkBtn).performClick();
        TestSupport.waitUntil(() -> "王五".equals(text(act, R.id.empName3Txt)));
        // After the lookup the cursor moves on to that row's quantity.
        assertTrue(act.findViewById(R.id.qty3Txt).hasFocus());
    }

    @Test
    public void uncheckedWorkersAndCountsAboveTheTicketAreRefused() {
        DomainTeamDuoRenProActivity act = withTicket();
        type(act, R.id.empId1Txt, "1001");
        type(act, R.id.qty1Txt, "5");
        act.findViewById(R.id.saveBtn).performClick();
        // An id typed without a lookup is refused on save.
        assertEquals("没有校验姓名!", TestSupport.dialogMessage());

        act.findViewById(R.id.chooseEmpBtn).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("emps", "1001,张三;1002,王五;"));
        type(act, R.id.qty1Txt, "15");
        type(act, R.id.qty2Txt, "6");
        act.findViewById(R.id.saveBtn).performClick();
        // 15 + 6 = 21 exceeds the ticket's 20.
        assertEquals("错误：录入的数量不能大于该扎裁片的数量!", TestSupport.dialogMessage());
        type(act, R.id.empId1Txt, "9001");
        act.findViewById(R.id.saveBtn).performClick();
        // Editing row 1's id after the picker filled it invalidates that row's check.
        assertEquals("an edited work number needs a new lookup", "没有校验姓名!", TestSupport.dialogMessage());
        assertTrue(server.calls("saveTeamDuoren").isEmpty());
    }

    @Test
    public void aSaveThatTimesOutIsNotSentAgain() throws Exception {
        DomainTeamDuoRenProActivity act = withTicket();
        act.findViewById(R.id.chooseEmpBtn).performClick();
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("emps", "1001,张三;"));
        // One worker takes the whole quantity of 20, within the ticket's limit.
        type(act, R.id.qty1Txt, "20");
        // The silent server is asserted to see exactly one saveTeamDuoren request, so a timed-out
        // save is not resent.
        assertEquals(1, DomainFlow.requestsToASilentServer("saveTeamDuoren", () -> act.findViewById(R.id.saveBtn).performClick()));
        assertEquals("错误:通讯失败,请稍后再试!", TestSupport.dialogMessage());
    }
}
