/*
 * Tests the multi-worker picker against the stub. After login it loads departments and workers,
 * and narrows the worker list by a clicked department or typed text. Ticks made under one filter
 * survive a change of filter, and every ticked worker comes back in a single emps string. loaded
 * starts the server, logs in and waits for the worker adapter. tick builds a row through the
 * adapter and checks its name before clicking its checkbox, so a filter mismatch fails at once.
 */
package com.obvebex.baisunticketapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.TicketServerStub;

/** Picks several workers, by department or typed text, for the team count (组长多人记数). */
@RunWith(RobolectricTestRunner.class)
public class CommonChooseDeptEmpActivityTest {
    private TicketServerStub server;

    /**
     * The guard lets a test that failed before starting the server still end cleanly.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private CommonChooseDeptEmpActivity loaded() {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        CommonChooseDeptEmpActivity act = Robolectric.buildActivity(CommonChooseDeptEmpActivity.class).setup().get();
        ListView emps = act.findViewById(R.id.empListView);
        TestSupport.waitUntil(() -> emps.getAdapter() != null);
        return act;
    }

    /** Ticks the shown row at pos and checks it is the expected worker. */
    private static void tick(ListView emps, int pos, String empName) {
        // getView with a null convertView inflates a new row bound to pos. Clicking its checkbox
        // then acts on the adapter's binding without the ListView having to lay out.
        View row = emps.getAdapter().getView(pos, null, emps);
        assertEquals(empName, ((TextView) row.findViewById(R.id.empNameTxt)).getText().toString());
        row.findViewById(R.id.chooseCheckBox).performClick();
    }

    @Test
    public void workersChosenUnderDifferentFiltersAreReturnedTogether() {
        CommonChooseDeptEmpActivity act = loaded();
        ListView depts = act.findViewById(R.id.deptListView);
        ListView emps = act.findViewById(R.id.empListView);
        // The stub serves two departments and three workers, and department row 1 holds just one
        // of those workers.
        assertEquals(2, depts.getAdapter().getCount());
        assertEquals(3, emps.getAdapter().getCount());

        depts.performItemClick(null, 1, 1);
        assertEquals(1, emps.getAdapter().getCount());
        tick(emps, 0, "王五");
        // Clearing the filter brings all three back, and the tick made under the department filter
        // must still hold.
        act.findViewById(R.id.cancelFilterBtn).performClick();
        assertEquals(3, emps.getAdapter().getCount());
        ((EditText) act.findViewById(R.id.inputTxt)).setText("张");
        tick(emps, 0, "张三");
        // Each pick comes back as id,name followed by a semicolon. Worker 1001 was ticked second
        // yet comes first, so the result follows list order, not tick order.
        act.findViewById(R.id.okBtn).performClick();

        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("1001,张三;1002,王五;", shadowOf(act).getResultIntent().getStringExtra("emps"));
    }

    @Test
    public void withNoWorkersTheFilterAndButtonsDoNothing() {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        // Emptying, in place, the array that rows returns leaves the user list empty for the next
        // query.
        JSONArray users = server.rows("getuser");
        while (users.length() > 0) users.remove(0);
        CommonChooseDeptEmpActivity act = Robolectric.buildActivity(CommonChooseDeptEmpActivity.class).setup().get();
        // With no workers the adapter may never be set, so the test waits for the latest dialog to
        // close instead. That dialog must exist, or the wait throws.
        TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) act.findViewById(R.id.inputTxt)).setText("张");
        ((ListView) act.findViewById(R.id.deptListView)).performItemClick(null, 1, 1);
        act.findViewById(R.id.cancelFilterBtn).performClick();
        act.findViewById(R.id.okBtn).performClick();
        // With no rows to tick, OK must leave the picker open.
        assertTrue(!act.isFinishing());
    }

    @Test
    public void confirmingWithNobodyChosenIsRefused() {
        CommonChooseDeptEmpActivity act = loaded();
        act.findViewById(R.id.okBtn).performClick();
        // Nothing is ticked, so the refusal dialog shows and the picker stays open.
        assertEquals("未选择员工.", TestSupport.dialogMessage());
        assertTrue(!act.isFinishing());
    }
}
