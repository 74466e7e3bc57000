/*
 * Robolectric tests for assigning workers to a process of a style. Scanning a card or typing a
 * style code lists the style's processes. Workers chosen in the employee picker are saved with
 * saveStyleProEmps as soon as the picker returns. A second screen lists a process's workers and
 * deletes one with delStyleProEmp. Both the employee picker and the worker list need a selected
 * process first.
 */
package com.obvebex.baisunticketapp.domain;

import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.text;
import static com.obvebex.baisunticketapp.ticket.TicketDanRenProActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.common.CommonChooseDeptEmpOrderByActivity;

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
public class DomainStyleEmpProActivityTest {
    private TicketServerStub server;

    @Before
    public void start() {
        server = TestSupport.startServer();
        TestSupport.loginAs("1001", "张三", "2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A card scanned, the style's processes listed. */
    private DomainStyleEmpProActivity processesOfTheScannedStyle() {
        // Scanning the card looks the style up on the server, so the helper waits for the process
        // list and then checks style S01 with three processes.
        DomainStyleEmpProActivity act = Robolectric.buildActivity(DomainStyleEmpProActivity.class).setup().get();
        type(act, R.id.barcodeTxt, "000100010001");
        act.findViewById(R.id.inputBarcodeOkBtn).performClick();
        ListView pros = act.findViewById(R.id.pListView);
        TestSupport.waitUntil(() -> pros.getAdapter() != null);
        assertEquals("S01", text(act, R.id.styleCodeTxt));
        assertEquals(3, pros.getAdapter().getCount());
        return act;
    }

    @Test
    public void workersAreAssignedInTheirOrderToAStylesProcessAndSaved() {
        DomainStyleEmpProActivity act = processesOfTheScannedStyle();
        ((ListView) act.findViewById(R.id.pListView)).performItemClick(null, 1, 1);
        // Position 1 of the process list was selected first; that is process 2, as the saved proId
        // shows.
        act.findViewById(R.id.chooseEmpBtn).performClick();
        ShadowActivity.IntentForResult toEmps = shadowOf(act).getNextStartedActivityForResult();
        CommonChooseDeptEmpOrderByActivity picker =
                Robolectric.buildActivity(CommonChooseDeptEmpOrderByActivity.class, toEmps.intent).setup().get();
        ListView emps = picker.findViewById(R.id.empListView);
        TestSupport.waitUntil(() -> emps.getAdapter() != null);
        // Row 1 is ticked before row 0. The picker keeps click order, not list order, so 王五 comes
        // first.
        emps.getAdapter().getView(1, null, emps).findViewById(R.id.chooseCheckBox).performClick();
        emps.getAdapter().getView(0, null, emps).findViewById(R.id.chooseCheckBox).performClick();
        assertEquals("1002,王五;1001,张三;", text(picker, R.id.empsTxt));
        picker.findViewById(R.id.okBtn).performClick();
        // Returning the picker's result saves at once; no save button is pressed.
        shadowOf(act).receiveResult(toEmps.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        TestSupport.waitUntil(() -> "保存成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> saved = server.calls("saveStyleProEmps").get(0);
        // Only the ids are sent, each followed by ";", in the order they were chosen.
        assertEquals("S01 2 1002;1001;", saved.get("styleNo") + " " + saved.get("proId") + " " + saved.get("empId"));
    }

    @Test
    public void aProcessesWorkersAreListedAndOneRemoved() {
        DomainStyleEmpProActivity act = processesOfTheScannedStyle();
        ((ListView) act.findViewById(R.id.pListView)).performItemClick(null, 1, 1);
        // The change button opens the worker list for the selected style and process, and the test
        // builds that screen from the intent it started.
        act.findViewById(R.id.changeBtn).performClick();
        Intent toQuery = shadowOf(act).getNextStartedActivity();
        DomainStyleEmpProQueryActivity query =
                Robolectric.buildActivity(DomainStyleEmpProQueryActivity.class, toQuery).setup().get();
        assertEquals("款号：S01 , 工序号：2", text(query, R.id.styleTxt));
        ListView emps = query.findViewById(R.id.pListView);
        TestSupport.waitUntil(() -> emps.getAdapter() != null);
        assertEquals(1, emps.getAdapter().getCount());
        // Deleting with no worker selected is refused before any request is made.
        query.findViewById(R.id.delBtn).performClick();
        assertEquals("没有选择员工!", TestSupport.dialogMessage());

        emps.performItemClick(null, 0, 0);
        query.findViewById(R.id.delBtn).performClick();
        TestSupport.waitUntil(() -> "删除成功!".equals(TestSupport.dialogMessage()));
        Map<String, String> removed = server.calls("delStyleProEmp").get(0);
        assertEquals("S01 2 1001", removed.get("styleNo") + " " + removed.get("proId") + " " + removed.get("empId"));
        // After the deletion the list is loaded again, which is the second getStyleProEmps call.
        TestSupport.waitUntil(() -> server.calls("getStyleProEmps").size() == 2);
    }

    @Test
    public void aProcessMustBeChosenBeforeWorkersOrTheListAreOpened() {
        DomainStyleEmpProActivity act = Robolectric.buildActivity(DomainStyleEmpProActivity.class).setup().get();
        act.findViewById(R.id.chooseEmpBtn).performClick();
        // With no style loaded, the employee button reports that there are no records.
        assertEquals("没有记录!", TestSupport.dialogMessage());
        type(act, R.id.styleCodeTxt, "S01");
        // A style can also be typed and confirmed instead of scanned.
        act.findViewById(R.id.inputStyleOkBtn).performClick();
        TestSupport.waitUntil(() -> ((ListView) act.findViewById(R.id.pListView)).getAdapter() != null);
        act.findViewById(R.id.chooseEmpBtn).performClick();
        assertEquals("未选择工序!", TestSupport.dialogMessage());
        act.findViewById(R.id.changeBtn).performClick();
        assertEquals("未选择工序!", TestSupport.dialogMessage());
        // Neither refused button started another screen.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }
}
