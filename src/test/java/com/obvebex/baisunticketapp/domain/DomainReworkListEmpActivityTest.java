/*
 * Robolectric tests for the screen that lists one worker's rework rows and shows their total
 * quantity. Each test starts a stub ticket server and logs a worker in. The test then opens the
 * activity and waits until its list gets an adapter, because the rows arrive from a request to the
 * stub. The checks cover the request's worker id, the list rows and the separate total field.
 */
package com.obvebex.baisunticketapp.domain;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TicketServerStub;

@RunWith(RobolectricTestRunner.class)
public class DomainReworkListEmpActivityTest {
    private TicketServerStub server;

    @Before
    public void start() {
        // A new stub server for every test, so rows added by one test never reach another; stop()
        // shuts it down after each test.
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private DomainReworkListEmpActivity open() {
        DomainReworkListEmpActivity a = Robolectric.buildActivity(DomainReworkListEmpActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        // The activity fills its list asynchronously, so checking the adapter before this wait
        // could find it still null.
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return a;
    }

    @Test
    public void showsTheWorkersReworkRowsAndTheirTotal() throws Exception {
        TestSupport.loginAs("1002", "王五", "2");
        JSONArray rows = server.rows("getReworkList");
        // Appends a copy of the stub's second rework row with a new id and quantity 4, which gives
        // the list two rows. The total of 5 below is this 4 plus the quantity of the other row.
        rows.put(new JSONObject(rows.getJSONObject(1).toString()).put("id", "3").put("qty", "4"));
        DomainReworkListEmpActivity a = open();

        // The rework request carries the logged-in worker's id, "1002", as empId.
        assertEquals("1002", server.calls("getReworkListEmp").get(0).get("empId"));
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("王五", text(row, R.id.empNameTxt));
        assertEquals("3-锁边", text(row, R.id.proNameTxt));
        assertEquals("M001-1-2-蓝-L", text(row, R.id.dataTxt));
        // The total field lies outside the list rows, so it is looked up from the window's decor
        // view.
        assertEquals("5", text(a.getWindow().getDecorView(), R.id.sumQtyTxt));
    }

    @Test
    public void aWorkerWithoutReworkSeesAnEmptyListAndTotal0() {
        TestSupport.loginAs("9001", "李四", "1");
        DomainReworkListEmpActivity a = open();

        assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
        // With no rows for this worker, the total shows "0" rather than an empty string.
        assertEquals("0", text(a.getWindow().getDecorView(), R.id.sumQtyTxt));
    }
}
