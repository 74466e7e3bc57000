/*
 * Tests the output screens. First an employee chooser filters a server list and starts the output
 * screen for the chosen worker. The output screen requests salaryCountReport for that worker,
 * defaulting to today, and shows per-process rows and totals. A range from SalaryFindActivity or
 * the yesterday button reloads the report on the same queue. The second case opens the output
 * screen directly with appPara3 set to "1" and checks which money views are made invisible.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;
import com.obvebex.baisunticketapp.salary.SalaryFindActivity;
import com.obvebex.baisunticketapp.util.DateUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.TicketServerStub;

/** 员工产量: a worker's output for a date range, with the money hidden when appPara3 is "1". */
@RunWith(RobolectricTestRunner.class)
public class DomainEmpOutputActivityTest {
    private TicketServerStub server;

    @After
    public void stopServer() {
        // Null-checked because each test starts its own server.
        if (server != null) server.stop();
    }

    /**
     * Returns the list once the screen's reply has given it an adapter.
     */
    private static ListView loaded(Activity act) {
        ListView list = act.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void aWorkersOutputForADateRangeIsShown() throws Exception {
        server = TestSupport.startServer();
        TestSupport.loginAs("9001", "李四", "1");
        // Adds an employee row with no name to the stub's getEmpList reply.
        server.rows("getEmpList").put(new JSONObject().put("empId", "1003"));
        DomainEmpOutputChooseEmpActivity emps;
        // Holding the server's monitor keeps the stub from replying until the block ends, so the
        // rows arrive only after "9" is already in the filter box.
        synchronized (server) { // the list's reply waits until a filter is typed
            emps = Robolectric.buildActivity(DomainEmpOutputChooseEmpActivity.class).setup().get();
            ((EditText) emps.findViewById(R.id.inputTxt)).setText("9");
        }
        ListView list = loaded(emps);
        ((EditText) emps.findViewById(R.id.inputTxt)).setText("100");
        assertEquals("the worker without a name is kept", 3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        emps.findViewById(R.id.okBtn).performClick();
        // The chooser starts the output screen with the picked worker and, unlike the process
        // chooser, stays open.
        Intent it = shadowOf(emps).getNextStartedActivity();
        assertEquals(DomainEmpOutputActivity.class.getName(), it.getComponent().getClassName());
        assertFalse(emps.isFinishing());

        DomainEmpOutputActivity out = Robolectric.buildActivity(DomainEmpOutputActivity.class, it).setup().get();
        ListView rows = loaded(out);
        // Taken after the first load, so only the two reloads below are measured against it.
        long threads = TestSupport.volleyThreads();
        Map<String, String> asked = server.calls("salaryCountReport").get(0);
        // Row 0 is worker 1001, so both ends of the employee range are that id.
        assertEquals("1001", asked.get("empIdFrom"));
        assertEquals("1001", asked.get("empIdTo"));
        // With no range chosen, the request starts at midnight today.
        assertEquals(DateUtil.nowDateString() + " 00:00:00", asked.get("fromDate"));
        assertEquals("张三", text(out, R.id.empNameTxt));
        assertEquals("55", text(out, R.id.sumQtyTxt));
        // The money total is shown with two decimals, 48.00, while the quantity total is a plain
        // integer.
        assertEquals("48.00", text(out, R.id.sumMoneyTxt));
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("车缝", ((TextView) row.findViewById(R.id.proNameTxt)).getText().toString());
        assertEquals("42.00", ((TextView) row.findViewById(R.id.moneyTxt)).getText().toString());

        out.findViewById(R.id.findBtn).performClick();
        Intent find = shadowOf(out).getNextStartedActivity();
        assertEquals(SalaryFindActivity.class.getName(), find.getComponent().getClassName());
        // The May range is given by hand as SalaryFindActivity's answer; the screen adds 00:00:00
        // to the start date and 23:59:59 to the end date.
        shadowOf(out).receiveResult(find, Activity.RESULT_OK,
                new Intent().putExtra("dateFrom", "2024-05-01").putExtra("dateTo", "2024-05-31"));
        // Waits for both the second request and a rebuilt adapter before reading the request.
        TestSupport.waitUntil(() -> server.calls("salaryCountReport").size() == 2 && rows.getAdapter() != null);
        asked = server.calls("salaryCountReport").get(1);
        assertEquals("2024-05-01 00:00:00", asked.get("fromDate"));
        assertEquals("2024-05-31 23:59:59", asked.get("toDate"));

        // day2Btn reloads the report with yesterday as the end date.
        out.findViewById(R.id.day2Btn).performClick();
        TestSupport.waitUntil(() -> server.calls("salaryCountReport").size() == 3);
        assertEquals(DateUtil.yesterdayDateString() + " 23:59:59", server.calls("salaryCountReport").get(2).get("toDate"));
        assertTrue("each reload reuses the screen's queue", TestSupport.volleyThreads() - threads < 4);
    }

    @Test
    public void moneyIsHiddenWhenAppPara3IsOne() {
        server = TestSupport.startServer();
        App app = TestSupport.loginAs("9001", "李四", "1");
        app.appPara3 = "1";
        // Opened directly with the empId and empName extras that the chooser would send.
        Intent it = new Intent().putExtra("empId", "1001").putExtra("empName", "张三");
        DomainEmpOutputActivity out = Robolectric.buildActivity(DomainEmpOutputActivity.class, it).setup().get();
        ListView list = loaded(out);
        // INVISIBLE rather than GONE, so the hidden views keep their place in the layout.
        assertEquals(View.INVISIBLE, out.findViewById(R.id.sumMoneyTxt).getVisibility());
        assertEquals(View.INVISIBLE, out.findViewById(R.id.sumMoneyLbl).getVisibility());
        assertEquals(View.VISIBLE, out.findViewById(R.id.sumQtyTxt).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.moneyTxt).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.priceTxt).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.qtyTxt).getVisibility());
    }
}
